package com.obvifen.x3dgame.lib;

// SKELETON: to be written
public interface NotchSupportCallback {

    void cutoutLengthAndroidP(float notchPixels);
}
