/*
 * Game code reaches a channel SDK only through these methods: the abstract ones, covering setup,
 * exit, login, payment, user info and channel-specific calls, must each be implemented, while the
 * lifecycle hooks can be left as they are.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Intent;

/**
 * The channel SDK as the game sees it. The lifecycle calls have empty bodies, so an SDK overrides
 * only what it handles.
 */
public abstract class IQdSDKAbstract {
    /**
     * Only this method receives the Activity, so an SDK that needs it in later calls must keep it
     * here.
     */
    public abstract void _Qdinit(Activity act);

    public abstract void _Qdexit();

    public void _QdonStart() {
    }

    public void _QdonStop() {
    }

    public void _QdonRestart() {
    }

    public void _QdonNewIntent(Intent intent) {
    }

    public void _QdonResume() {
    }

    public void _QdonPause() {
    }

    /**
     * Unlike the other lifecycle hooks, destroy has no default and must be implemented.
     */
    public abstract void _QdonDestory();

    /**
     * Results of activities started for result are forwarded with their codes and data; the
     * default drops them, so an SDK that starts such activities must override it.
     */
    public void _QdonActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract void _QdQQVPlus();

    public abstract void _QdCheckPush();

    public abstract void _QdplayAnimation();

    public abstract String _QdgetError(String retcode);

    public abstract void _QdshowDialog(String action, String msg);

    public abstract boolean _QdisSdkQuit();

    public abstract void _QddoSdkQuit(Runnable run);

    public abstract void _QdopenLogin();

    public abstract void _Qdlogout(String username);

    public abstract void _Qdlogin(String username, String passwd, String strparam, Object objparam);

    public abstract int _QdgetLoginState(String userName);

    public abstract String _QdgetChannelId();

    public abstract String _QdgetPlatformAppId();

    public abstract void _QdSendStatistic(int type, String msg);

    public abstract void _QdopenUserPanel();

    public abstract void _QdopenPay(int chargeId, int amount, int price,
                                    int pid, int sid, int rid,
                                    String platformUserId, String platformUserName, String serverName, String moneyName,
                                    float exchange, String roleName, String extra,
                                    String ext1, String ext2, String ext3);

    public abstract void _QdsetUserInfo(int pid, int sid, int rid, String platformUserId, String platformUserName,
                                        String serverName, String roleName, int roleLevel, String otherInfo);

    public abstract boolean _QdOPPOisFromGameCenter();

    public abstract void _QdOPPOLaunchGameCenter();
}
