/*
 * Connects the game engine's abstract SDK interface (IQdSDKAbstract) to a common platform SDK and
 * to a QDAlveliaSdk service. Game requests arrive as _Qd* methods and are mostly forwarded, often
 * on the UI thread, to CommonSdkFactory.getSdk(...).doCallFunc with an integer function code and a
 * parameter map. Results come back through the single callback field, which switches on a state
 * code and reports to the game through PlatformHelper, PlatformInterfaceManager script calls or
 * UnityPlayer messages. Role data builds up in userInfoMap from _QdsetUserInfo and
 * _QdSendStatistic and drives the statistic reports, while canenterserver and haveMessage gate
 * those reports per login and are reset on logout. _Qdinit, run from the constructor, must come
 * first because it sets mContext and creates alveliaSDK, which later calls rely on.
 */
package com.obvifen.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.commonsdk.CommonSdkFactory;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.x3dgame.lib.IQdSDKAbstract;
import com.obvifen.x3dgame.lib.PlatformHelper;
import com.obvifen.x3dgame.lib.PlatformInterface;
import com.obvifen.x3dgame.lib.PlatformInterfaceDelegation;
import com.obvifen.x3dgame.lib.PlatformInterfaceManager;
import com.unity3d.player.UnityPlayer;
import com.alvelia.sdk.QDAlveliaSdk;
import com.alvelia.sdk.utils.USListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformSdk extends IQdSDKAbstract {
	private static final String TAG =  PlatformSdk.class.getName();
	public static boolean isSdkExit = false;
	
	private static boolean isChangeAccount = false;
	// Alvelia SDK
	private static QDAlveliaSdk alveliaSDK = null;
	// Webus所需要的日志文件路径
	private static String logPath = null;
	/**
	 * Set only by callback state 3222 and returned by the game-center query method; being static,
	 * it is shared by every instance.
	 */
	public static boolean isFromGameCenter = false;

	private Activity mContext = null;
    /**
     * Set to 1 by login success (states 110 and 115) and back to 0 by logout success (state 120);
     * its value is passed to PlatformHelper.loginResult.
     */
    private int mLoginState = 0; 		//0未登录，1已登录
	/**
	 * Role data shared by _QdsetUserInfo, _QdSendStatistic and doStatistic, with every value
	 * stored as a String. Whichever writer runs first creates it, and logout success sets it back
	 * to null, which turns doStatistic into a no-op until it is rebuilt.
	 */
	private Map<String, Object> userInfoMap = null; 
	
    private boolean mEnterServerSendStatic = false;
    private boolean mCreateRoleSendStatic = false;
    private boolean mLevelChangeSendStatic = false;
    private boolean hasCTimeDirty = false;
    private String userCTime = "";
    
    private String CommonSDK_AppID = null;
    private String CommonSDK_AppKey = null;
    
    /**
     * Starts true, is cleared by the first _QdsetUserInfo after it reports enterServer, and is set
     * again by _Qdlogout and by logout success, so each login reports entering a server once.
     */
    private boolean canenterserver = true;
    /**
     * Only _QdsetUserInfo sets this to true and only logout success sets it back to false;
     * createRole statistics are dropped while it is false.
     */
    private boolean haveMessage = false;
    
    /**
     * All setup happens in _Qdinit, so an instance is ready to use once it is constructed.
     */
    public PlatformSdk(Activity act){
    	this._Qdinit(act);
    	
    }
    
    private void print(String msg){
    	// Logs at error level under a fixed tag; appending "" turns a null msg into the text
    	// "null".
    	Log.e("GamePlatform", msg+"");
    }
    
    private void Logout(){
    	// Tells the game that logout finished; callback state 120 calls this only after it has
    	// cleared the local session fields.
    	PlatformHelper.logoutCallback();
    }
    
    private void exit(){
    	// System.exit ends the whole process right after finish, so nothing after exit() in a
    	// caller runs.
    	mContext.finish();
    	System.exit(0);
    }
    
    @Override
    public void _QdQQVPlus(){
        // Sent on the calling thread with no parameters, unlike most requests here, which are
        // posted to the UI thread.
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(170, null, null, null);
    	
    }
    
    @Override
    public void _QdCheckPush(){
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4005, null, null, null);
    }
    
    /**
     *  按事件类型（创建角色、升级、进入服务器）向SDK发送统计
     */	
    private synchronized void doStatistic(String todo){
    	// Returns silently when no role data exists yet or when the event name is null; an event
    	// name other than the three below also does nothing.
    	if(userInfoMap == null)
    		return;

		if(todo == null)
			return;
		
    	// Only createRole requires haveMessage; levelChange and enterServer do not check it.
    	// Example: _QdSendStatistic(1, "1") before any user info stores roleLevel "1" and then
    	// stops here.
    	if(todo.equals("createRole")){
    		if (!haveMessage) {
				return;
			}
			print("createRole-doStatistic");
	        // The common-SDK report and the alveliaSDK level update run in that order inside one
	        // UI-thread task; the task reads the userInfoMap field when it runs, not when it is
	        // posted.
	        mContext.runOnUiThread(new Runnable() {
	    		public void run() {
	    			CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2001, null, userInfoMap, null);
	    			setAlveliaOnLevelUp(userInfoMap);
	    		}
	    	});
    	}else if(todo.equals("levelChange")){
			print("levelChange-doStatistic");
    		mContext.runOnUiThread(new Runnable() {
	    		public void run() {
	    			CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2002, null, userInfoMap, null);
	    			setAlveliaOnLevelUp(userInfoMap);
	    		}
	    	});
        }else if (todo.equals("enterServer")){
			print("enterServer-doStatistic");
        	// Reports func 2101 and then pushes server, role and level data to alveliaSDK, which
        	// posts its own enterServer task to the UI thread.
        	mContext.runOnUiThread(new Runnable() {
        		public void run() {
        			CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2101, null, userInfoMap, null);
        			setAlveliaOnEnterServer(userInfoMap);
        		}
        	});
        }
    }
    
    // 设置Webus服务的进区信息
    private void setAlveliaOnEnterServer(Map<String, Object> userInfo){
    	// Needs sid, rid, platformUserId, roleLevel and roleName in the map, all written by
    	// _QdsetUserInfo; if a key is missing, get returns null and toString throws. Example: sid
    	// "3", rid "101" and roleLevel "12" become serverid "3", roleid "101" and level "12".
    	String sid = userInfo.get("sid").toString().trim();
    	String rid = userInfo.get("rid").toString().trim();
    	String uid = userInfo.get("platformUserId").toString().trim();
    	// roleLevel is sent to alveliaSDK under the key "level".
    	String roleLevel = userInfo.get("roleLevel").toString().trim();
    	String username = userInfo.get("roleName").toString().trim();
    	
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("serverid", sid);
    	map.put("uid", uid);
    	map.put("username", username);
    	map.put("roleid", rid);
    	map.put("level", roleLevel);
    	
    	// The params are set before enterServer is queued, so enterServer sees them.
    	alveliaSDK.setParams(map);
    	
    	mContext.runOnUiThread(new Runnable() {
    		public void run() {
    			alveliaSDK.enterServer(mContext);
    		}
    	});
    }
    
    // 更新Webus服务的角色等级
    private void setAlveliaOnLevelUp(Map<String, Object> userInfo){
    	String roleLevel = userInfo.get("roleLevel").toString().trim();
    	// Only level changes here; the other params keep the values last set by
    	// setAlveliaOnEnterServer.
    	alveliaSDK.setSingleParam("level", roleLevel);
    }
    
    // 显示Webus问题页面
    private void showQuesPage(String fatherMsg){
    	try {
    		// fatherMsg must be a JSON object with string fields charge, vip and username. All
    		// three are read before any is set, so bad JSON or one missing field leaves all three
    		// params unchanged, and the page still opens below.
    		JSONObject msg = new JSONObject(fatherMsg);
    		String charge = msg.getString("charge");
    		String vip = msg.getString("vip");
    		String username = msg.getString("username");
    		
    		alveliaSDK.setSingleParam("charge", charge);
    		alveliaSDK.setSingleParam("vip", vip);
    		alveliaSDK.setSingleParam("username", username);
    		
    	} catch (JSONException e) {
    		Log.e(TAG, "sendSDKStatistic fatal error: msg of case 20 is no json string");
    	}
    	
    	mContext.runOnUiThread(new Runnable() {
    		public void run() {
    			// logPath comes from _Qdinit and is the directory under app-specific external
    			// storage.
    			alveliaSDK.startQuesPage(mContext, logPath);
    		}
    	});
    }
    
    // 显示Webus VIP专享服务
    private void showSVIPPage(String fatherMsg){
    	try {
    		// Same parsing as showQuesPage, with the same rule that a parse failure skips all
    		// three params but still opens the page.
    		JSONObject msg = new JSONObject(fatherMsg);
    		String charge = msg.getString("charge");
    		String vip = msg.getString("vip");
    		String username = msg.getString("username");
    		
    		alveliaSDK.setSingleParam("charge", charge);
    		alveliaSDK.setSingleParam("vip", vip);
    		alveliaSDK.setSingleParam("username", username);
    		
    	} catch (JSONException e) {
    		Log.e(TAG, "sendSDKStatistic fatal error: msg of case 23 is no json string");
    	}
    	
    	mContext.runOnUiThread(new Runnable() {
    		public void run() {
    			alveliaSDK.startSVIPPage(mContext);
    		}
    	});
    }
    
    // Webus开关
    private void alveliaSwitch(String fatherMsg){
    	// "1" turns alveliaSDK on and any other non-null value turns it off. null leaves the current
    	// state unchanged.
    	if(null != fatherMsg){
			if(fatherMsg.equals("1")){
				alveliaSDK.setOn(true); //开启Webus
			}else{
				alveliaSDK.setOn(false);
			}
		}
    }
    
    // 显示/隐藏聊天窗口
    private void showChatView(final String data){
		// A trimmed "0" hides the chat view; any other value, including empty text, shows it.
		if(data.trim().equals("0")){
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					alveliaSDK.startChatView(mContext, false);
				}
			});
						
		}else{
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					alveliaSDK.startChatView(mContext, true);
				}
			});
		}
    }

    
    /**
     * 初始化SDK
     */
    @Override
    public void _Qdinit(Activity act){
    	// Must be assigned first, because the posted task below and every later method use
    	// mContext.
    	mContext = act;
    	Log.d(TAG, "qd init call.");
		
    	// runOnUiThread runs this block at once only when _Qdinit is already on the UI thread.
    	// Otherwise the block is queued, and CommonSDK_AppID, read for alveliaSDK.init further down,
    	// is still null at that point.
    	mContext.runOnUiThread(new Runnable() {
    		public void run() {
    			try {
    				// Both metadata values lose their first 8 characters, so a stored
    				// "ABCDEFGH123" becomes "123".
    				ApplicationInfo appInfo = mContext.getPackageManager()
    						.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
    				CommonSDK_AppID = appInfo.metaData.getString("CommonSDK_AppID");
    				CommonSDK_AppID = CommonSDK_AppID.substring(8); //去掉前8个字符的前缀
    				
    				CommonSDK_AppKey = appInfo.metaData.getString("CommonSDK_AppKey");
    				CommonSDK_AppKey = CommonSDK_AppKey.substring(8); //去掉前8个字符的前缀
    				
    				Log.e("x3dgame","CommonSDK_AppID : "+CommonSDK_AppID);
    			} catch (PackageManager.NameNotFoundException e) {
    				Log.e(TAG, "Can't Read the appid and token from mainfest");
    				e.printStackTrace();
    			}
    			
    			Map<String, Object> initMap = new HashMap<String, Object>();
    			initMap.put("appid", CommonSDK_AppID);
    			initMap.put("appkey", CommonSDK_AppKey);
    			CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1, null, initMap, null);
    		}
    	});
    	
		Log.d("Alvelia", "\u95c1\u8bf2\u9ab8\u7ee0\u5d89\u5d39\u935d\u52f6\u803f\u95b8\u30ee\u705b\u9414\u714e\u7073\u95be\u5fe3\u5044\u6d60\u64ae\u68ba\u935b\u5a42\u7b1a\u7f01\u8bf2\u503f\u951d\u70ba\u5e47\u93c9\u8de8\ue631\u95c1\u8de8\u5666\u93b7\ufffd");
		
		// 取得外部存储中的日志路径
		logPath = mContext.getExternalFilesDir("x3dgame.log").toString();
		
		//设置开关监听,SDK就绪时会执行qdServiceCallFunc
		USListener switchListener = new USListener() {
			@Override
			public void qdServiceCallFunc() {
				Log.d("Alvelia", "Alvelia is ready");
			}
        };
        //设置消息监听,回调时把消息数量发给游戏脚本
        USListener messageListener = new USListener () {
			@Override
			public void qdServiceCallFunc() {
				int num = alveliaSDK.getMsgNum();
			    String data = "" + num;
			    try {
			    Log.d(TAG, "CallScriptFunc 30");
					JSONObject obj = new JSONObject();
					obj.put("callback", 30);
					obj.put("data", data);
					UnityPlayer.UnitySendMessage("GameMain", "CallScriptFunc", obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        };
        // Created after both listeners and wired to them before init. The field is static, so
        // building a second PlatformSdk replaces the instance the first one used.
        alveliaSDK = new QDAlveliaSdk();
        alveliaSDK.setSwitchListener(switchListener);
        alveliaSDK.setMessageListener(messageListener);
        //初始化SDK,设定各个业务渠道相关的信息
        String platformId = CommonSDK_AppID;
        String ditchId = QdPlatInfo.getInstance().getDitchId(); 
        // Spaces around the ditch id are removed before it reaches init.
        ditchId = ditchId.trim();
        alveliaSDK.init(mContext, platformId, ditchId);
        
        // Sent on the calling thread straight away, while the init call (func 1) above was posted
        // to the UI thread.
        CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4004, null, null, null);
        
        // Registers OPEN_SDK_ALVELIA so script code can call it by name. The handler ignores func
        // and param, sends func 1100 with an empty map and returns an empty string.
        PlatformInterfaceManager.Instance().RegistPlatformFunc("OPEN_SDK_ALVELIA", new PlatformInterface() {
			
			@Override
			public String PlatformFunc(String func, String param) {
				CommonSdkFactory.getSdk(mContext, callback).doCallFunc(
						1100, null, new HashMap<String, Object>(), null);
				return "";
			}
		});
    }
    
    @Override
    public void _Qdexit(){
   		print("game call sdk exit");
		// Callback states 142 and 144 also call this right before ending the process.
		CommonSdkFactory.getSdk(mContext, callback).doCallFunc(11, null, null, null);	
    }
    
    @Override
    public void _QdonStart(){
    	// Each lifecycle hook below runs the base-class handling first and then forwards the event
    	// to the common SDK with its own func code, on the calling thread.
    	print("game call sdk onStart");
    	super._QdonStart();
    	CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1005, null, null, null);
    }
    
    @Override
    public void _QdonStop(){
    	print("game call sdk onStop");
    	super._QdonStop();
    	CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1006, null, null, null);
    }
    
    @Override
    public void _QdonRestart(){
    	print("game call sdk onRestart");
    	super._QdonRestart();
    	CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1007, null, null, null);
    }
    
    @Override
    public void _QdonNewIntent(Intent intent){
    	print("game call sdk onNewIntent");
    	super._QdonNewIntent(intent);
    	Map<String, Object> params = new HashMap<String, Object>();
    	// The Intent is handed over unchanged under the key "intent".
    	params.put("intent", intent);
    	CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1008, null, params, null);
    }
    
    @Override
    public void _QdonResume(){
    	print("game call sdk onResume");
    	super._QdonResume();
    	CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1000, null, null, null);
    	Log.d(TAG, "_QdonResume end");
    }
    
    @Override
    public void _QdonPause(){
    	print("game call sdk onPause");
    	super._QdonPause();
    	CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1001, null, null, null);
    }
    
    @Override
    public void _QdplayAnimation(){
    }
    
    @Override
    public String _QdgetError(String retcode){
    	// Returns null for every code.
    	return null;
    }
    
    @Override
    public void _QdshowDialog(String action,String msg){
    }
    
    @Override
    public boolean _QdisSdkQuit(){
    	// Answers true for every call, reporting that quitting goes through _QddoSdkQuit.
    	return true;
    }
    
    /**
     * 调用SDK退出游戏
     */
    @Override
    public void _QddoSdkQuit(final Runnable run){
    	print("game call sdk quit");
  		mContext.runOnUiThread(new Runnable() {
    		public void run() {
    			// The game's Runnable is passed as the fourth argument; the common SDK decides
    			// whether and when it runs.
    			CommonSdkFactory.getSdk(mContext, callback).doCallFunc(17, null, null, run);
    		}
    	});
    }
    
    /**
     * 释放SDK资源
     */
    @Override
    public void _QdonDestory(){
    	mContext.runOnUiThread(new Runnable() {
    		public void run() {
    			CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1002, null, null, null);
    			// alveliaSDK is destroyed after the common SDK, in the same UI-thread task.
    			alveliaSDK.onDestory();
    		}
    	});
    }
    
    /**
     * 活动结果 当用户活动返回调用时
     */
    @Override
    public void _QdonActivityResult(int requestCode, int resultCode, Intent data){
    	super._QdonActivityResult(requestCode, resultCode, data);
    	print("game call sdk on activity result");
    	
    	Map<String, Object> params = new HashMap<String, Object>();
    	// The codes go in boxed as Integer and data goes in as the raw Intent; only the common SDK
    	// reads them.
    	params.put("requestCode", requestCode);
    	params.put("resultCode", resultCode);
    	params.put("data", data);
    	CommonSdkFactory.getSdk(mContext, callback).doCallFunc(1003, null, params, null);
    }
    
    /**
     * 启动登录
     */
    @Override
    public void _QdopenLogin(){
    	print("game call sdk openlogin");
    	mContext.runOnUiThread(new Runnable() {
    		public void run() {
    			CommonSdkFactory.getSdk(mContext, callback).doCallFunc(18, null, null, null);
    		}
    	});
    }
    
    /**
     * 登出
     * @param username
     */
    @Override
    public void _Qdlogout(String username){
    	// Reset at once, before the SDK confirms logout, while userInfoMap, haveMessage and
    	// mLoginState are cleared only when state 120 arrives.
    	canenterserver = true;
    	print("game call sdk logout");
    	final Map<String, Object> params = new HashMap<String, Object>();
    	params.put("username", username);
    	mContext.runOnUiThread(new Runnable() {
    		public void run() {
    			CommonSdkFactory.getSdk(mContext, callback).doCallFunc(10, null, params, null);
    			// 同时登出Webus
    	        alveliaSDK.logout();
    		}
    	});
    }
    
    /**
     * 登陆
     * @param username
     * @param passwd
     * @param strparam
     * @param objparam
     */
    @Override
    public void _Qdlogin(String username, String passwd, String strparam, Object objparam) {
    	print("game call sdk login");
    	// All four values, including the untyped objparam, are passed through as given.
    	final Map<String, Object> params = new HashMap<String, Object>();
    	params.put("username", username);
    	params.put("passwd", passwd);
    	params.put("strparam", strparam);
    	params.put("objparam", objparam);
    	mContext.runOnUiThread(new Runnable() {
    		public void run() {
    			CommonSdkFactory.getSdk(mContext, callback).doCallFunc(2, null, params, null);
    		}
    	});
    }
    
    /**
     * 请求登录状态，结果由SDK回调，这里始终返回0
     * @param userName
     */
    @Override
    public int _QdgetLoginState(String userName) {
    	print("game call sdk login state");
    	final Map<String, Object> params = new HashMap<String, Object>();
    	params.put("username", userName);
    	mContext.runOnUiThread(new Runnable() {
    		public void run() {
    			CommonSdkFactory.getSdk(mContext, callback).doCallFunc(12, null, params, null);
    		}
    	});
    	// Returns before the posted request has run; the real state comes back through callback.
    	return 0;
    }

    /**
     * 渠道ID
     * @return channelid
     */
    @Override
    public String _QdgetChannelId() {
    	// The channel id is the same trimmed ditch id that is passed to alveliaSDK.init.
    	return QdPlatInfo.getInstance().getDitchId().trim();
    }
    
    /**
     * 获取渠道应用ID
     */
    @Override
    public String _QdgetPlatformAppId(){
    	// "error" is what the caller gets when the package lookup fails. The metadata is read
    	// fresh on each call instead of using the CommonSDK_AppID field.
    	String appid = "error";
    	ApplicationInfo appInfo;
		try {
			appInfo = mContext.getPackageManager()
			        .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			appid = appInfo.metaData.getString("CommonSDK_AppID");
			appid = appid.substring(8); //去掉前8个字符的前缀
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		return appid;
    }
    
    /**
     * 发送统计信息
     */
    @Override
    public void _QdSendStatistic(int type, String msg){
    	print("game call SendStatistic");
    	Log.e("SKDSTATIC", "type:"+type);
    	Log.e("SKDSTATIC", "msg:"+msg);

    	switch (type) {
		case 1:		// 创建角色（等级为1）或等级提升
			// For type 1, a null msg is ignored, "1" means role creation and any other text means
			// a level change; both store msg as roleLevel. Example: msg "5" stores roleLevel "5"
			// and reports levelChange.
			if(msg == null)
				break;
			
			if(msg.equals("1")){
				print("game call createrole");
		        if(userInfoMap != null){
		        	userInfoMap.put("roleLevel", msg);
		        }else{
		        	userInfoMap = new HashMap<String, Object>();
					userInfoMap.put("roleLevel", msg);
		        }
	    		doStatistic("createRole");
	    		
			}else if (msg != null && !msg.equals("1")) {
				print("game call leveup");
				if(userInfoMap != null){
		        	userInfoMap.put("roleLevel", msg);
		        }else{
		        	userInfoMap = new HashMap<String, Object>();
					userInfoMap.put("roleLevel", msg);
		        }
				doStatistic("levelChange");
			}
			
			break;
		// Types 0, 2 and 3, and 55 below, only log; they forward nothing.
		case 0:
			
			break;
		case 2:
			
			break;
		case 3:
			
			break;
			
		case 49:	// 社区——GOGO
			Log.e("SKDSTATIC", "49 com in.gogo");
			
			// Sent on the calling thread with no parameters.
			CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4001, null, null, null);
			
			break;
		case 55:	// 我的用户中心
			Log.e("SDKSTATIC", "55 user center");
			
			break;
		case 20:	// Alvelia——问题页面
			// msg is the JSON text that showQuesPage parses.
			showQuesPage(msg);
			
			break;
		case 23:	// Alvelia——VIP专享服务
			showSVIPPage(msg);
			
			break;
		case 24:    // Webus开关
			// msg is the raw switch value; see alveliaSwitch for how "1", other text and null are
			// handled.
			alveliaSwitch(msg);
			
			break;
		case 40:	// Alvelia——显示或隐藏聊天窗口
			// msg selects hide or show as described in showChatView.
			showChatView(msg);
			
			break;
		case 12:	// 角色创建时间
			
			if(userInfoMap != null){
				// A map created here holds only roleCTime. doStatistic will proceed with it, but
				// setAlveliaOnEnterServer needs the keys that only _QdsetUserInfo adds.
				userInfoMap.put("roleCTime", msg);
			}else{
				userInfoMap = new HashMap<String, Object>();
				userInfoMap.put("roleCTime", msg);
			}
			
			break;
		case 41:	//请求防沉迷数据
			
			Log.e("SKDSTATIC", "41 Action_Check_Anti");
    		// The result of this request comes back through callback, which forwards the
    		// anti-addiction fields in state 5001.
    		CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4002, null, null, null);	
			
			break;
		case 42:	//打开实名认证界面
			
			Log.e("SKDSTATIC", "42 Action_Open_Real_View");
    		CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4003, null, null, null);		
		    break;
		
		default:
			break;
		}
    }
    
    /**
     * 打开用户中心面板
     */
    @Override
    public void _QdopenUserPanel() {
    	print("game call openUserPanel");
    	mContext.runOnUiThread(new Runnable() {
    		public void run() {
    			CommonSdkFactory.getSdk(mContext, callback).doCallFunc(9, null, null, null);	
    		}
    	});
    }
    
    /**
     * 打开支付界面
     * @param chargeId 充值ID
     * @param amount 数量
     * @param price 价格
     * @param pid 玩家ID
     * @param sid 服务器ID
     * @param rid 角色ID
     * @param platformUserId 平台用户ID
     * @param platformUserName 平台用户名
     * @param serverName 服务器名称
     * @param moneyName 货币名称
     * @param exchange 兑换比率
     * @param roleName 角色名
     * @param extra 扩展信息
     * @param ext1 拓展1
     * @param ext2 拓展2
     * @param ext3 拓展3
     */
    @Override
    public void _QdopenPay(int chargeId, int amount, int price, 
			int pid, int sid, int rid,
			String platformUserId, String platformUserName, String serverName, String moneyName,
			float exchange, String roleName, String extra,
			String ext1, String ext2, String ext3) {
    	print("game call sdk open pay");
    	
    	final Map<String, Object> params = new HashMap<String, Object>();
    	// Numbers become Strings before they go into the map, so exchange 10.0f is sent as "10.0".
    	params.put("pid", String.valueOf(pid));
    	Log.i("testPay==", " pid is: " + pid);
    	params.put("chargeId", String.valueOf(chargeId));
    	Log.i("testPay==", " chargeId is: " + chargeId);
    	params.put("price", String.valueOf(price));
    	Log.i("testPay==", " price is: " + price);
    	params.put("amount", String.valueOf(amount));
    	Log.i("testPay==", " amount is: " + amount);
    	params.put("rid", String.valueOf(rid));
    	Log.i("testPay==", " rid is: " + rid);
    	params.put("platformUserId", platformUserId);
    	Log.i("testPay==", " platformUserId is: " + platformUserId);
    	params.put("platformUserName", platformUserName);
    	Log.i("testPay==", " platformUserName is: " + platformUserName);
    	params.put("sid", String.valueOf(sid));
    	Log.i("testPay==", " sid is: " + sid);
    	params.put("serverName", serverName);
    	Log.i("testPay==", " serverName is: " + serverName);
    	params.put("moneyName", moneyName);
    	Log.i("testPay==", " moneyName is: " + moneyName);
    	params.put("exchange", String.valueOf(exchange));
    	Log.i("testPay==", " exchange is: " + exchange);
    	params.put("roleName", roleName);
    	Log.i("testPay==", " roleName is: " + roleName);
    	// Amount and money name are joined with no separator: amount 60 with moneyName "gold"
    	// gives "60gold", and a null moneyName gives "60null".
    	params.put("description", amount + moneyName);
    	params.put("extra", extra);
    	Log.i("testPay==", " extra is: " + extra);
    	params.put("ext1", ext1);
    	Log.i("testPay==", " ext1 is: " + ext1);
    	params.put("ext2", ext2);
    	Log.i("testPay==", " ext2 is: " + ext2);
    	params.put("ext3", ext3);
    	Log.i("testPay==", " ext3 is: " + ext3);
    	String gameName = "紫青双剑";
    	// The same fixed game name is sent with every payment request.
    	params.put("gameName",gameName);
    	// The map is final and fully built before posting, so the UI task sends exactly these
    	// values.
    	mContext.runOnUiThread(new Runnable() {
    		public void run() {
    			CommonSdkFactory.getSdk(mContext, callback).doCallFunc(7, null, params, null);		
    		}
    	});
    }
    
    /**
     * 设置用户信息
     * @param pid 玩家ID
     * @param sid 服务器ID
     * @param rid 角色ID
     * @param platformUserId 平台用户ID
     * @param platformUserName 平台用户名
     * @param serverName 服务器名称，为空时由服务器ID生成
     * @param roleName 角色名
     * @param roleLevel 角色等级
     * @param otherInfo 其他信息
     */
    @Override
    public void _QdsetUserInfo(int pid, int sid, int rid,
    		String platformUserId, 
    		String platformUserName,
    		String serverName,   
    		String roleName,
    		int roleLevel,  	
    		String otherInfo) {   
    	
    	print("game call sdk set User Info");
    	
        // Only creates the map if needed, so entries written earlier, such as roleCTime from type
        // 12, are kept.
        if (userInfoMap == null) {
        	userInfoMap = new HashMap<String, Object>();
        }
        
        // A null or empty serverName is replaced by the sid followed by a fixed suffix; for sid 7
        // the name starts with "7".
        if (serverName == null || serverName.length() == 0) {
        	serverName = sid + "\u95c1\u54c4\u725e\u93b7\ufffd";
		}
       	
        //设置登陆所需的信息
        userInfoMap.put("pid", String.valueOf(pid));
        userInfoMap.put("rid", String.valueOf(rid));
        // String.valueOf on a null String stores the text "null".
        userInfoMap.put("platformUserId", String.valueOf(platformUserId));
        userInfoMap.put("platformUserName", String.valueOf(platformUserName));
        userInfoMap.put("sid", String.valueOf(sid));
        userInfoMap.put("serverName", String.valueOf(serverName));
        userInfoMap.put("roleName", String.valueOf(roleName));
        userInfoMap.put("roleLevel", String.valueOf(roleLevel));
        
        // haveMessage is set before the report so that later createRole events are allowed. Only
        // the first call after login reports enterServer; later calls just refresh the map.
        haveMessage = true;
        if(canenterserver){
        	doStatistic("enterServer");
        	canenterserver = false;
        }
        
    }
    
    /**
     * OPPO游戏大厅接口是否从游戏大厅启动
     */
    @Override
    public boolean _QdOPPOisFromGameCenter() {
    	Log.d(TAG, "_QdOPPOisFromGameCenter isFromGameCenter = " + isFromGameCenter);
    	return isFromGameCenter;
    }

    /**
     * 启动OPPO游戏大厅
     */
    @Override
    public void _QdOPPOLaunchGameCenter() {
		Log.d(TAG, "game call _QdOPPOLaunchGameCenter");
    	mContext.runOnUiThread(new Runnable() {
    		public void run() {
    			CommonSdkFactory.getSdk(mContext, callback).doCallFunc(4006, null, null, null);
    		}
    	});
    }
    
    
    /**
     * Hashes msg's bytes in the platform default charset and returns lowercase hex, padding
     * one-digit bytes with a leading 0. Byte 0x0A gives "0a", byte -1 gives 0xFF & -1 = 255, which
     * is "ff", and the 16 digest bytes give 32 characters. Returns an empty string if MD5 is
     * unavailable.
     */
    private static String Md5(String msg) { 
        try {  
            MessageDigest md5 = MessageDigest.getInstance("MD5");  
            md5.update(msg.getBytes());  
            byte[] digest = md5.digest();
            StringBuffer hexString = new StringBuffer();  
            for (int i = 0; i < digest.length; i++) 
            {  
                if (Integer.toHexString(0xFF & digest[i]).length() == 1) 
                {  
                    hexString.append("0").append(Integer.toHexString(0xFF & digest[i]));  
                } 
                else 
                {  
                    hexString.append(Integer.toHexString(0xFF & digest[i]));  
                }  
            }  
            return hexString.toString();  
        }  
        catch (NoSuchAlgorithmException e)
        {  
            e.printStackTrace();  
        }  
        return  "";
    } 
    
    /**
     * The single listener given to every doCallFunc call in this class. state picks the event, and
     * code, msg and bundle carry its details; the states that touch the UI post that work
     * themselves.
     */
    ICommonCallback callback = new ICommonCallback() {
		@Override
		public void commonCallFunc(int state, int code, String msg, Bundle bundle) {
			print("common Call Func ");
            switch (state) {
            	case 100:	// 初始化成功
            		print("sdk do init success");
            		break;
			case 101:	// 初始化失败
				print("sdk do init fail");
            	break;
			case 110:	// 登录成功
			case 115:
                print("sdk do login success");
                
                mLoginState = 1;
                
                // Keys are sorted so the concatenation order is fixed. Example: token="abc" and
                // uid="42" give signParams "abc42" and parList [token, abc, uid, 42]. Every bundle
                // value is cast to String.
                List<String> keyList = new ArrayList<String>();
                List<String> parList = new ArrayList<String>();
                Set<String> keys =  bundle.keySet();
                for(String k:keys) {
                	keyList.add(k);
                }
                Collections.sort(keyList);
                String signParams = "";
                for(int i = 0; i < keyList.size(); i++){
                	String key = keyList.get(i);
                	String par = (String) bundle.get(key);
                	print(key+" : "+par);
                	signParams = signParams + par;
                	parList.add(key);
                	parList.add(par);
                }
                
                print(signParams);
                // code为10时附加按键名排序后的参数值拼接的MD5签名
                if(code == 10) {
				    parList.add("sign");
				    parList.add(Md5(signParams));
                }
                
                // parlist alternates key and value, so even indices are keys; with code 10 its
                // last pair is "sign" and the MD5 of signParams.
                final String[] parlist = parList.toArray(new String[parList.size()]);
                for(int i = 0; i < parlist.length; i += 2){
                	print(parlist[i]+" :  "+parlist[i+1]);
                }
                // The login state goes first and the key/value array last; the three strings in
                // between are empty.
                PlatformHelper.loginResult(mLoginState, "", "", "", parlist);
                break;
			case 111:	// 登录失败
				print("sdk do login fail");
				
				break;
			case 113:	// 取消登录
				print("sdk do login cancel");
				
				break;
			case 120:	// 登出成功
				print("sdk do logout success");				
                // Clears the session so the next login starts fresh: enterServer is reported
                // again, and createRole waits for new user info.
                mLoginState = 0;
                userInfoMap = null;
                canenterserver = true;
                haveMessage = false;
                Logout();
				
				break;
			case 121:	// 登出失败
				print("sdk do logout fail");
				break;
			case 142:	// 退出游戏
				print("sdk do game exit");
				
				// Notifies the common SDK through _Qdexit before exit() ends the process.
				_Qdexit();
				exit();
				break;
			case 143:	// 取消退出游戏
				print("sdk do game exit cancel");
				
				break;
			case 144:	// 由游戏确认退出
				print("sdk do game exit confirm");
				
				// When exit_flag is set, the script's exit_game decides how to quit; otherwise a
				// confirm dialog is shown, and it needs the UI thread.
				mContext.runOnUiThread(new Runnable() {
		    		public void run() {
		    			if (PlatformInterfaceDelegation.exit_flag){
		              	   PlatformInterfaceManager.Instance().CallScriptFunc("exit_game","");
		                 }else{
		                     AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		   					 builder.setMessage("是否确认退出游戏");
		   					 builder.setTitle("提示");
		   					 builder.setPositiveButton("确认",
		   						new DialogInterface.OnClickListener() {
		   						   public void onClick(DialogInterface dialog,int which) {
		   							   dialog.dismiss();
		   							   Log.e("x3dgame","GameMain -- > QuitGame");
		   							   // On confirm, Unity is told to quit first, then _Qdexit
		   							   // runs, then the process ends without finishing the
		   							   // activity.
		   							   UnityPlayer.UnitySendMessage("GameMain","QuitGame","quit");
		        					   _Qdexit();
		   							   System.exit(0);
		   						 }
		   					  });
		   					 builder.setNegativeButton("取消",
		   							new  android.content.DialogInterface.OnClickListener() {
		                              public void onClick(DialogInterface dialog,int whichButton) {
		                            	  dialog.dismiss();
		                              }
		        					  });
		   					 builder.create().show();
		                 }
		    		}
				});				
				
				break;
            case 6000:	// SDK日志转发给游戏脚本
            	try {
            		String logmsg = "";
            		if (bundle != null) {
            			String ip = (String) bundle.get("ip");
            			String tag = (String) bundle.get("tag");
            			String step = (String) bundle.get("step");
            			String log = (String) bundle.get("log");
            			
            			logmsg = "(ip:" + ip + ")";
            			logmsg += "(tag:" + tag + ")";
            			logmsg += "(step:" + step + ")";
            			logmsg += "(log:" + log + ")";
            		}
            		
            		PlatformInterfaceManager.Instance().CallScriptFunc("LogBySDK",logmsg);
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            	
                break;
                
            case 5001:	// 防沉迷结果
            	
                if (bundle != null) {
            		Log.e("SELECTS", "game call Do_Retuen_Anti_Sign:" + bundle.toString());
					
            		// Each field is forwarded only when its key is present, so one bundle can
            		// trigger both script calls, one of them, or neither.
            		if (bundle.containsKey("user_type")) {
            			String user_type = bundle.getString("user_type");
            			PlatformInterfaceManager.Instance().CallScriptFunc("Anti", user_type);
                	}
            		
            		if (bundle.containsKey("gift_qualification")) {
            			String gift_qualification = bundle.getString("gift_qualification");
            			PlatformInterfaceManager.Instance().CallScriptFunc("Anti_gift", gift_qualification);
                	}
            	}
            	
                break;
                
            case 3222:	// 是否从游戏大厅启动，code非0表示是
            	
                // Any nonzero code counts as a game-center launch; for example, code 1 sets the
                // flag to true.
                if (code == 0) {
                	isFromGameCenter = false;
                }else {
			    	isFromGameCenter = true;
				}
				Log.d(TAG, "Do_Define_Visitor:" + (isFromGameCenter ? "YES":"NO"));
            	
                break;
                
            case 2001:	// 是否可选服
            	
                if (bundle != null) {
            		Log.e("SELECTS", "game call Do_Can_Select_Server:" + bundle.toString());
					
            		// canselect is forwarded as is; Bundle.getString returns null when the key is
            		// absent.
            		String canselect = bundle.getString("canselect");
            		PlatformInterfaceManager.Instance().CallScriptFunc("selectS_call", canselect);
            	}else {
            		Log.e("SELECTS", "game call Do_Can_Select_Server is null");
            	}
            	
            	break;
            case 4000:	// 支付提示
            	// Nothing follows the switch, so returning here has the same effect as break.
            	if (null == bundle) {
					return;
				}
            	
            	// A pay_msg key is required. type "1" goes to Eject_PayMsg, "2" goes to
            	// PayLimit_ToReal, and any other or missing type is ignored.
            	if (bundle.containsKey("pay_msg")) {
					String type = bundle.getString("type");
					String pay_msg = bundle.getString("pay_msg");
					
					if (type != null && type.equals("1")) {
						PlatformInterfaceManager.Instance().CallScriptFunc("Eject_PayMsg", pay_msg);
					}else if (type != null && type.equals("2")) {
						PlatformInterfaceManager.Instance().CallScriptFunc("PayLimit_ToReal", pay_msg);
					}
				}
            	
            	break;
			default:
				break;
            }
        }
    };
    
    
}
