/*
 * Collects identifiers of the app, device and player into one shared string map that callers read
 * back when building requests. setContext must run first: it stores the Context that every device
 * lookup relies on, fills the app, device and channel entries, then resetInfo seeds the player
 * entries with blanks and the device id as uid. setUserInfo and setSingleParam later overwrite
 * entries, and the output overloads copy single values into a caller's map. The map belongs to the
 * one holder-created instance, so every caller sees the same state.
 */
package com.alvelia.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alvelia.sdk.utils.USMakeLog;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class USUserInfo {
	private Context m_context = null;
	private String TAG = USUserInfo.class.getSimpleName();

	/**
	 * Holds every value keyed by the PARAMS_ names; getParams hands out this same map, so a
	 * caller's edits change the stored values.
	 */
	private Map<String, String> m_params = new HashMap<String, String>();
	
	public static final String PARAMS_GAMEID = "gameid";
	public static final String PARAMS_GAMENAME = "gamename";
	public static final String PARAMS_PLATFORMID = "pid";
	public static final String PARAMS_DITCHID = "ditchid";
	public static final String PARAMS_SERVERID = "serverid";
	public static final String PARAMS_USERID = "uid";
	public static final String PARAMS_USER_NAME = "username";
	public static final String PARAMS_ROLEID = "roleid";
	public static final String PARAMS_ROLE_LEVEL = "level";
	public static final String PARAMS_CHARGE = "charge";
	public static final String PARAMS_VIP_LEVEL = "vip";

	public static final String PARAMS_KEY = "key";
	public static final String PARAMS_IMEI = "imei";
	public static final String PARAMS_MAC = "mac";
	public static final String PARAMS_DEVICE = "device";
	public static final String PARAMS_SYSTEMVER = "systemver";
	
	public static final String PARAMS_PACKAGENAME = "packagename";
	public static final String PARAMS_PACKAGEVERSION = "packageversion";
	public static final String PARAMS_VERSION = "sdkver";

	/**
	 * The nested holder builds the instance only when getInstance first touches it, and class
	 * initialization makes that creation happen once.
	 */
	private static class USUserInfoHolder {
		private static USUserInfo instance = new USUserInfo();
	}

	public static USUserInfo getInstance() {
		return USUserInfoHolder.instance;
	}

	public void setContext(Context pContext, String platformid, String ditchid) {
		USMakeLog.d(TAG, "set userInfo");
		m_context = pContext;
		getAppInfo();
		String key = "YOUR_APP_KEY";
		String gameid = "1";
		String gamename = "test";
		
		// Meta-data values replace the defaults above only when present; any exception in this
		// block, such as a null metaData bundle, keeps the defaults and only logs.
		try {
			PackageManager packageManager = m_context
					.getApplicationContext().getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(m_context.getPackageName(),
							PackageManager.GET_META_DATA);
			gamename = packageManager.getApplicationLabel(applicationInfo)
					.toString();
			
			if (applicationInfo.metaData.containsKey("QD_US_APPID")) {
				gameid = String.valueOf(applicationInfo.metaData.getInt("QD_US_APPID"));
			} else {
				USMakeLog.e(TAG, "Error: AppID not found! Have you add meta-data <QD_US_APPID> to AndroidManifest.xml?");
			}
			
			if (applicationInfo.metaData.containsKey("QD_US_APPKEY")) {
				key = String.valueOf(applicationInfo.metaData.getString("QD_US_APPKEY"));
			} else {
				USMakeLog.e(TAG, "Error: Key not found! Have you add meta-data <QD_US_APPKEY> to AndroidManifest.xml?");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			USMakeLog.e(TAG, "Error:  meta-data configuration error");
		}
		
		m_params.put(PARAMS_GAMEID, gameid);
		m_params.put(PARAMS_KEY, key);
		m_params.put(PARAMS_GAMENAME, gamename);

		m_params.put(PARAMS_DEVICE, getDevType());
		m_params.put(PARAMS_SYSTEMVER, getSystemVersion());
		m_params.put(PARAMS_IMEI, getIMEI());
		m_params.put(PARAMS_MAC, getLocalMacAddress());

		m_params.put(PARAMS_PLATFORMID, platformid);
		m_params.put(PARAMS_DITCHID, ditchid);

		// The SDK version is a fixed string, written after the device entries and before the
		// player entries are reset.
		m_params.put(PARAMS_VERSION, "312");

		// Player fields are reset last, so a second setContext call also clears any earlier
		// player's data.
		resetInfo();
	}
	
	/**
	 * Only these seven keys are copied; other entries in params are ignored, and a key that is
	 * absent or null keeps its earlier value.
	 */
	public void setUserInfo(Map<String, String> params) {
		input(params, PARAMS_SERVERID);
		input(params, PARAMS_USERID);
		input(params, PARAMS_USER_NAME);
		input(params, PARAMS_ROLEID);
		input(params, PARAMS_ROLE_LEVEL);
		input(params, PARAMS_CHARGE);
		input(params, PARAMS_VIP_LEVEL);
		Log.d("setUserInfo", "setUserInfo"+params.toString());
	}

	public void setSingleParam(String key, String value) {
		if (key == null || value == null) {
			USMakeLog.e(TAG, "Error: can not take in null strings");
			return;
		}
		m_params.put(key, value);
	}
	
	/**
	 * A missing key makes get return null and toString throw, which the catch turns into a log
	 * line; charge and vip are treated as optional and fail silently. Values are trimmed, so " 12
	 * " is stored as "12".
	 */
	private void input(Map<String, String> params, String key) {
		try {
			String value = params.get(key).toString().trim();
			m_params.put(key, value);
		} catch (Exception e) {
			if (!key.equals(PARAMS_CHARGE) && !key.equals(PARAMS_VIP_LEVEL)) {
				USMakeLog.e(TAG, "Error: QDAlveliaSdk never receive params of "
						+ key + " correctly");
			}
		}
	}

	/**
	 * The key must already be in the map; for an unknown key get returns null and the toString
	 * call throws NullPointerException.
	 */
	public String output(String key) {
		return m_params.get(key).toString();
	}
	
	public String output(Map<String, String> params, String key) {
		return output(params,key,null);
	}
	
	/**
	 * The value goes into params under olabel when one is given, otherwise under key; for example
	 * output(p, "uid", "user_id") puts the stored uid into p as "user_id" and returns it.
	 */
	public String output(Map<String, String> params, String key, String olabel) {
		String value = m_params.get(key).toString();
		if (olabel==null || olabel.equals("")) {
			params.put(key, value);
		} else {
			params.put(olabel, value);
		}
		return value;
	}
	
	public void resetInfo() {
		m_params.put(PARAMS_SERVERID, "");
		// uid falls back to the device id, so requests made before setUserInfo still carry an
		// identifier.
		m_params.put(PARAMS_USERID, getIMEI());
		m_params.put(PARAMS_USER_NAME, "");
		m_params.put(PARAMS_ROLEID, "");
		m_params.put(PARAMS_ROLE_LEVEL, "");
		m_params.put(PARAMS_CHARGE, "");
		m_params.put(PARAMS_VIP_LEVEL, "");
	}

	private void getAppInfo() {
		m_params.put(PARAMS_PACKAGENAME, getPackName());
		m_params.put(PARAMS_PACKAGEVERSION, getVersion());
	}

	/**
	 * "default" is kept only when getDeviceId throws; whatever getDeviceId returns, null included,
	 * is passed on as is.
	 */
	public String getIMEI() {
		String IMEI = "default";
		TelephonyManager telephonyManager = (TelephonyManager) m_context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			IMEI = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return IMEI;
	}

	public Map<String, String> getParams() {
		return m_params;
	}

	private String getDevType() {
		String result = "default";
		if (Build.MODEL == null || Build.MODEL.equals(""))
			return result;
		result = Build.MODEL;
		return result;
	}

	public String getPackName() {
		String result = "";
		try {
			result = m_context.getPackageName();
		} catch (Exception e) {
		}
		return result;
	}

	public String getVersion() {
		String result = "";
		try {
			String packName = m_context.getPackageName();
			result = m_context.getPackageManager().getPackageInfo(packName, 0).versionName;
		} catch (Exception e) {
		}
		return result;
	}

	private String getSystemVersion() {
		String result = "default";
		if (Build.VERSION.RELEASE == null || Build.VERSION.RELEASE.equals(""))
			return result;
		result = Build.VERSION.RELEASE;
		return result;
	}

	/**
	 * The Wi-Fi API's address is preferred; when it is null or empty the interface scan in
	 * getMACAddress is used, and "default" remains when both give nothing.
	 */
	private String getLocalMacAddress() {
		String macAddress = "default";
		WifiManager wifi = (WifiManager) m_context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info.getMacAddress() != null && !info.getMacAddress().equals("")) {// try get mac from systemApi
			macAddress = info.getMacAddress();
		} else if (getMACAddress() != null && !getMACAddress().equals("")) {
			macAddress = getMACAddress();
		}
		return macAddress;
	}

	/**
	 * Returns the first interface's hardware address written as upper-case hex pairs joined by
	 * colons, e.g. bytes 0x0A and 0x1B give "0A:1B". Interfaces without an address are skipped.
	 */
	private String getMACAddress() {
		String mac = "default";
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				byte[] macBytes = intf.getHardwareAddress();
				if (macBytes == null) {
					continue;
				}
				StringBuilder buf = new StringBuilder();
				for (int i = 0; i < macBytes.length; i++) {
					buf.append(String.format("%02X:", macBytes[i]));
				}
				// The loop leaves a colon after every pair, so the last character is dropped; an
				// empty byte array gives an empty string, which moves the scan on to the next
				// interface.
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				mac = buf.toString();
				if (mac != null && !mac.equals("")) {
					return mac;
				}
			}
		} catch (Exception e) {
			USMakeLog.e(TAG, "fatal error: fail acquiring device mac address");
		}
	
		return mac;
	}

}
