package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player, which is not rebuilt here. UnitySendMessage prints each
 * message to the game's scripts as one line on standard output and keeps it in a list.
 */
public class UnityPlayer {
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
