package com.obvifen.x3dgame.lib;

// SKELETON: to be written
public class NotchSupport {

    public static NotchSupport getInstance() { return new NotchSupport(); }
    public void notchsupport(android.app.Activity a, android.view.Window w, NotchSupportCallback c) {}
}
