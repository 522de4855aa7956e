package com.obvifen.x3dgame;

// SKELETON: to be written
public class PushService extends android.app.Service {

    public android.os.IBinder onBind(android.content.Intent i) { return null; }
}
