package com.obvifen.x3dgame.lib;

import android.app.Activity;

/**
 * Keeps the game's activity for sharing.
 */
public class ShareHelper {
    private static Activity activity;

    public static void Init(Activity a) {
        activity = a;
    }
}
