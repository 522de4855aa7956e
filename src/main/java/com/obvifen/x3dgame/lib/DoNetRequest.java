package com.obvifen.x3dgame.lib;

// SKELETON: to be written
public class DoNetRequest {

    public static void init(android.app.Activity a) {}
    public static void DoGetRequest(String u) {}
}
