package cn.jiguang.share.android.utils;

import android.util.Log;

/**
 * Replacement for the share SDK's logger, which no registry serves: it writes to android.util.Log.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
