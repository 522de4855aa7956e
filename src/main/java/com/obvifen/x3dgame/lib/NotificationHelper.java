/*
 * Keeps one static reference to the bound PushService and forwards the game's notification
 * scheduling, unscheduling and clearing calls to it. setNotificationService must run with the
 * service's binder before any forwarding call has an effect; before that and after unbindService,
 * each forwarding method logs an error through service() and returns without doing anything.
 * setForgroundProcName is the exception: it calls a static PushService method, so it works whether
 * or not a service is bound.
 */
package com.obvifen.x3dgame.lib;

import android.content.ComponentName;
import android.os.IBinder;
import android.util.Log;

import com.obvifen.x3dgame.PushService;

/**
 * Hands the game's notification calls to the bound PushService, which sets the alarms and posts
 * the notifications. Calls made while the service is not bound are dropped.
 */
public class NotificationHelper {
    private static final String TAG = "NotificationHelper";
    private static PushService sService;

    public static void setNotificationService(ComponentName name, IBinder binder) {
        // A null binder clears the reference, so this also serves as the disconnect path. A
        // non-null binder must be a PushService.LocalBinder, or the cast throws
        // ClassCastException. The name argument is not used.
        sService = binder == null ? null : ((PushService.LocalBinder) binder).getService();
    }

    public static void setForgroundProcName(String name) {
        PushService.setForegroundProcName(name);
    }

    public static void scheduleNotification(int totalSeconds, int hours, String title, String message, int id) {
        PushService service = service();
        if (service != null) {
            service.scheduleNotification(totalSeconds, hours, title, message, id);
        }
    }

    public static void unscheduleNotification(int id) {
        PushService service = service();
        if (service != null) {
            service.unscheduleNotification(id);
        }
    }

    public static void unscheduleAllNotifications() {
        PushService service = service();
        if (service != null) {
            service.unscheduleAllNotifications();
        }
    }

    public static void readyForNotificationService() {
        PushService service = service();
        if (service != null) {
            service.cancelShownNotifications();
        }
    }

    public static void unbindService() {
        sService = null;
    }

    /**
     * Each forwarding method reads sService once through here into a local variable. Because of
     * that, an unbindService landing between the null check and the call cannot turn into a
     * NullPointerException.
     */
    private static PushService service() {
        if (sService == null) {
            Log.e(TAG, "notification service not bound");
        }
        return sService;
    }
}
