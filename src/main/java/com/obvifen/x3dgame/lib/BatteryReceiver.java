package com.obvifen.x3dgame.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Receives the battery broadcasts and keeps the level in percent, which Unity3DHelper.getLevel
 * answers.
 */
public class BatteryReceiver extends BroadcastReceiver {
    static volatile int level;

    @Override
    public void onReceive(Context context, Intent intent) {
        int raw = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (raw >= 0 && scale > 0) {
            level = raw * 100 / scale;
        }
    }
}
