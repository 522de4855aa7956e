/*
 * A lazily created singleton that holds a table of named functions the scripts can call, and also
 * carries calls the other way. CallScriptFunc wraps a callback name and its data into JSON and
 * sends it through UnityPlayer to the CallScriptFunc method on the GameMain object. Registration
 * and lookup synchronize on the instance, but the function that is found runs outside the lock.
 */
package com.obvifen.x3dgame.lib;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the functions registered by name for the scripts, and sends answers back to GameMain.
 */
public class PlatformInterfaceManager {
    private static final String TAG = "PlatformInterface";
    private static PlatformInterfaceManager instance = null;
    /**
     * Registering a name that is already present replaces the earlier function.
     */
    private final Map<String, PlatformInterface> funcs = new HashMap<String, PlatformInterface>();

    public static synchronized PlatformInterfaceManager Instance() {
        if (instance == null) {
            instance = new PlatformInterfaceManager();
        }
        return instance;
    }

    public synchronized void RegistPlatformFunc(String name, PlatformInterface func) {
        funcs.put(name, func);
    }

    public String CallPlatformFunc(String name, String param1, String param2) {
        PlatformInterface func;
        // The lock is held only for the lookup, so a slow function never blocks registrations or
        // other lookups.
        synchronized (this) {
            func = funcs.get(name);
        }
        // An unknown name is logged and returns null, so callers must handle a null answer.
        if (func == null) {
            Log.e(TAG, "no platform function named " + name);
            return null;
        }
        return func.PlatformFunc(param1, param2);
    }

    public void CallScriptFunc(String func, String param) {
        try {
            // The message is {"callback":func,"data":param}. Because param is stored as a string,
            // any JSON passed as data arrives escaped inside that string.
            JSONObject obj = new JSONObject();
            obj.put("callback", func);
            obj.put("data", param);
            UnityPlayer.UnitySendMessage("GameMain", "CallScriptFunc", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
