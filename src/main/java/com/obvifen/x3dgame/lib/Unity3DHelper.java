/*
 * Static helpers that answer the game's questions about the device, copy packaged assets out to
 * storage, and show dialogs. They all use the Activity stored by init, which must run before any
 * method that touches it. The network checks share connectedNetwork, the CPU queries share cpuDirs
 * over sysfs, and the full-display sizes share realMetrics. Asset export builds on copy, and
 * exportResourceDirectory recurses through the asset tree. showProgress and closeProgress share
 * one ProgressDialog and post their work to the UI thread. popUpdateAlertView builds its dialog on
 * the calling thread.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Answers the game's questions about the device (network, identity, CPU, memory, storage, screen,
 * battery), copies assets out of the package, and shows the progress and update dialogs.
 */
public class Unity3DHelper {
    private static final String TAG = "Unity3DHelper";
    /**
     * The sysfs folder whose cpuN subfolders are counted and read by the CPU queries.
     */
    private static final String CPU_DIR = "/sys/devices/system/cpu";

    private static Activity activity;
    /**
     * Shared by showProgress and closeProgress. It is only touched inside runOnUiThread, so both
     * run on the UI thread in the order they were posted.
     */
    private static ProgressDialog progressDialog;

    public static void init(Activity a) {
        activity = a;
    }

    /**
     * A network that exists but is not connected is treated the same as no network, so callers see
     * null in both cases.
     */
    private static NetworkInfo connectedNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    /** wifi, 2g, 3g, 4g or none. */
    public static String GetNetWorkType() {
        NetworkInfo info = connectedNetwork();
        if (info == null) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Ethernet, Bluetooth and other non-mobile types report none even when connected, although
        // isInternetConnected still returns true for them.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "none";
        }
        // Maps the mobile subtype to a generation; NETWORK_TYPE_HSPAP, for example, gives 3g.
        // IWLAN counts as 4g. Subtypes not listed here, such as NR or unknown values, fall through
        // to none.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            default:
                return "none";
        }
    }

    /**
     * Each of these checks queries the network again, so two calls in a row can disagree if the
     * connection changes between them.
     */
    public static boolean isWifiConnected() {
        return "wifi".equals(GetNetWorkType());
    }

    public static boolean is2GConnected() {
        return "2g".equals(GetNetWorkType());
    }

    public static boolean is3GConnected() {
        return "3g".equals(GetNetWorkType());
    }

    public static boolean is4GConnected() {
        return "4g".equals(GetNetWorkType());
    }

    public static boolean isInternetConnected() {
        return connectedNetwork() != null;
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModelWithManu() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    private static File[] cpuDirs() {
        File[] dirs = new File(CPU_DIR).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Only names such as cpu0 or cpu12 match, so sibling entries like cpufreq and
                // cpuidle are left out.
                return name.matches("cpu[0-9]+");
            }
        });
        // listFiles returns null when the folder is missing or unreadable. An empty array keeps
        // the callers' loops and length checks working.
        return dirs == null ? new File[0] : dirs;
    }

    /** The number of cpuN folders the kernel lists, or -1 when it lists none. */
    public static int getNumberOfCPUCores() {
        int count = cpuDirs().length;
        // Zero matches become -1, so callers can tell an unknown count apart from a real one.
        return count > 0 ? count : -1;
    }

    /** The highest cpuinfo_max_freq of all cores in kHz, or -1 when none can be read. */
    public static int getCPUMaxFreqKHz() {
        int max = -1;
        for (File cpu : cpuDirs()) {
            File freq = new File(cpu, "cpufreq/cpuinfo_max_freq");
            // try-with-resources closes each reader even when reading or parsing fails.
            try (BufferedReader reader = new BufferedReader(new FileReader(freq))) {
                // If the file is empty, readLine returns null and trim throws
                // NullPointerException; non-numeric text throws NumberFormatException. Both are
                // RuntimeExceptions caught below, so that core is simply skipped. For example,
                // cores reading 1804800 and 2419200 give 2419200; if no core can be read, max
                // stays at -1.
                max = Math.max(max, Integer.parseInt(reader.readLine().trim()));
            } catch (IOException | RuntimeException e) {
                // This core does not tell its frequency.
            }
        }
        return max;
    }

    public static long getNativeHeapAllocateSize() {
        return Debug.getNativeHeapAllocatedSize();
    }

    public static long getNativeHeapSize() {
        return Debug.getNativeHeapSize();
    }

    public static long getNativeHeapFreeSize() {
        return Debug.getNativeHeapFreeSize();
    }

    public static String getSdcardRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Free bytes on the external storage. */
    public static long getSDCardAvailaleSize() {
        // getAvailableBytes counts only the blocks free to applications, which can be fewer than
        // all free blocks.
        return new StatFs(getSdcardRootPath()).getAvailableBytes();
    }

    public static boolean checkSDCardUsable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Memory available to apps, in bytes. */
    public static long getVailMemory() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /** The asset's bytes, or null when there is no such asset. */
    public static byte[] readBytesFromAssets(String path) {
        try (InputStream in = activity.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The asset is read fully into memory, so a large asset costs its full size in heap.
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "no asset " + path, e);
            return null;
        }
    }

    /**
     * Streams through an 8 KiB buffer until read returns -1. Each pass writes only the n bytes
     * just read, so a short final read is not padded. Neither stream is closed here; the callers
     * own them.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** Copies the asset to the same relative path under the external files folder. */
    public static boolean exportResourceFile(String filePath, boolean overwrite) {
        // If getExternalFilesDir returns null, new File treats filePath as a path on its own.
        File target = new File(activity.getExternalFilesDir(null), filePath);
        return exportResourceFile2OtherPath(filePath, target.getPath(), overwrite);
    }

    /** Copies the asset to the target path; a file already there is kept unless overwrite. */
    public static boolean exportResourceFile2OtherPath(String filePath, String targetFilePath, boolean overwrite) {
        // The asset is opened first, so a missing asset returns false before the target is checked
        // or written.
        try (InputStream in = activity.getAssets().open(filePath)) {
            File target = new File(targetFilePath);
            // An existing file counts as success without its contents being compared, so a stale
            // copy stays in place unless overwrite is true.
            if (target.exists() && !overwrite) {
                return true;
            }
            // The result of mkdirs is ignored; if it fails, the failure surfaces as an IOException
            // from FileOutputStream and the method returns false.
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot export " + filePath, e);
            return false;
        }
    }

    /** Exports every asset under the folder, keeping the folder tree. */
    public static boolean exportResourceDirectory(String folderPath, boolean overwrite) {
        String[] names;
        try {
            names = activity.getAssets().list(folderPath);
        } catch (IOException e) {
            return false;
        }
        // An empty listing means folderPath is a single file or does not exist, and both cases
        // return false. Use exportResourceFile for single assets.
        if (names == null || names.length == 0) {
            return false;
        }
        boolean ok = true;
        for (String name : names) {
            String child = folderPath + "/" + name;
            String[] grandChildren;
            try {
                grandChildren = activity.getAssets().list(child);
            } catch (IOException e) {
                grandChildren = null;
            }
            // A folder is told apart from a file by listing it: a non-empty listing recurses, and
            // anything else is exported as a file.
            if (grandChildren != null && grandChildren.length > 0) {
                // ok &= keeps going after a failure and reports false if any child failed. With
                // three files where one is missing, the result is false but the other two are
                // still copied.
                ok &= exportResourceDirectory(child, overwrite);
            } else {
                ok &= exportResourceFile(child, overwrite);
            }
        }
        return ok;
    }

    private static DisplayMetrics realMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics covers the whole display, including system bars, unlike the resource
        // metrics that getScreenMetricsWidth and getScreenMetricsHeight read.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    /** Width of the whole display in pixels. */
    public static float getScreenWidth() {
        return realMetrics().widthPixels;
    }

    /** Height of the whole display in pixels. */
    public static float getScreenHeight() {
        return realMetrics().heightPixels;
    }

    /** Width in pixels of the app's display metrics. */
    public static float getScreenMetricsWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height in pixels of the app's display metrics. */
    public static float getScreenMetricsHeight() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /** Diagonal of the whole display in inches. */
    public static float getScreenInches() {
        DisplayMetrics dm = realMetrics();
        // Integer pixels divided by float dpi gives each side in inches. A 1080x2340 display at
        // 400 dpi on both axes gives 2.7 and 5.85, for a diagonal of about 6.44.
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        return (float) Math.sqrt(x * x + y * y);
    }

    public static int getDPI() {
        return realMetrics().densityDpi;
    }

    /** The first IPv4 address that is not a loopback one, or null. */
    public static String getLocalIpAddress() {
        try {
            // Walks the interfaces in the order the system lists them and returns the first IPv4
            // address that is not loopback. With both Wi-Fi and mobile up, the result therefore
            // depends on that order. IPv6 addresses are always skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot list network interfaces", e);
        }
        return null;
    }

    public static String getMacAddress() {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static void openLink(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void showProgress(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is reused while it exists, so a second showProgress only changes the
                // message.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                }
                progressDialog.setMessage(text);
                progressDialog.show();
            }
        });
    }

    public static void closeProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Cleared so that the next showProgress builds a new dialog.
                    progressDialog = null;
                }
            }
        });
    }

    /** A dialog whose ok button opens the url and whose cancel button closes it. */
    public static void popUpdateAlertView(String title, String message, String ok, String cancel, final String url) {
        // Built and shown on the calling thread, so it must be called from the UI thread.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the link opens, the dialog closes as it does for any button press.
                        openLink(url);
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** The battery level in percent that BatteryReceiver last received. */
    public static int getLevel() {
        // Returns the last value stored, with no fresh battery query; before any update it is
        // whatever BatteryReceiver.level starts as.
        return BatteryReceiver.level;
    }
}
