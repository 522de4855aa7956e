package com.obvifen.x3dgame.lib;

// SKELETON: to be written
public class BatteryReceiver extends android.content.BroadcastReceiver {

    public void onReceive(android.content.Context c, android.content.Intent i) {}
}
