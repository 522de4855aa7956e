/*
 * Collects a snapshot of device, OS and app attributes into one shared instance and exposes it as
 * getters, a map, JSON or a labelled string. init first reads persisted values from a private
 * SharedPreferences file, creating a random UUID and a first-start timestamp on first run. It then
 * queries PackageManager, TelephonyManager, a MAC lookup, Build, Settings and display metrics, and
 * last derives soleId from the identifiers it gathered. Every preference key, permission, service
 * name, reflection target, log tag and label is looked up in the STRINGS table, which class
 * initialization fills before any member runs. init must run with a non-null Context before
 * checkPermission or getSdcardState can use the stored context and before commitString writes
 * anything.
 */
package cn.jiguang.share.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jiguang.share.android.net.ReflectHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceInfo {

    private Context context;
    private String model;
    private String os;
    private String osRelease;
    private String osVersion;
    private String device;
    /**
     * Picked by chooseDeviceId at the end of init from the first non-empty of macAddress, imei,
     * androidId and uuid.
     */
    private String soleId;
    private String netType;
    private String pkgName;
    private String appName;
    private String baseband;
    private String androidId;
    private String macAddress;
    private String imei;
    private String timezone;
    private String signature;
    private String uuid;

    /**
     * Decimal string of PackageInfo.firstInstallTime in milliseconds; it stays null if the package
     * lookup fails.
     */
    private String installTime;
    /**
     * Milliseconds since the epoch, as a decimal string, from the first init that found no stored
     * value; later runs reuse the persisted value.
     */
    private String firstStartTime;
    private String language;

    private int width;
    private int height;
    private int versionCode;
    private String versionName;

    private SharedPreferences sharedPreferences;
    /**
     * Created lazily by getInstance with no locking, so every caller shares one set of collected
     * fields.
     */
    private static DeviceInfo instance;
    /**
     * Guards init: it is set only after every field has been filled, so a half-finished init
     * leaves it false and a later call runs again.
     */
    private transient AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Lookup table indexed by fixed positions throughout the class; the indexes have to match the
     * order of the entries in the static block.
     */
    private static final String[] STRINGS;

    // Decodes the XOR-obfuscated string table
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                // The position modulo 5 selects one of five key values, so the XOR key repeats
                // every five characters of each entry.
                int keyIndex = pos % 5;
                chars[pos] = (char) (chars[pos] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 82 : 62 : 101 : 18 : 70));
            }
            // Interning makes decoded entries identical to equal string literals, so reference
            // comparisons with them hold.
            decoded[index] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    private DeviceInfo(){}

    /**
     * Not synchronized, so two threads that both see null can each build an instance; the one
     * assigned last is kept.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Builds the digest input by truncating each char to its low byte, so only single-byte text
     * digests the same as its UTF-8 form. The digest is written as Integer.toHexString of each
     * unsigned byte. Any failure, such as an unknown algorithm name, is logged and returns an
     * empty string.
     */
    private static String md5Hex(String s) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(STRINGS[12]);
            char[] chars = s.toCharArray();
            byte[] bytes = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                bytes[i] = (byte) chars[i];
            }
            byte[] digest = messageDigest.digest(bytes);
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : digest) {
                // Masking with 255 turns a signed byte such as -1 into 255, so toHexString prints
                // "ff" and not "ffffffff".
                int value = b & 255;
                if (value < 16) {
                    stringBuffer.append("");
                }
                stringBuffer.append(Integer.toHexString(value));
            }
            return stringBuffer.toString();
        } catch (Exception e) {
            Log.d(STRINGS[2], STRINGS[13]);
            return "";
        }
    }

    private static boolean hasPermission(Context context, String permission_name) {
        PackageManager packageManager = context.getPackageManager();
        return PackageManager.PERMISSION_GRANTED == packageManager.checkPermission(permission_name, context.getPackageName());
    }

    /**
     * Below API 23 the address comes from WifiManager, otherwise from the first line of a command's output.
     *
     * @param defaultValue
     */
    private static String getMacAddress(Context context, String defaultValue) {
        // Below API 23 the address needs the permission in STRINGS[16]. A missing permission, an
        // empty address or an exception each returns defaultValue.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (hasPermission(context, STRINGS[16])) {
                String macAddress = "";
                try {
                    WifiManager wifiManager = (WifiManager)context.getSystemService(STRINGS[15]);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    macAddress = wifiInfo.getMacAddress();
                    if (TextUtils.isEmpty(macAddress)) {
                        return defaultValue;
                    }
                } catch (Exception e) {
                    return defaultValue;
                }
                return macAddress;
            } else {
                return defaultValue;
            }
        } else {
            // The API 23 and later branch ignores defaultValue: a failure or empty output leaves
            // str as the empty string it starts with.
            String str = "";
            InputStreamReader inputStreamReader = null;
            LineNumberReader localLineNumberReader = null;
            try {
                Process pp = Runtime.getRuntime().exec(STRINGS[14]);
                inputStreamReader = new InputStreamReader(pp.getInputStream());
                localLineNumberReader = new LineNumberReader(inputStreamReader);
                // Only the first output line is read, trimmed, and taken as the address.
                String line = localLineNumberReader.readLine();
                if(!TextUtils.isEmpty(line))
                    str = line.trim();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Both readers are closed separately, each in its own try, so an IOException from
                // one still lets the other close.
                if(null != inputStreamReader)
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if(null != localLineNumberReader)
                    try {
                        localLineNumberReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            return str;
        }
    }

    /**
     * Loads the class named by STRINGS[1] through the app's class loader and calls its static
     * two-String method named by STRINGS[0], passing (fileName, defaultValue). An
     * IllegalArgumentException from the reflective call is rethrown to the caller. Any other
     * failure, such as a missing class or method, yields defaultValue.
     */
    private static String callStaticString(Context context, String fileName, String defaultValue) {
        String result;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class clazz = classLoader.loadClass(STRINGS[1]);
            Class[] paramTypesArray = new Class[2];
            paramTypesArray[0] = String.class;
            paramTypesArray[1] = String.class;
            Method method = clazz.getMethod(STRINGS[0], paramTypesArray);
            Object[] valuesArray = new Object[2];
            valuesArray[0] = new String(fileName);
            valuesArray[1] = new String(defaultValue);
            // The class object is passed as the receiver, which a static method ignores.
            result = (String) method.invoke(clazz, valuesArray);
        } catch (IllegalArgumentException ex) {
            throw ex;
        } catch (Exception ex) {
            result = defaultValue;
        }
        return result;
    }

    private void loadPackageInfo(Context context) {
        try {
            // Flags 0 asks for basic package data only; a lookup failure is logged and leaves the
            // version and install fields unchanged.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.versionCode = pinfo.versionCode;
            this.versionName = pinfo.versionName;
            this.installTime = pinfo.firstInstallTime + "";

            // A longer version name is cut to its first 30 characters, so a 35-character name
            // keeps only the first 30.
            if (versionName.length() > 30) {
                versionName = versionName.substring(0, 30);
            }
        } catch (Exception e) {
            Logger.d(STRINGS[2], STRINGS[3]);
        }
    }

    /**
     * Scans every installed package fetched with GET_SIGNATURES and returns the first signature of
     * the package whose name matches this app's, as its char string. It returns null when no entry
     * matches.
     */
    private String getSignatureString(Context context) {

        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        for (PackageInfo info : packageInfos) {
            if (info.packageName.equals(context.getPackageName())) {
                return info.signatures[0].toCharsString();
            }
        }
        return null;
    }

    private static boolean hasPhoneStatePermission(Context cxt) {
        PackageManager pm = cxt.getPackageManager();
        return PackageManager.PERMISSION_GRANTED == pm.checkPermission(STRINGS[43], cxt.getPackageName());
    }

    /**
     * Null or empty input returns "" at once. Otherwise every match of the regex in STRINGS[4] is
     * removed.
     */
    public static String filterSpecialCharacter(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        Pattern p = Pattern.compile(STRINGS[4]);
        Matcher m = p.matcher(source);
        return m.replaceAll("");
    }

    /**
     * Returns "" when the permission in STRINGS[43] is missing or the device reports no ID, so
     * callers never receive null.
     */
    public static String getImei(Context cxt) {
        if (hasPhoneStatePermission(cxt)) {
            TelephonyManager tm = (TelephonyManager) cxt.getSystemService(STRINGS[44]);
            String imei = tm.getDeviceId();
            if (imei != null) {
                return imei;
            }
        }
        return "";
    }

    /**
     * 获取applicationInfo
     *
     * @param context
     * @return
     */
    private static ApplicationInfo getApplicationInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(STRINGS[2], STRINGS[5], e);
            return null;
        }
    }

    /**
     * Priority is MAC, then IMEI, then Android ID, then the stored UUID. For example, an empty MAC
     * with IMEI "123" returns "123". Because init creates or reloads uuid first, the result is
     * never empty after init.
     */
    private String chooseDeviceId() {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        } else if (!TextUtils.isEmpty(imei)) {
            return imei;
        } else if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        } else {
            return uuid;
        }
    }

    /**
     * The order matters: the preferences must be opened before commitString can persist the UUID
     * and first-start time, and every identifier must be set before chooseDeviceId runs. netType
     * is not filled here and stays null unless setNetType is called.
     */
    public void init(Context context) {
        if (initialized.get() || context == null) {
            return;
        }
        this.context = context;

        sharedPreferences = context.getSharedPreferences(STRINGS[2], Context.MODE_PRIVATE);
        // Reusing the stored UUID keeps the value stable across launches; a new one is generated
        // and persisted only when none is stored.
        uuid = sharedPreferences.getString(STRINGS[11], "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            commitString(STRINGS[11], uuid);
        }

        firstStartTime = sharedPreferences.getString(STRINGS[6], "");
        if (TextUtils.isEmpty(firstStartTime)) {
            firstStartTime = System.currentTimeMillis() + "";
            commitString(STRINGS[6], firstStartTime);
        }

        ApplicationInfo applicationInfo = getApplicationInfo(context);
        if (applicationInfo != null) {
            appName = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
        }
        loadPackageInfo(context);

        imei = getImei(context);
        macAddress = getMacAddress(context, "");
        String signatureSource = getSignatureString(context);
        if (!TextUtils.isEmpty(signatureSource)) {
            // signature stays null when no signature string is found, because md5Hex runs only on
            // a non-empty source.
            signature = md5Hex(signatureSource);
        }

        pkgName = context.getPackageName();

        osRelease = Build.VERSION.RELEASE;
        language = context.getResources().getConfiguration().locale.getLanguage();
        timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);

        osVersion = Build.VERSION.SDK_INT + "";
        os = STRINGS[8];

        model = Build.MODEL;
        device = Build.DEVICE;

        // The baseband value comes from the reflective static call, with STRINGS[7] returned if
        // that call fails.
        baseband = callStaticString(context, STRINGS[10], STRINGS[7]);
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), STRINGS[9]);
        } catch (Exception e) {
        }

        // A null or failed Android ID lookup is normalized to "", so chooseDeviceId falls through
        // to the UUID.
        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics != null) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        // initialized is set only after soleId, so isInit returning true means every gathered
        // field is in place.
        soleId = chooseDeviceId();
        initialized.set(true);
    }

    /**
     * On API 23 and later the check goes through ReflectHelper, calling the method named by
     * STRINGS[45] on the stored context. Below API 23 it asks PackageManager with the stored
     * package name. check starts at -1, so a reflection failure or a null result counts as not
     * granted. Before init the stored context is null.
     */
    public boolean checkPermission(String permission_name) {
        boolean has = false;
        int check = -1;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                ReflectHelper.loadClass("" + STRINGS[46]);
                Object  object = ReflectHelper.invokeMethod(context,"" + STRINGS[45], new Object[]{permission_name});
                if(object!=null)
                    check = (Integer) object;
            } catch (Throwable throwable){
                Logger.d(STRINGS[2], STRINGS[47] + throwable.getMessage());
            }
        }else
            check = context.getPackageManager().checkPermission(permission_name, getPkgname());
        if (check == PackageManager.PERMISSION_GRANTED)
            has = true;
        return has;
    }

    public String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public boolean getSdcardState() {
        boolean result = false;
        try {
            // Both parts must hold: the permission in STRINGS[19] is granted and the external
            // storage state equals STRINGS[17]. Any Throwable is logged and reported as false.
            result = (checkPermission(STRINGS[19])) && (STRINGS[17].equals(Environment.getExternalStorageState()));
        } catch (Throwable e) {
            Logger.w(STRINGS[2], STRINGS[18] + e.getMessage());
        }
        return result;
    }

    public JSONObject toJson() {
        // Built fresh from toMap on each call, so later setter changes show up in the next JSON.
        return new JSONObject(toMap());
    }

    /**
     * width, height and versionCode are turned into decimal strings. The other values go in as
     * stored, so fields left unset, such as netType, map to null.
     */
    public Map<String, String> toMap() {
        Map<String, String> m = new HashMap<String, String>();
        m.put("appName", appName);
        m.put("pkgName", pkgName);
        m.put("signature", signature);
        m.put("osRelease", osRelease);
        m.put("model", model);
        m.put("baseband", baseband);
        m.put("device", device);
        m.put("width", String.valueOf(width));
        m.put("height", String.valueOf(height));
        m.put("androidId", androidId);
        m.put("imei", imei);
        m.put("macAddress", macAddress);
        m.put("netType", netType);
        m.put("versionCode", String.valueOf(versionCode));
        m.put("versionName", versionName);
        m.put("uuid", uuid);
        m.put("soleId", soleId);
        m.put("os", os);
        m.put("osVersion", osVersion);
        m.put("timezone", timezone);
        m.put("language", language);
        m.put("installTime", installTime);
        m.put("firstStartTime", firstStartTime);
        return m;
    }

    @Override
    public String toString() {
        // Each value is preceded by its label from STRINGS, so the output order follows this
        // expression and not the order of the fields.
        return STRINGS[41] + appName + "" +
                STRINGS[21] + pkgName + "" +
                STRINGS[40] + signature + "" +
                STRINGS[29] + osRelease + "" +
                STRINGS[42] + model + "" +
                STRINGS[25] + baseband + "" +
                STRINGS[26] + device + "" +
                STRINGS[36] + width + STRINGS[39] + height + STRINGS[35] + androidId + "" +
                STRINGS[31] + imei + "" +
                STRINGS[37] + macAddress + "" +
                STRINGS[27] + netType + "" +
                STRINGS[22] + versionCode + STRINGS[23] + versionName + "" +
                STRINGS[28] + uuid + "" +
                STRINGS[20] + soleId + "" +
                STRINGS[34] + os + "" +
                STRINGS[38] + osVersion + "" +
                STRINGS[24] + timezone + "" +
                STRINGS[33] + language + "" +
                STRINGS[32] + installTime + "" +
                STRINGS[30] + firstStartTime + "";
    }

    /**
     * Does nothing until init or setmSharedPreferences provides preferences. apply writes
     * asynchronously, so a crash right after the call can lose the value.
     */
    public void commitString(String key, String value) {
        if (this.sharedPreferences != null) {
            SharedPreferences.Editor editor = this.sharedPreferences.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAppname() {
        return appName;
    }

    public void setAppname(String appName) {
        this.appName = appName;
    }

    public String getPkgname() {
        return pkgName;
    }

    public void setPkgname(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOsRelease() {
        return osRelease;
    }

    public void setOsRelease(String osRelease) {
        this.osRelease = osRelease;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBaseband() {
        return baseband;
    }

    public void setBaseband(String baseband) {
        this.baseband = baseband;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getAndroid_id() {
        return androidId;
    }

    public void setAndroid_id(String android_id) {
        this.androidId = android_id;
    }

    public String getMac_address() {
        return macAddress;
    }

    public void setMac_address(String mac_address) {
        this.macAddress = mac_address;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSoleId() {
        return soleId;
    }

    public void setSoleId(String soleId) {
        this.soleId = soleId;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getInstallTime() {
        return installTime;
    }

    public void setInstallTime(String installTime) {
        this.installTime = installTime;
    }

    public String getFirstStartTime() {
        return firstStartTime;
    }

    public void setFirstStartTime(String firstStartTime) {
        this.firstStartTime = firstStartTime;
    }

    public SharedPreferences getmSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Replacing the preferences redirects later commitString writes but does not reload uuid or
     * firstStartTime.
     */
    public void setmSharedPreferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public boolean isInit() {
        return initialized.get();
    }

    /**
     * Setting false lets the next init run and collect everything again; uuid and firstStartTime
     * are still reloaded from the stored preferences.
     */
    public void setInit(boolean init) {
        this.initialized.set(init);
    }

}
