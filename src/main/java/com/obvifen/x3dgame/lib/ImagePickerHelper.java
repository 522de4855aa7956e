package com.obvifen.x3dgame.lib;

// SKELETON: to be written
public class ImagePickerHelper {

    public static void init(android.app.Activity a) {}
    public static void onPickFinish(int r, int c, android.content.Intent d) {}
    public static void openCamera() {}
    public static void openPhotoLibrary() {}
    public static boolean resizeJpegImage(String s, String d, int m, int w, int h) { return false; }
}
