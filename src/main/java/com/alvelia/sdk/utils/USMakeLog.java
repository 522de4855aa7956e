package com.alvelia.sdk.utils;

// SKELETON: to be written
public class USMakeLog {

    public static void d(String t, String m) {}
    public static void e(String t, String m) {}
}
