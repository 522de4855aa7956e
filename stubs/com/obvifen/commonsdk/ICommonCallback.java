package com.obvifen.commonsdk;

import android.os.Bundle;

/**
 * Stand-in for the channel SDK's callback interface (the sign-in and billing service is not
 * rebuilt): the SDK answers the game through it.
 */
public interface ICommonCallback {
    void commonCallFunc(int state, int code, String msg, Bundle bundle);
}
