package com.obvifen.x3dgame.lib;

import android.app.Activity;

import com.obvifen.platform.PlatformSdk;

/**
 * Creates the channel SDK for the game activity, and holds the flag with which the game's script
 * takes over the exit.
 */
public class PlatformInterfaceDelegation {
    // Set by the game's script when it handles the exit itself.
    public static boolean exit_flag = false;

    public static void Init(Activity activity) {
        PlatformHelper.setSdk(new PlatformSdk(activity));
    }
}
