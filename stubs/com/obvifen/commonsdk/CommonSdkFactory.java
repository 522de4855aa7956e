package com.obvifen.commonsdk;

import android.app.Activity;

/**
 * Stand-in for the channel's login and pay SDK factory (a sign-in and billing service that is not
 * rebuilt). It hands out one SDK object that keeps every call and the latest callback.
 */
public class CommonSdkFactory {
    private static final CommonSdk sdk = new CommonSdk();

    public static CommonSdk getSdk(Activity activity, ICommonCallback callback) {
        sdk.callback = callback;
        return sdk;
    }
}
