package com.alvelia.sdk.utils;

import android.util.Log;

/**
 * Logging of the customer service client, through android.util.Log.
 */
public class USMakeLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
