/*
 * Static facade that routes the game's login, payment, account, statistics and activity-lifecycle
 * calls to a single IQdSDKAbstract, and turns SDK login and logout results into script callbacks.
 * setSdk must run first, as PlatformInterfaceDelegation.Init does, because every forwarding method
 * uses sdk with no null check. The two result methods go the other way, through
 * PlatformInterfaceManager.CallScriptFunc.
 */
package com.obvifen.x3dgame.lib;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each of the game's platform calls to the channel SDK in use, and tells the scripts what
 * the SDK answered.
 */
public class PlatformHelper {
    /**
     * The one SDK that all calls go to. It is null until setSdk runs, and each setSdk call
     * replaces it completely.
     */
    private static IQdSDKAbstract sdk = null;

    public static void setSdk(IQdSDKAbstract qdSdk) {
        sdk = qdSdk;
    }

    public static void openLogin() {
        sdk._QdopenLogin();
    }

    public static void openYYBLogin(int isYYB) {
        // This channel has no separate YYB login.
        sdk._QdopenLogin();
    }

    public static void logout(String param) {
        sdk._Qdlogout(param);
    }

    public static void sendSDKStatistic(int type, String jsonStr) {
        sdk._QdSendStatistic(type, jsonStr);
    }

    public static void openUserPanel() {
        sdk._QdopenUserPanel();
    }

    /**
     * All sixteen arguments are passed through unchanged and in the same order, so a parameter
     * added or reordered here must match _QdopenPay position for position.
     */
    public static void openPay(int thirdPart, int payId, int serverId, int logoId, int payNum,
                               int payType, String gameOrder, String gameArea, String payAmount,
                               String productDesc, float payCash, String callBackParams,
                               String roleLevel, String zoneId, String enable, String callbackUrl) {
        sdk._QdopenPay(thirdPart, payId, serverId, logoId, payNum, payType, gameOrder, gameArea,
                payAmount, productDesc, payCash, callBackParams, roleLevel, zoneId, enable, callbackUrl);
    }

    public static void setUserInfo(int thirdPartType, int serverId, int roldId, String userId, String userLevel,
                                   String serverName, String showServerName, int sign, String extraParams) {
        sdk._QdsetUserInfo(thirdPartType, serverId, roldId, userId, userLevel, serverName, showServerName, sign, extraParams);
    }

    public static String getChannelId() {
        return sdk._QdgetChannelId();
    }

    public static String getPlatformAppId() {
        return sdk._QdgetPlatformAppId();
    }

    /**
     * Returns the SDK's answer as is; this wrapper adds no state of its own.
     */
    public static boolean isSdkExit() {
        return sdk._QdisSdkQuit();
    }

    /**
     * The Runnable is handed to the SDK as is; this method never runs it itself.
     */
    public static void doSdkQuit(Runnable run) {
        sdk._QddoSdkQuit(run);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdk._QdonActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        sdk._QdonNewIntent(intent);
    }

    public static void onStart() {
        sdk._QdonStart();
    }

    public static void onPause() {
        sdk._QdonPause();
    }

    public static void onStop() {
        sdk._QdonStop();
    }

    public static void onRestart() {
        sdk._QdonRestart();
    }

    public static void onResume() {
        sdk._QdonResume();
    }

    /**
     * exit maps to the SDK's destroy hook, which is separate from the quit path that doSdkQuit
     * takes.
     */
    public static void exit() {
        sdk._QdonDestory();
    }

    /**
     * Tells the scripts the login result: the state, and the key/value pairs that the SDK built.
     */
    public static void loginResult(int state, String uid, String token, String extra, String[] keysAndValues) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("state", state);
            // Reads keysAndValues as alternating key and value: {"uid","42","name","a"} adds
            // uid=42 and name=a. The i + 1 < length test drops a trailing key that has no value,
            // so a length-3 array yields only the first pair. The uid, token and extra parameters
            // are not added, so only state and the pairs reach the script. The array must not be
            // null.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                obj.put(keysAndValues[i], keysAndValues[i + 1]);
            }
            // For example, the script's login callback receives {"state":1,"uid":"42"} as a
            // string, which CallScriptFunc then wraps in its own JSON object.
            PlatformInterfaceManager.Instance().CallScriptFunc("login", obj.toString());
        } catch (JSONException e) {
            // If building the JSON fails, the error is only printed and the script gets no login
            // callback.
            e.printStackTrace();
        }
    }

    public static void logoutCallback() {
        // Sends an empty data string, so the script's logout callback receives "" as its data.
        PlatformInterfaceManager.Instance().CallScriptFunc("logout", "");
    }
}
