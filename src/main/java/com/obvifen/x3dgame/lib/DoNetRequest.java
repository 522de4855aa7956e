/*
 * Each call to DoGetRequest starts its own thread, so requests run side by side and their results
 * reach the scripts in the order they finish, not the order sent; both outcomes go through
 * PlatformInterfaceManager.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the scripts' HTTP GET requests off the UI thread. The body goes to the scripts as
 * "DoGetRequest"; a failure goes to them as "DoGetRequestFailed" with the error's text.
 */
public class DoNetRequest {
    private static final String TAG = "DoNetRequest";
    private static Activity activity;

    public static void init(Activity a) {
        activity = a;
    }

    public static void DoGetRequest(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // For a status of 400 or above getInputStream throws, so such answers reach
                    // the scripts as DoGetRequestFailed.
                    try (InputStream in = conn.getInputStream()) {
                        Unity3DHelper.copy(in, body);
                    }
                    PlatformInterfaceManager.Instance().CallScriptFunc("DoGetRequest", body.toString("UTF-8"));
                } catch (IOException | RuntimeException e) {
                    // RuntimeException is caught too: a URL that is not http or https opens
                    // another connection type, and the cast above throws ClassCastException.
                    Log.e(TAG, "GET " + url + " failed", e);
                    PlatformInterfaceManager.Instance().CallScriptFunc("DoGetRequestFailed", e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
