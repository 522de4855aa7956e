package com.obvifen.x3dgame.lib;

// SKELETON: to be written
public class SoundRecorderHelper {

    public static void init(android.app.Activity a) {}
    public static void startRecord(String p) {}
    public static void stopRecord() {}
    public static void playRecord(String p, String o) {}
    public static void endRecord() {}
}
