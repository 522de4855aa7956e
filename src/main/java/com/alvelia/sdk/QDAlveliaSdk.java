package com.alvelia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvelia.sdk.utils.USListener;
import com.alvelia.sdk.utils.USMakeLog;
import com.obvifen.x3dgame.lib.WebViewHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the in-game customer service ("Webus"). The service's address is the manifest
 * meta-data QD_US_URL; its pages open in the game's browser or, for the chat, over the game, and
 * the player's entry is reported to it with the user fields kept by USUserInfo.
 */
public class QDAlveliaSdk {
	private static final String TAG = QDAlveliaSdk.class.getSimpleName();

	// The fields of USUserInfo sent to the service, in this order, as query parameters.
	private static final String[] FIELDS = {
			USUserInfo.PARAMS_GAMEID, USUserInfo.PARAMS_GAMENAME, USUserInfo.PARAMS_PLATFORMID,
			USUserInfo.PARAMS_DITCHID, USUserInfo.PARAMS_SERVERID, USUserInfo.PARAMS_USERID,
			USUserInfo.PARAMS_USER_NAME, USUserInfo.PARAMS_ROLEID, USUserInfo.PARAMS_ROLE_LEVEL,
			USUserInfo.PARAMS_CHARGE, USUserInfo.PARAMS_VIP_LEVEL, USUserInfo.PARAMS_KEY,
			USUserInfo.PARAMS_IMEI, USUserInfo.PARAMS_MAC, USUserInfo.PARAMS_DEVICE,
			USUserInfo.PARAMS_SYSTEMVER, USUserInfo.PARAMS_PACKAGENAME,
			USUserInfo.PARAMS_PACKAGEVERSION, USUserInfo.PARAMS_VERSION };

	private USListener switchListener = null;
	private USListener messageListener = null;
	private String serviceUrl = null;
	private boolean isOn = false;
	private volatile int msgNum = 0;
	private WebView chatView = null;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public void setSwitchListener(USListener listener) {
		switchListener = listener;
	}

	public void setMessageListener(USListener listener) {
		messageListener = listener;
	}

	/**
	 * Fills the user fields, reads the service's address from the meta-data and switches the
	 * service on.
	 */
	public void init(Activity activity, String platformId, String ditchId) {
		USUserInfo.getInstance().setContext(activity, platformId, ditchId);
		try {
			ApplicationInfo applicationInfo = activity.getApplicationContext().getPackageManager()
					.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			serviceUrl = applicationInfo.metaData.getString("QD_US_URL");
		} catch (PackageManager.NameNotFoundException e) {
			USMakeLog.e(TAG, "Error: meta-data <QD_US_URL> can not be read");
		}
		setOn(true);
	}

	public void setParams(Map<String, String> params) {
		USUserInfo.getInstance().setUserInfo(params);
	}

	public void setSingleParam(String key, String value) {
		USUserInfo.getInstance().setSingleParam(key, value);
	}

	public void logout() {
		USUserInfo.getInstance().resetInfo();
	}

	/**
	 * Switching on from off makes the service ready, which the switch listener is told.
	 */
	public void setOn(boolean on) {
		boolean wasOn = isOn;
		isOn = on;
		if (on && !wasOn) {
			switchListener.qdServiceCallFunc();
		}
	}

	public void startQuesPage(Activity activity, String logPath) {
		if (!isOn) {
			return;
		}
		Map<String, String> extra = new LinkedHashMap<String, String>();
		extra.put("logpath", logPath);
		openPage(activity, serviceAddress("/question", extra));
	}

	public void startSVIPPage(Activity activity) {
		if (!isOn) {
			return;
		}
		openPage(activity, serviceAddress("/vip", null));
	}

	/**
	 * Shows the chat page in a WebView laid over the activity's content, or removes it. Only
	 * showing is held back while the service is off.
	 */
	public void startChatView(Activity activity, boolean show) {
		if (show) {
			if (!isOn || chatView != null) {
				return;
			}
			chatView = new WebView(activity);
			chatView.getSettings().setJavaScriptEnabled(true);
			chatView.setWebViewClient(new WebViewClient());
			chatView.loadUrl(serviceAddress("/chat", null));
			activity.addContentView(chatView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			removeChatView();
		}
	}

	/**
	 * Reports the player's entry with a GET off the UI thread. The body of the answer is the number
	 * of unread messages, which is kept for getMsgNum and announced to the message listener on the
	 * UI thread.
	 */
	public void enterServer(final Activity activity) {
		if (!isOn) {
			return;
		}
		final String address = serviceAddress("/enter", null);
		executor.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					try {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(connection.getInputStream(), "UTF-8"));
						StringBuilder body = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							body.append(line);
						}
						reader.close();
						msgNum = Integer.parseInt(body.toString().trim());
					} finally {
						connection.disconnect();
					}
				} catch (IOException | NumberFormatException e) {
					USMakeLog.e(TAG, "Error: enter server report failed: " + e);
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						messageListener.qdServiceCallFunc();
					}
				});
			}
		});
	}

	public int getMsgNum() {
		return msgNum;
	}

	public void onDestory() {
		removeChatView();
		executor.shutdownNow();
	}

	private void removeChatView() {
		if (chatView == null) {
			return;
		}
		((ViewGroup) chatView.getParent()).removeView(chatView);
		chatView.destroy();
		chatView = null;
	}

	private void openPage(Activity activity, String url) {
		USMakeLog.d(TAG, "open " + url);
		Intent intent = new Intent(activity, WebViewHelper.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * The service's address with the path, and as query the user fields that have a value followed
	 * by the extra parameters, all URL-encoded.
	 */
	private String serviceAddress(String path, Map<String, String> extra) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String key : FIELDS) {
			// The device id, and the user id that falls back to it, are null where the system
			// gives none; output cannot take those, so they are left out.
			if (USUserInfo.getInstance().getParams().get(key) != null) {
				USUserInfo.getInstance().output(params, key);
			}
		}
		if (extra != null) {
			params.putAll(extra);
		}
		StringBuilder url = new StringBuilder(serviceUrl).append(path);
		char separator = '?';
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				url.append(separator).append(param.getKey()).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			USMakeLog.e(TAG, "Error: UTF-8 is not supported");
		}
		return url.toString();
	}
}
