package com.obvifen.x3dgame.lib;

/**
 * A function that the game's scripts can call by the name it is registered under.
 */
public interface PlatformInterface {
    String PlatformFunc(String param1, String param2);
}
