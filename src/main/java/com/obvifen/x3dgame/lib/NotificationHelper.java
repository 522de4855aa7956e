package com.obvifen.x3dgame.lib;

// SKELETON: to be written
public class NotificationHelper {

    public static void setNotificationService(android.content.ComponentName n, android.os.IBinder b) {}
    public static void setForgroundProcName(String n) {}
    public static void scheduleNotification(int s, int h, String t, String m, int id) {}
    public static void unscheduleNotification(int id) {}
    public static void unscheduleAllNotifications() {}
    public static void readyForNotificationService() {}
    public static void unbindService() {}
}
