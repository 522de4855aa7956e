/*
 * An alarm set by scheduleNotification later starts this same service, and onStartCommand turns
 * the intent's extras into a notification posted under the alarm's id. The stored id set is the
 * only record of which alarms exist, so scheduling and unscheduling each rewrite it after touching
 * the alarms. The scheduling methods are instance methods reached through LocalBinder, while the
 * foreground process name is a static set from outside.
 */
package com.obvifen.x3dgame;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Posts the game's local notifications. Alarms set through scheduleNotification start this
 * service with the notification's title, message and id, also after the game has closed; the
 * notification is then shown unless the named foreground process is in front. The ids of the
 * alarms set are kept in the shared preferences, so all of them can be cancelled later.
 */
public class PushService extends Service {
    private static final String CHANNEL_ID = "x3dgame";
    private static final String PREFS = "push_service";
    private static final String KEY_IDS = "ids";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_ID = "id";

    /**
     * Static, so it lasts only as long as the process; once an alarm restarts a killed process it
     * is null and every notification is shown.
     */
    private static String sForegroundProcName;

    /** Binder handed to NotificationHelper; it gives the running service. */
    public class LocalBinder extends Binder {
        public PushService getService() {
            return PushService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    public static void setForegroundProcName(String name) {
        sForegroundProcName = name;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the alarms' intents carry a title; the game's own start carries just "Name".
        if (intent != null && intent.hasExtra(EXTRA_TITLE) && !isForegroundProcInFront()) {
            showNotification(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MESSAGE),
                    intent.getIntExtra(EXTRA_ID, 0));
        }
        // If the system kills the service it is not recreated on its own; the next alarm starts it
        // again with its own intent.
        return START_NOT_STICKY;
    }

    public void scheduleNotification(int totalSeconds, int hours, String title, String message, int id) {
        Intent intent = new Intent(this, PushService.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_ID, id);
        // The id doubles as the request code, so each id owns one alarm; scheduling an id again
        // replaces that alarm, and FLAG_UPDATE_CURRENT puts the new title and message into it.
        PendingIntent operation = PendingIntent.getService(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The long multiplication keeps large delays from overflowing int: 3,000,000 seconds gives
        // 3,000,000,000 ms, beyond Integer.MAX_VALUE.
        long triggerAt = System.currentTimeMillis() + totalSeconds * 1000L;
        // hours above zero repeats the alarm at that interval, e.g. 6 gives 21,600,000 ms; zero or
        // less makes it fire once.
        if (hours > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, hours * AlarmManager.INTERVAL_HOUR, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, operation);
        }
        Set<String> ids = scheduledIds();
        ids.add(String.valueOf(id));
        saveIds(ids);
    }

    public void unscheduleNotification(int id) {
        cancelAlarm(id);
        Set<String> ids = scheduledIds();
        ids.remove(String.valueOf(id));
        saveIds(ids);
    }

    public void unscheduleAllNotifications() {
        // Ids are stored as strings, so each is parsed back to the request code used when it was
        // scheduled.
        for (String id : scheduledIds()) {
            cancelAlarm(Integer.parseInt(id));
        }
        saveIds(new HashSet<String>());
    }

    /** Removes the game's notifications that are already shown. */
    public void cancelShownNotifications() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    private void cancelAlarm(int id) {
        // Matches the alarm's PendingIntent: same request code and same intent, extras aside.
        Intent intent = new Intent(this, PushService.class);
        PendingIntent operation = PendingIntent.getService(this, id, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(operation);
        operation.cancel();
    }

    /**
     * Returns a copy, since the set from getStringSet must not be modified; callers change the
     * copy and pass it to saveIds. An absent entry gives an empty set.
     */
    private Set<String> scheduledIds() {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new HashSet<String>(prefs.getStringSet(KEY_IDS, new HashSet<String>()));
    }

    private void saveIds(Set<String> ids) {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(KEY_IDS, ids).apply();
    }

    private boolean isForegroundProcInFront() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // Without a process name, or when the system gives no list, the notification is shown.
        if (sForegroundProcName == null || processes == null) {
            return false;
        }
        // Only the named process at IMPORTANCE_FOREGROUND holds a notification back; in the
        // background it still gets them.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (sForegroundProcName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private void showNotification(String title, String message, int id) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.notify_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);
        // Posting under the alarm's id replaces a notification with that id still on screen, so a
        // repeating alarm shows one notification, not a pile.
        manager.notify(id, builder.build());
    }
}
