/*
 * Runs the game inside the Unity player activity and serves as the Java side of its bridge: game
 * script calls the public methods here, and most of them forward to helper classes for platform
 * login and payment, notifications, images, sound recording, location, device facts and the custom
 * keyboard. onCreate initializes those helpers with this activity, starts and binds a push
 * service, registers battery and brightness listeners, and registers named handlers in
 * PlatformInterfaceManager that CallPlatformFunc later dispatches by name. Each lifecycle callback
 * is forwarded both to the game object "GameMain" through UnitySendMessage and to PlatformHelper.
 * Window brightness is driven by the fields sysLigt, lowlight and defaultLight, which the
 * brightness observer, SetLight and ResetLight all read and write.
 */
package com.obvifen.x3dgame;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.obvifen.x3dgame.lib.BatteryReceiver;
import com.obvifen.x3dgame.lib.DoNetRequest;
import com.obvifen.x3dgame.lib.ImagePicker;
import com.obvifen.x3dgame.lib.ImagePickerHelper;
import com.obvifen.x3dgame.lib.LocationHelper;
import com.obvifen.x3dgame.lib.NotchSupport;
import com.obvifen.x3dgame.lib.NotchSupportCallback;
import com.obvifen.x3dgame.lib.NotificationHelper;
import com.obvifen.x3dgame.lib.PlatformHelper;
import com.obvifen.x3dgame.lib.PlatformInterface;
import com.obvifen.x3dgame.lib.PlatformInterfaceDelegation;
import com.obvifen.x3dgame.lib.PlatformInterfaceManager;
import com.obvifen.x3dgame.lib.ShareHelper;
import com.obvifen.x3dgame.lib.SoundRecorderHelper;
import com.obvifen.x3dgame.lib.Unity3DHelper;
import com.obvifen.x3dgame.lib.WebViewHelper;
import com.obvifen.x3dgame.lib.qdKeyBoardHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class X3DGameActivity extends UnityPlayerActivity {
    private static String TAG = "x3dgame";

    /**
     * Static, so it outlives the instance; registered in onCreate, then unregistered and set to
     * null in onDestroy.
     */
    private static BatteryReceiver batteryReceiver;
    /**
     * Handed to bindService in onCreate and released in onDestroy; its callbacks pass the push
     * service binder to NotificationHelper.
     */
    private static ServiceConnection mPushServiceConnection;
    /**
     * The thread that ran onCreate, which is the main thread; isInUIThread compares against it to
     * decide whether to run a Runnable at once or post it with runOnUiThread.
     */
    private Thread m_uiThread;
    /**
     * Cutout length reported by the NotchSupport callback; it stays 0 until that callback fires,
     * so "GetNotchLength" returns "0.0" before then.
     */
    private static float sNotchLengthFloat = 0f;

    //调用系统相机的唯一标志
    private static final int MEDIA_SELECT_REQUEST_CODE = 1002;
    /**
     * Requests with this code or MEDIA_SELECT_REQUEST_CODE are routed to ImagePickerHelper in
     * onActivityResult; every other request code goes to PlatformHelper.
     */
    private static final int CAMERA_REQUEST_CODE = 1001;
    /**
     * Static reference set to this in onCreate; the dialog runnables, registered handlers and
     * clipboard methods read it, so they act on the most recently created instance.
     */
    public static Context mContext;
    /**
     * Request code sent with the camera permission request in openCamera; MICROPHONECODE plays the
     * same role for the record-audio request in VoiceSetPath.
     */
    private int CAMERACODE = 111;
    private int MICROPHONECODE = 2222;  //麦克风判断权限
    /**
     * Last system brightness on the settings scale of 0 to 255, rewritten by onCreate, the
     * brightness observer, SetLight and ResetLight.
     */
    private int sysLigt = 0;
    /**
     * ResetLight treats any sysLigt below lowlight as too dark and uses defaultLight instead;
     * onCreate sets them to 30 and 200, and the "SetDefaultLigt" handler can replace them.
     */
    private int lowlight = 0;
    private int defaultLight = 0;

    /**
     * Builds the quit confirmation from string resources; it creates a dialog, so it must run on
     * the UI thread, which is why exitDialog posts it when called from another thread.
     */
    private Runnable exitDialogHandler = new Runnable() {
        @Override
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            String msg = mContext.getResources().getString(R.string.quit_dialog_message);
            String title = mContext.getResources().getString(R.string.quit_dialog_title);
            String confirm = mContext.getResources().getString(R.string.quit_dialog_confirm);
            String cancel = mContext.getResources().getString(R.string.quit_dialog_cancel);
            builder.setMessage(msg);
            builder.setTitle(title);
            builder.setPositiveButton(confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Log.e(TAG, "GameMain -- > QuitGame");
                            UnityPlayer.UnitySendMessage("GameMain", "QuitGame", "quit");
                            // Ends the whole process, so no later lifecycle callback such as
                            // onDestroy runs after confirming.
                            System.exit(0);
                        }
                    });
            builder.setNegativeButton(cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    };

    /**
     * Fires on changes to the system brightness URI registered in onCreate. The Handler built
     * without arguments binds to the constructing thread's looper, here the main thread. If the
     * mode setting is missing, currentMode stays 0, which equals SCREEN_BRIGHTNESS_MODE_MANUAL, so
     * a missing mode counts as manual.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            int currentMode = 0;
            try {
                currentMode = Settings.System.getInt(getContentResolver(), "screen_brightness_mode");
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            if (currentMode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                // Only in manual mode is the new system value copied into the window; in automatic
                // mode the window override is left as it is.
                sysLigt = getSystemBrightness();
                // Window attributes are changed on the UI thread, so the update is posted rather
                // than made directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBrightnesss(sysLigt);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // mContext and m_uiThread must be set before the helpers and registered handlers run,
        // since those read X3DGameActivity.mContext and isInUIThread.
        mContext = this;
        m_uiThread = Thread.currentThread();

        ImagePickerHelper.init(this);
        Unity3DHelper.init(this);
        SoundRecorderHelper.init(this);
        LocationHelper.init(this);
        DoNetRequest.init(this);
        ShareHelper.Init(this);
        // Snapshot of the system brightness before any override, then the default thresholds 30
        // and 200 that ResetLight uses until the game sends its own values.
        sysLigt = getSystemBrightness();
        X3DGameActivity.this.SetDefaultLigt(30, 200);
        qdKeyBoardHelper.getInstance().init(mContext);

        ContentResolver resolver = getContentResolver();
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        // The second argument (true) also delivers changes on descendant URIs to the observer; it
        // is unregistered in onDestroy.
        resolver.registerContentObserver(uri, true, brightnessObserver);

        NotchSupport notchSupport = NotchSupport.getInstance();
        // The cutout length arrives through the callback rather than as a return value, so
        // sNotchLengthFloat may still be 0 right after this call.
        notchSupport.notchsupport(this, getWindow(), new NotchSupportCallback() {
            @Override
            public void cutoutLengthAndroidP(float notchPixels) {
                sNotchLengthFloat = notchPixels;
            }
        });

        // The service is both started and bound: started so it keeps running on its own, bound so
        // NotificationHelper gets its binder; the "Name" extra carries this class's package name.
        Intent service = new Intent(this, PushService.class);
        service.putExtra("Name", X3DGameActivity.class.getPackage().getName());
        startService(service);
        mPushServiceConnection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                NotificationHelper.setNotificationService(name, null);
            }

            // NotificationHelper receives the binder on connect and null on disconnect, so it
            // never keeps a binder from a connection that has dropped.
            public void onServiceConnected(ComponentName name, IBinder service) {
                NotificationHelper.setNotificationService(name, service);
                NotificationHelper.setForgroundProcName("com.obvifen.x3dgame");
            }
        };
        bindService(service, mPushServiceConnection, BIND_AUTO_CREATE);

        // register battery listener
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after registering, not only on the next change.
        registerReceiver(batteryReceiver, batteryFilter);

        // Initialized before the handlers below are registered; its exit_flag is read later in
        // exitDialog.
        PlatformInterfaceDelegation.Init(this);

        // Each RegistPlatformFunc binds a name to a handler that takes two strings and returns a
        // string; CallPlatformFunc dispatches to them by that name, and most handlers ignore both
        // arguments.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetNetWorkType", new PlatformInterface() {
            @Override
            public String PlatformFunc(String jsonParam, String param2) {
                return Unity3DHelper.GetNetWorkType();
            }
        });

        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetNotchLength", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param1, String param2) {
                return String.valueOf(sNotchLengthFloat);
            }
        });

        // Returns the package versionName, or null when the package lookup fails or the manifest
        // sets no version name.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetVersion", new PlatformInterface() {
            @Override
            public String PlatformFunc(String jsonParam, String param2) {
                String version = null;
                PackageManager packageManager = X3DGameActivity.mContext.getPackageManager();
                PackageInfo info = null;
                try {
                    info = packageManager.getPackageInfo(X3DGameActivity.mContext.getPackageName(), 0);
                    version = info.versionName;
                    if (version != null) {
                        return version;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });

        // Ignores both arguments and always passes 0; SetLight then dims the window to a fifth of
        // the system brightness.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("SetLight", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param1, String param2) {
                X3DGameActivity.this.SetLight(0);
                return null;
            }
        });

        PlatformInterfaceManager.Instance().RegistPlatformFunc("ResetLight", new PlatformInterface() {
            @Override
            public String PlatformFunc(String param1, String param2) {
                X3DGameActivity.this.ResetLight();
                return null;
            }
        });

        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetPlatformId", new PlatformInterface() {
            @Override
            public String PlatformFunc(String platform, String id) {
                return PlatformHelper.getPlatformAppId();
            }
        });

        // "GetDitchId" and "GetChanelId" both return the same channel id from PlatformHelper.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetDitchId", new PlatformInterface() {
            @Override
            public String PlatformFunc(String platform, String id) {
                return PlatformHelper.getChannelId();
            }
        });

        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetChanelId", new PlatformInterface() {
            @Override
            public String PlatformFunc(String platform, String id) {
                return PlatformHelper.getChannelId();
            }
        });

        //获取当前输入法应用包
        PlatformInterfaceManager.Instance().RegistPlatformFunc("GetInputMethod", new PlatformInterface() {
            @Override
            public String PlatformFunc(String str1, String str2) {
                // The default_input_method setting holds a "package/class" component name; the
                // substring up to the first "/" is the package, so "com.example.ime/.Service"
                // gives "com.example.ime".
                String str = Settings.Secure.getString(X3DGameActivity.mContext.getContentResolver(), "default_input_method");
                return str.substring(0, str.indexOf("/"));
            }
        });

        PlatformInterfaceManager.Instance().RegistPlatformFunc("SetInputMethod", new PlatformInterface() {
            @Override
            public String PlatformFunc(String inputmethod_list, String b) {
                // Stores the raw argument on the keyboard helper singleton and always reports
                // "yes".
                qdKeyBoardHelper.getInstance().inputmethod_list = inputmethod_list;
                return "yes";
            }
        });

        PlatformInterfaceManager.Instance().RegistPlatformFunc("CheckIllegalApp", new PlatformInterface() {
            @Override
            public String PlatformFunc(String packagenames, String str) {
                // Scans running processes for the '#'-separated names; on any match the blocking
                // exit dialog is shown on the UI thread, and the handler itself always returns
                // null.
                boolean ret = isRunningIllegalApp(packagenames);
                if (ret) {
                    if (isInUIThread()) {
                        FindIllegalAppHandler.run();
                    } else {
                        runOnUiThread(FindIllegalAppHandler);
                    }
                }
                return null;
            }
        });

        // This handler, "is_alvelia" and "is_Anti" each return the constant "true" whatever they
        // are passed.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("select_bind", new PlatformInterface() {
            @Override
            public String PlatformFunc(String a, String b) {
                return "true";
            }
        });

        PlatformInterfaceManager.Instance().RegistPlatformFunc("is_alvelia", new PlatformInterface() {
            @Override
            public String PlatformFunc(String a, String b) {
                return "true";
            }
        });

        PlatformInterfaceManager.Instance().RegistPlatformFunc("is_Anti", new PlatformInterface() {
            @Override
            public String PlatformFunc(String a, String b) {
                return "true";
            }
        });
        PlatformInterfaceManager.Instance().RegistPlatformFunc("SetDefaultLigt", new PlatformInterface() {
            @Override
            public String PlatformFunc(String jsonParam, String b) {
                // Expects JSON with integer keys "lowl" and "defaultl", such as
                // {"lowl":20,"defaultl":180}. A parse error is swallowed: fields keep their
                // earlier values, though lowlight is already replaced if only "defaultl" is
                // missing or invalid, and the handler still returns "yes".
                try {
                    JSONObject jsonObject = new JSONObject(jsonParam);
                    X3DGameActivity.this.lowlight = jsonObject.getInt("lowl");
                    X3DGameActivity.this.defaultLight = jsonObject.getInt("defaultl");
                } catch (JSONException e) {

                }
                X3DGameActivity.this.SetDefaultLigt(X3DGameActivity.this.lowlight, X3DGameActivity.this.defaultLight);
                return "yes";
            }
        });
    }

    /**
     * True only on the thread that ran onCreate; callers use it to avoid posting work that can run
     * immediately.
     */
    public boolean isInUIThread() {
        return m_uiThread == Thread.currentThread();
    }

    /**
     * Returns the device id from Unity3DHelper, not an OS name.
     */
    public String getOsType() {
        return Unity3DHelper.getDeviceId();
    }

    /**
     * @return 设备型号
     */
    public String getDeviceModel() {
        return Unity3DHelper.getDeviceModelWithManu();
    }

    public void DoGetRequest(String url) {
        Log.e(TAG, "DoGetRequest url = " + url);
        DoNetRequest.DoGetRequest(url);
    }

    public void OpenLogin() {
        PlatformHelper.openLogin();
    }

    public void OpenYYBLogin(int isYYB) {
        PlatformHelper.openYYBLogin(isYYB);
    }

    public void Logout(String param) {
        PlatformHelper.logout(param);
    }

    public void SendStatistic(int type, String jsonStr) {
        PlatformHelper.sendSDKStatistic(type, jsonStr);
    }

    public void OpenUserPanel() {
        PlatformHelper.openUserPanel();
    }

    public void OpenPay(int thirdPart, int payId, int serverId, int logoId, int payNum,
                        int payType, String gameOrder, String gameArea, String payAmount,
                        String productDesc, float payCash, String callBackParams,
                        String roleLevel, String zoneId,
                        String enable, String callbackUrl) {
        PlatformHelper.openPay(thirdPart, payId, serverId, logoId, payNum, payType, gameOrder, gameArea,
                payAmount, productDesc, payCash, callBackParams, roleLevel, zoneId, enable, callbackUrl);
    }

    public void setUserInfo(int thirdPartType, int serverId, int roldId, String userId, String userLevel
            , String serverName, String showServerName, int sign, String extraParams) {
        PlatformHelper.setUserInfo(thirdPartType, serverId, roldId, userId, userLevel
                , serverName, showServerName, sign, extraParams);
    }

    public String getChannelId() {
        return PlatformHelper.getChannelId();
    }

    /**
     * Starts the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP, then ends the current process
     * so the new start begins from fresh state.
     */
    public void RebootApplication() {
        PackageManager packageManager = getBaseContext().getPackageManager();
        String packageName = getBaseContext().getPackageName();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        System.exit(0);
    }

    /**
     * Chooses one exit path in order: the platform SDK's quit flow when PlatformHelper reports
     * one, then the game script's "exit_game" when the delegation flag is set, and otherwise the
     * native confirmation dialog on the UI thread.
     */
    public void exitDialog() {
        Log.i("Jave diaoyong", "exitdialog");
        if (PlatformHelper.isSdkExit()) {
            PlatformHelper.doSdkQuit(new Runnable() {
                @Override
                public void run() {
                    // Runs as the SDK quit callback; here QuitGame is sent to the game, but the
                    // process is not ended in this method.
                    UnityPlayer.UnitySendMessage("GameMain", "QuitGame", "quit");
                }
            });
        } else if (PlatformInterfaceDelegation.exit_flag) {
            PlatformInterfaceManager.Instance().CallScriptFunc("exit_game", "");
        } else {
            if (this.isInUIThread()) {
                this.exitDialogHandler.run();
            } else {
                runOnUiThread(exitDialogHandler);
            }
        }
    }

    public void scheduleNotification(int totalSeconds, int hours, String notifyTitle, String notifyMessage, int notifyId) {
        NotificationHelper.scheduleNotification(totalSeconds, hours, notifyTitle, notifyMessage, notifyId);
    }

    public void unscheduleNotification(int notifyId) {
        NotificationHelper.unscheduleNotification(notifyId);
    }

    public void unscheduleAllNotifications() {
        NotificationHelper.unscheduleAllNotifications();
    }

    public void readyForNotificationService() {
        NotificationHelper.readyForNotificationService();
    }

    /**
     * Opens the ImagePicker activity and passes the caller's string through as the "type" extra.
     */
    public void TakePhoto(String arg) {
        Log.e(TAG, "takePhoto begin and type = " + arg);
        Intent intent = new Intent(mContext, ImagePicker.class);
        intent.putExtra("type", arg);
        startActivity(intent);
    }

    public void openPhotoLibrary() {
        Log.d("_________", "HELLO -> openPhotoLibrary");
        ImagePickerHelper.openPhotoLibrary();
    }

    public void openCamera() {
        Log.d("_________", "HELLO -> openCamera");
        // Below API 23 permissions are granted at install time, so the camera opens without a
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ret = mContext.checkSelfPermission(Manifest.permission.CAMERA);
            Log.e("ret", "ret:" + ret);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                Log.e("openCamera", "openCamera:start request");
                ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERACODE);
                // Without the permission the camera intent throws; the camera opens on a later call.
                return;
            }
        }
        ImagePickerHelper.openCamera();
    }

    public boolean resizeJpegImage(String srcPath, String dstPath, int maxSize, int maxwidth, int maxheight) {
        Log.d("_________", "HELLO -> resizeJpegImage");
        Log.d("____", "HELLO ->" + srcPath + "   " + dstPath);
        return ImagePickerHelper.resizeJpegImage(srcPath, dstPath, maxSize, maxwidth, maxheight);
    }

    /**
     * Its only effect is requesting record-audio permission on API 23 and above when it is not yet
     * granted; the path argument is not stored.
     */
    public void VoiceSetPath(String str) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ret = mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            Log.e("ret", "ret:" + ret);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                Log.e("openCamera", "openCamera:start request");
                ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MICROPHONECODE);
            }
        }
    }

    public void VoiceStart() {
    }

    public void VoiceStop() {
    }

    public void VoiceCancel() {

    }

    /**
     * Recording and playback are handled entirely by SoundRecorderHelper, which was initialized in
     * onCreate.
     */
    public void startRecord(String str) {
        SoundRecorderHelper.startRecord(str);
    }

    public void stopRecord() {
        SoundRecorderHelper.stopRecord();
    }

    public void playRecord(String fileName, String overwritePrevious) {
        SoundRecorderHelper.playRecord(fileName, overwritePrevious);
    }

    public void endRecord() {
        SoundRecorderHelper.endRecord();
    }

    /**
     * Dims the window to 20% of the current system brightness, treating a reading of 0 as 200. For
     * example, 150 gives 30, so the window gets 30/255 ≈ 0.118, and 0 gives 40. Readings of 9 or
     * less yield 1 or less, which setBrightnesss ignores. sysLigt keeps the full reading so
     * ResetLight can restore it.
     */
    public void SetLight(int soulLight) {
        sysLigt = getSystemBrightness();
        if (sysLigt == 0) {
            sysLigt = 200;
        }
        Log.i("SetLight:defaultLigt", "" + sysLigt);
        int settingLight = (int) (sysLigt * 0.2);
        Log.i("SetLight:settingLight", "" + settingLight);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setBrightnesss(settingLight);
            }
        });
    }

    /**
     * Only stores the thresholds; the window is not touched until ResetLight runs.
     */
    public void SetDefaultLigt(int lowL, int defaultL) {
        lowlight = lowL;
        defaultLight = defaultL;
    }

    /**
     * Restores the window to sysLigt, or to defaultLight when sysLigt is below lowlight, and keeps
     * that replacement in sysLigt. With lowlight 30 and defaultLight 200, a saved 20 becomes 200,
     * giving 200/255 ≈ 0.784.
     */
    public void ResetLight() {
        if (sysLigt < lowlight) {
            sysLigt = defaultLight;
        }
        Log.e("ResetLight", "" + sysLigt);
        final int settingLight = sysLigt;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setBrightnesss(settingLight);
            }
        });
    }

    /**
     * Returns 0 when the brightness setting cannot be found, which SetLight then replaces with
     * 200.
     */
    public int getSystemBrightness() {
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("getSystemBrightness", "" + systemBrightness);
        return systemBrightness;
    }

    /**
     * Converts a 0-255 value to the 0-1 window screenBrightness, so 128 becomes about 0.502.
     * Values of 1 or less return early, leaving whatever override the window already has; it must
     * run on the UI thread.
     */
    public void setBrightnesss(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness <= 1) {
            return;
        }
        float f = brightness / (float) 255;
        lp.screenBrightness = f;
        window.setAttributes(lp);
    }

    /**
     * Writes the system-wide brightness and notifies observers of that URI, which includes this
     * activity's brightnessObserver. Any exception, such as one from a missing write-settings
     * permission, is caught and only printed.
     */
    public static void saveBrightness(ContentResolver resolver, int brightness) {
        try {
            Uri uri = Settings.System.getUriFor("screen_brightness");
            Settings.System.putInt(resolver, "screen_brightness", brightness);
            resolver.notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openCrashReport() {
    }

    //begin api export from LoacationHelper
    public void startUpdatingLocation() {
        LocationHelper.startUpdatingLocation();
    }

    public void stopUpdatingLocation() {
        LocationHelper.stopUpdatingLocation();
    }

    public double getLatitude() {
        return LocationHelper.getLatitude();
    }

    public double getLongitude() {
        return LocationHelper.getLongitude();
    }

    public boolean isPendingUpdate() {
        return LocationHelper.isPendingUpdate();
    }

    public void setPendingUpdate(boolean isUpdate) {
        LocationHelper.setPendingUpdate(isUpdate);
    }

    /**
     * Distance calculation is done entirely by LocationHelper; this method only forwards the four
     * coordinates.
     */
    public double calcGPSDistance(float latitude1, float longitude1, float latitude2, float longitude2) {
        return LocationHelper.calcGPSDistance(latitude1, longitude1, latitude2, longitude2);
    }
    //end api from LocationHelper

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Image results go to ImagePickerHelper and all other results to the platform SDK, so a
        // new request code that belongs to neither must be added to this check.
        if (requestCode == CAMERA_REQUEST_CODE
                || requestCode == MEDIA_SELECT_REQUEST_CODE) {
            String logContent = String.valueOf(requestCode) + " " + String.valueOf(resultCode);
            Log.d(logContent, ">>>>> onActivityResult");
            ImagePickerHelper.onPickFinish(requestCode, resultCode, data);
        } else {
            PlatformHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Switches automatic brightness to manual and leaves any other mode unchanged; a missing mode
     * setting is only logged.
     */
    public void setScrennManualMode() {
        ContentResolver cr = getContentResolver();
        try {
            int mode = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getNumberOfCPUCores() {
        return Unity3DHelper.getNumberOfCPUCores();
    }

    public int getCPUMaxFreqKHz() {
        return Unity3DHelper.getCPUMaxFreqKHz();
    }

    public long getNativeHeapAllocateSize() {
        return Unity3DHelper.getNativeHeapAllocateSize();
    }

    public long getNativeHeapSize() {
        return Unity3DHelper.getNativeHeapSize();
    }

    public long getNativeHeapFreeSize() {
        return Unity3DHelper.getNativeHeapFreeSize();
    }

    public String getSdcardRootPath() {
        return Unity3DHelper.getSdcardRootPath();
    }

    public byte[] readBytesFromAssets(String str) {
        return Unity3DHelper.readBytesFromAssets(str);
    }

    public long getSDCardAvailaleSize() {
        return Unity3DHelper.getSDCardAvailaleSize();
    }

    public boolean checkSDCardUsable() {
        return Unity3DHelper.checkSDCardUsable();
    }

    public long getVailMemory() {
        return Unity3DHelper.getVailMemory();
    }

    public boolean exportResourceFile2OtherPath(String filePath, String targetFilePath, boolean bNeedOverwrite) {
        return Unity3DHelper.exportResourceFile2OtherPath(filePath, targetFilePath, bNeedOverwrite);
    }

    public boolean exportResourceFile(String filePath, boolean bNeedOverwrite) {
        return Unity3DHelper.exportResourceFile(filePath, bNeedOverwrite);
    }

    public boolean exportResourceDirectory(String folderPath, boolean bNeedOverwrite) {
        return Unity3DHelper.exportResourceDirectory(folderPath, bNeedOverwrite);
    }

    public float getScreenWidth() {
        return Unity3DHelper.getScreenWidth();
    }

    public float getScreenHeight() {
        return Unity3DHelper.getScreenHeight();
    }

    public float getScreenMetricsWidth() {
        return Unity3DHelper.getScreenMetricsWidth();
    }

    public float getScreenMetricsHeight() {
        return Unity3DHelper.getScreenMetricsHeight();
    }

    public float getScreenInches() {
        return Unity3DHelper.getScreenInches();
    }

    public int getDPI() {
        return Unity3DHelper.getDPI();
    }

    public String getLocalIpAddress() {
        return Unity3DHelper.getLocalIpAddress();
    }

    public String getMacAddress() {
        return Unity3DHelper.getMacAddress();
    }

    public void openLink(String urlString) {
        Unity3DHelper.openLink(urlString);
    }

    public boolean isWifiConnected() {
        return Unity3DHelper.isWifiConnected();
    }

    public boolean is3GConnected() {
        return Unity3DHelper.is3GConnected();
    }

    public boolean is2GConnected() {
        return Unity3DHelper.is2GConnected();
    }

    public boolean is4GConnected() {
        return Unity3DHelper.is4GConnected();
    }

    public boolean isInternetConnected() {
        return Unity3DHelper.isInternetConnected();
    }

    public String getSdkVersion() {
        return Unity3DHelper.getSdkVersion();
    }

    public String getAndroidVersion() {
        return Unity3DHelper.getAndroidVersion();
    }

    /**
     * Any exception while checking, such as a null path, results in false instead of reaching the
     * caller.
     */
    public boolean IsFileExist(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Looks up the handler registered under funcName in onCreate; back and param are passed
     * through to the manager unchanged.
     */
    public String CallPlatformFunc(String funcName, String back, String param) {
        return PlatformInterfaceManager.Instance().CallPlatformFunc(funcName, back, param);
    }

    /**
     * Returns the package name from the installed package info, or null if the lookup fails.
     */
    public String getPkgName() {
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void showProgress(final String str) {
        Unity3DHelper.showProgress(str);
    }

    public void closeProgress() {
        Unity3DHelper.closeProgress();
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    //end Unity3DHelper export API

    @Override
    protected void onStart() {
        // Each lifecycle callback calls super first, then notifies GameMain, then PlatformHelper,
        // so the game hears of the event before the SDK does.
        Log.v(TAG, "OnStart");
        super.onStart();
        UnityPlayer.UnitySendMessage("GameMain", "OnStart", "");
        PlatformHelper.onStart();
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "OnPause");
        super.onPause();
        UnityPlayer.UnitySendMessage("GameMain", "OnPause", "");
        PlatformHelper.onPause();
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "OnStop");
        super.onStop();
        UnityPlayer.UnitySendMessage("GameMain", "OnStop", "");
        PlatformHelper.onStop();
    }

    @Override
    protected void onRestart() {
        Log.v(TAG, "OnRestart");
        super.onRestart();
        UnityPlayer.UnitySendMessage("GameMain", "OnRestart", "");
        PlatformHelper.onRestart();
    }

    /**
     * Last focus state seen in onWindowFocusChanged; onResume reads it.
     */
    private boolean m_hasFocus = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        m_hasFocus = hasFocus;
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "OnResume");
        super.onResume();
        UnityPlayer.UnitySendMessage("GameMain", "OnResume", "");

        // When resuming without focus, the base activity's focus handler is called with true and
        // then false, so the player sees a focus toggle; this override is bypassed, so m_hasFocus
        // stays false.
        if (!m_hasFocus) {
            super.onWindowFocusChanged(!m_hasFocus);
            super.onWindowFocusChanged(m_hasFocus);
        }
        PlatformHelper.onResume();
    }

    public void copyToClipBoard(final String text) {
        Log.d(TAG, "copyToClipBoard text = " + text);
        // The clipboard write is posted to the UI thread, so it may not have happened yet when
        // this method returns.
        X3DGameActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);
            }
        });
    }

    /**
     * Returns null when there is no primary clip; otherwise it joins the text of every item in
     * order, so items "ab" and "cd" give "abcd". It runs on the caller's thread.
     */
    public String getTextFormClipBoard() {
        Log.d(TAG, "getTextFormClipBoard");
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = "";
        if (!cmb.hasPrimaryClip()) {
            return null;
        } else {
            ClipData clipData = cmb.getPrimaryClip();
            int count = clipData.getItemCount();
            for (int i = 0; i < count; i++) {
                CharSequence str = clipData.getItemAt(i).coerceToText(mContext);
                text += str;
            }
            return text;
        }
    }

    public int GetBatteryLevel() {
        return Unity3DHelper.getLevel();
    }

    /**
     * 弹出更新提示
     */
    public void popUpdateAlertView(final String title, final String message, final String okString, final String cancelString, final String url) {
        if (isInUIThread()) {
            Unity3DHelper.popUpdateAlertView(title, message, okString, cancelString, url);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Unity3DHelper.popUpdateAlertView(title, message, okString, cancelString, url);
                }
            });
        }
    }

    //begin overwrite methods
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to exitDialog, so it never finishes the activity directly;
        // other keys keep their default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Receiver, service binding and brightness observer are released before super.onDestroy.
        // The receiver and connection fields are set to null so a repeated call skips them.
        Log.v(TAG, "onDestroy");
        if (batteryReceiver != null) {
            this.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }

        NotificationHelper.unbindService();
        if (mPushServiceConnection != null) {
            this.unbindService(mPushServiceConnection);
            mPushServiceConnection = null;
        }

        getContentResolver().unregisterContentObserver(brightnessObserver);
        PlatformHelper.exit();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformHelper.onNewIntent(intent);
    }

    /**
     * Runs on the UI thread; getDiskBitmap deletes the source file after decoding, so the file at
     * path is gone whether or not the insert succeeds.
     */
    public void updatePhoto(final String path) {
        Log.e(TAG, "updatephoto : " + path);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bit = getDiskBitmap(path);
                if (bit != null) {
                    // The decoded image is inserted into the shared image store under the title
                    // "myPhoto", and the returned uri is broadcast so the gallery rescans it. When the
                    // store refuses it (null), nothing is broadcast and no toast is shown.
                    String url = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bit, "myPhoto", "");
                    Log.e(TAG, "save to library url : " + url);
                    if (url == null) {
                        return;
                    }

                    //  使用Intent通知图库更新
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  // 设置广播的Action属性
                    mediaScanIntent.setData(Uri.parse(url));
                    mContext.sendBroadcast(mediaScanIntent);
                    // 显示
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.update_photo), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A null uri gives null, and a null cursor throws IllegalArgumentException. Only a result with
     * exactly one row yields the DATA column; any other count gives null. The cursor is closed in
     * finally on every path, including when the column is missing.
     */
    private String getFilePathByContentResolver(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        String filePath = null;
        if (null == c) {
            throw new IllegalArgumentException(
                    "Query on " + uri + " returns null result.");
        }
        try {
            if ((c.getCount() != 1) || !c.moveToFirst()) {
            } else {
                filePath = c.getString(
                        c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            c.close();
        }
        return filePath;
    }
    //end overwrite methods

    /**
     * get Bitmap fro path
     */
    private Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * The url travels as the "url" extra in a Bundle, and WebViewHelper is started on the UI
     * thread so this can be called from any thread.
     */
    public void OpenBowser(String url) {
        Log.e("openBrowser", "url = " + url);
        final Intent intent = new Intent(this, WebViewHelper.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                X3DGameActivity.this.startActivity(intent);
            }
        });
    }

    //begin 检查非法APP
    private Runnable FindIllegalAppHandler = new Runnable() {
        @Override
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            String msg = mContext.getResources().getString(R.string.illegal_app_message);
            String confirm = mContext.getResources().getString(R.string.illegal_app_confirm);
            builder.setMessage(msg);
            builder.setCancelable(false);
            builder.setPositiveButton(confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    });
            builder.create().show();
        }
    };

    /**
     * Splits the list on '#', so "a.b#c.d" gives "a.b" and "c.d". Process names of running app
     * processes and up to 64 running services are gathered, and each package is matched by
     * substring. Every matching package is reported once to "CatchIllegalApp", since the break
     * only leaves the inner loop. Any exception is logged and false is returned.
     */
    public boolean isRunningIllegalApp(String packagenames) {
        boolean isfind = false;
        String[] packages = packagenames.split("#");
        try {
            if (packages.length > 0) {
                String s_process_name;
                ArrayList<String> arr_process_name = new ArrayList<String>();
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> process_list = activityManager.getRunningAppProcesses();
                if (process_list != null) {
                    for (int i = 0; i < process_list.size(); i++) {
                        s_process_name = process_list.get(i).processName;
                        arr_process_name.add(s_process_name);
                        Log.d(TAG, "runningProcess : " + s_process_name);
                    }
                }
                List<ActivityManager.RunningServiceInfo> service_list = activityManager.getRunningServices(64);
                if (service_list != null) {
                    for (int i = 0; i < service_list.size(); i++) {
                        s_process_name = service_list.get(i).process;
                        arr_process_name.add(s_process_name);
                        Log.d(TAG, "runningService : " + s_process_name);
                    }
                }
                boolean b_stop_loop = false;
                String s_curr_package = "";
                for (int j = 0; j < packages.length; j++) {
                    s_curr_package = packages[j];
                    for (int i = 0; i < arr_process_name.size(); i++) {
                        if (arr_process_name.get(i).contains(s_curr_package)) {
                            PlatformInterfaceManager.Instance().CallScriptFunc("CatchIllegalApp", s_curr_package);
                            b_stop_loop = true;
                            break;
                        }
                    }


                }
                isfind = b_stop_loop;
            }
        } catch (Exception e) {
            Log.e(TAG, "error : " + e.getStackTrace());
        }

        return isfind;
    }
//end 检查非法APP

    public boolean isApkDebugable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return false;
    }

    //begin qd keyboard
    /*
     *	qdkeyboardIsDone
     *  @return if the edit is done.
     */
    public boolean qdkeyboardIsDone() {
        return false;
    }

    /*
     *	qdkeyboardGetText
     *  @return Get the text that user input by using keyboard
     */
    public String qdkeyboardGetText() {
        // Text and state come from the qdKeyBoardHelper singleton initialized in onCreate, so
        // these calls rely on that init having run.
        return qdKeyBoardHelper.getInstance().GetText();
    }

    /*
     *	qdkeyboardSetText
     */
    public void qdkeyboardSetText(String str) {
        qdKeyBoardHelper.getInstance().SetText(str);
    }

    public boolean qdkeyboardIsActive() {
        return qdKeyBoardHelper.getInstance().IsActive();
    }

    public void qdkeyboardSetActive(boolean bActive) {
        qdKeyBoardHelper.getInstance().SetActive(bActive);
    }


    public int qdKeyboardGetHeight() {
        return qdKeyBoardHelper.getInstance().GetHeight();
    }

    /**
     * 显示键盘
     *
     * @param data       默认文字
     */
    protected void showSoftInput(final String data, final int color, final boolean ispsw24, final boolean ishide, final boolean isunderline, final boolean isenter, final String functionname, final int maxlengt) {
        qdKeyBoardHelper.getInstance().qdKeyBoardOpen(data, color, ispsw24, ishide, isunderline, isenter, functionname, maxlengt);
    }
//end qd keyboard
}
