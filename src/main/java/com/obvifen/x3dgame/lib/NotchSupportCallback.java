package com.obvifen.x3dgame.lib;

/**
 * Told the height in pixels of the display cutout at the top of the screen.
 */
public interface NotchSupportCallback {

    void cutoutLengthAndroidP(float notchPixels);
}
