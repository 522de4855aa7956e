package com.obvifen.x3dgame.lib;

// SKELETON: to be written
public class ShareHelper {

    public static void Init(android.app.Activity a) {}
}
