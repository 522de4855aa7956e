/*
 * Drives the PlatformSdk bridge through X3DGameActivity and checks both directions. Calls the game
 * makes are read from sdk.calls as a function id with a parameter map. Answers fed in through
 * sdk.callback.commonCallFunc come back as CallScriptFunc messages in UnityPlayer.messages. Both
 * lists are cleared before the activity is built, so the init call and the lifecycle calls are
 * seen. ids gives the recorded ids in order, last gives the newest parameters for an id, and
 * script gives the data of the first message for a callback name.
 */
package com.obvifen.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.obvifen.commonsdk.CommonSdk;
import com.obvifen.commonsdk.CommonSdkFactory;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.x3dgame.X3DGameActivity;
import com.obvifen.x3dgame.lib.PlatformInterfaceDelegation;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlatformSdkTest {
    private CommonSdk sdk;
    private ActivityController<X3DGameActivity> controller;
    private X3DGameActivity game;

    @Before
    public void setUp() {
        // Clearing here, before buildActivity, keeps earlier tests' calls and messages out of this
        // test.
        sdk = CommonSdkFactory.getSdk(null, null);
        sdk.calls.clear();
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(X3DGameActivity.class).setup();
        game = controller.get();
    }

    @After
    public void tearDown() {
        // exit_flag is static, so a test that sets it would otherwise change the exit path for the
        // tests after it.
        PlatformInterfaceDelegation.exit_flag = false;
    }

    private List<Integer> ids() {
        List<Integer> ids = new ArrayList<Integer>();
        for (CommonSdk.Call call : sdk.calls) {
            ids.add(call.funcId);
        }
        return ids;
    }

    /**
     * Scans the whole list and keeps the last match, so the newest call with that id wins; it
     * returns null when there is none.
     */
    private Map<String, Object> last(int funcId) {
        Map<String, Object> params = null;
        for (CommonSdk.Call call : sdk.calls) {
            if (call.funcId == funcId) {
                params = call.params;
            }
        }
        return params;
    }

    private String script(String callback) throws Exception {
        for (String[] m : UnityPlayer.messages) {
            JSONObject obj = m[1].equals("CallScriptFunc") ? new JSONObject(m[2]) : null;
            if (obj != null && obj.getString("callback").equals(callback)) {
                return obj.optString("data");
            }
        }
        return null;
    }

    /**
     * The message text is always empty here; state picks the kind of answer, and code and bundle
     * carry its result.
     */
    private void answer(int state, int code, Bundle bundle) {
        sdk.callback.commonCallFunc(state, code, "", bundle);
    }

    @Test
    public void startInitsSdkAndLifecycleReachesGameMainAndSdk() {
        // appid and appkey are the values sent with the init call, id 1, made during setup.
        assertEquals("100158", last(1).get("appid"));
        assertEquals("7c1e9a52d04b", last(1).get("appkey"));
        controller.pause().stop().restart().destroy();
        // Read against the lifecycle: init 1 and 4004 come first, 1005 appears twice to match the
        // two starts, and destroy ends the list with 1002.
        assertEquals(List.of(1, 4004, 1005, 1000, 1001, 1006, 1007, 1005, 1002), ids());
        List<String> sent = new ArrayList<String>();
        for (String[] m : UnityPlayer.messages) {
            sent.add(m[1]);
        }
        // GameMain gets no message for create or destroy, and restart is followed by a second
        // OnStart.
        assertEquals(List.of("OnStart", "OnResume", "OnPause", "OnStop", "OnRestart", "OnStart"), sent);

        // OPEN_SDK_ALVELIA returns "" and records id 1100, and GetPlatformId answers with the
        // appid sent at init.
        assertEquals("", game.CallPlatformFunc("OPEN_SDK_ALVELIA", "", ""));
        assertEquals(Integer.valueOf(1100), ids().get(ids().size() - 1));
        assertEquals("100158", game.CallPlatformFunc("GetPlatformId", "", ""));
    }

    @Test
    public void loginAnswerCarriesPairsAndSign() throws Exception {
        game.OpenLogin();
        game.OpenYYBLogin(1);
        // Both login entry points record id 18.
        assertEquals(List.of(18, 18), ids().subList(ids().size() - 2, ids().size()));
        Bundle bundle = new Bundle();
        bundle.putString("uid", "42");
        bundle.putString("token", "ab");
        // State 110 with code 10 sends the bundle's pairs plus a sign to the "login" callback; the
        // sign is compared with a fixed expected value.
        answer(110, 10, bundle);
        JSONObject login = new JSONObject(script("login"));
        assertEquals("42", login.getString("uid"));
        assertEquals("ab", login.getString("token"));
        assertEquals("2b0233cb2e87a91a1b4dd8e22f47defd", login.getString("sign"));

        UnityPlayer.messages.clear();
        // State 115 also reaches "login", but without a sign.
        answer(115, 0, bundle);
        assertFalse(new JSONObject(script("login")).has("sign"));
    }

    @Test
    public void logoutAndItsAnswer() throws Exception {
        game.Logout("player");
        // Logout records id 10 with the username, and answer state 120 gives the "logout" callback
        // empty data.
        assertEquals("player", last(10).get("username"));
        answer(120, 0, null);
        assertEquals("", script("logout"));
    }

    @Test
    public void userInfoReportsEnterServerOncePerSessionThenStatistics() {
        game.setUserInfo(1, 7, 99, "u1", "name", "S7", "role", 3, "");
        game.setUserInfo(1, 7, 99, "u1", "name", "S7", "role", 4, "");
        // The two calls differ only in level, yet only one enter-server report (2101) is made, and
        // it carries the server id 7 as sid.
        assertEquals(1, ids().stream().filter(id -> id == 2101).count());
        assertEquals("7", last(2101).get("sid"));
        game.SendStatistic(1, "1");
        game.SendStatistic(1, "15");
        assertTrue(ids().contains(2001));
        assertEquals("15", last(2002).get("roleLevel"));

        // The logout answer ends the session. After it, the level-1 statistic records nothing and
        // setUserInfo reports 2101 again, even with an empty server name.
        answer(120, 0, null);
        sdk.calls.clear();
        game.SendStatistic(1, "1");
        game.setUserInfo(1, 7, 99, "u1", "name", "", "role", 3, "");
        assertEquals(List.of(2101), ids());
    }

    @Test
    public void otherStatisticsReachTheSdk() {
        game.SendStatistic(41, "");
        game.SendStatistic(42, "");
        game.SendStatistic(49, "");
        game.SendStatistic(12, "1700000000");
        assertEquals(List.of(4002, 4003, 4001), ids().subList(ids().size() - 3, ids().size()));
    }

    @Test
    public void payUserPanelAndChannel() {
        // Pay call 7: description joins the amount 60 and the item "Gold" into "60Gold", rid is
        // the 6th argument (33), and the float 10f is sent as "10.0".
        game.OpenPay(1, 60, 6, 11, 22, 33, "u1", "name", "S1", "Gold", 10f, "role", "x", "e1", "e2", "e3");
        Map<String, Object> pay = last(7);
        assertEquals("60Gold", pay.get("description"));
        assertEquals("33", pay.get("rid"));
        assertEquals("10.0", pay.get("exchange"));
        game.OpenUserPanel();
        assertEquals(Integer.valueOf(9), ids().get(ids().size() - 1));

        // The ditch id is trimmed when read back, and GetDitchId and GetChanelId return the same
        // value. It is set back to "1001" so later tests see that value again.
        QdPlatInfo.getInstance().setDitchId(" 2002 ");
        assertEquals("2002", game.getChannelId());
        assertEquals("2002", game.CallPlatformFunc("GetDitchId", "", ""));
        assertEquals("2002", game.CallPlatformFunc("GetChanelId", "", ""));
        QdPlatInfo.getInstance().setDitchId("1001");
    }

    @Test
    public void backKeyAsksSdkToQuitAndConfirmFollows() throws Exception {
        // The back key is consumed and records id 17. Running that call's Runnable sends QuitGame
        // to the scripts.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Integer.valueOf(17), ids().get(ids().size() - 1));
        sdk.calls.get(sdk.calls.size() - 1).run.run();
        assertEquals("QuitGame", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[1]);

        // State 144 shows the confirm dialog while exit_flag is false; once exit_flag is true, the
        // same answer goes to the "exit_game" callback instead.
        answer(144, 0, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("是否确认退出游戏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        PlatformInterfaceDelegation.exit_flag = true;
        answer(144, 0, null);
        assertEquals("", script("exit_game"));
    }

    @Test
    public void sdkAnswersReachTheScripts() throws Exception {
        Bundle log = new Bundle();
        log.putString("ip", "1.2.3.4");
        log.putString("step", "2");
        answer(6000, 0, log);
        // State 6000 formats ip, tag, step and log into one string, and keys missing from the
        // bundle print as "null".
        assertEquals("(ip:1.2.3.4)(tag:null)(step:2)(log:null)", script("LogBySDK"));

        Bundle anti = new Bundle();
        anti.putString("user_type", "adult");
        answer(5001, 0, anti);
        // State 5001 passes user_type to "Anti" and sends nothing to "Anti_gift".
        assertEquals("adult", script("Anti"));
        assertEquals(null, script("Anti_gift"));

        Bundle select = new Bundle();
        select.putString("canselect", "1");
        answer(2001, 0, select);
        assertEquals("1", script("selectS_call"));

        Bundle pay = new Bundle();
        pay.putString("pay_msg", "limit");
        pay.putString("type", "3");
        // State 4000 reaches "PayLimit_ToReal" only when type is "2"; with type "3" nothing is
        // sent there.
        answer(4000, 0, pay);
        assertEquals(null, script("PayLimit_ToReal"));
        pay.putString("type", "2");
        answer(4000, 0, pay);
        assertEquals("limit", script("PayLimit_ToReal"));
    }

    @Test
    public void resultsAndIntentsGoToTheSdk() {
        game.startActivityForResult(new Intent("other"), 5);
        shadowOf(game).receiveResult(new Intent("other"), Activity.RESULT_OK, new Intent());
        Intent intent = new Intent("push");
        controller.newIntent(intent);
        // The new intent reaches the SDK as the same object under id 1008, and the activity result
        // reaches it under id 1003 with its result code.
        assertEquals(intent, last(1008).get("intent"));
        assertEquals(Activity.RESULT_OK, last(1003).get("resultCode"));
    }

    @Test
    public void otherPublicCalls() {
        // A second PlatformSdk is built on the same activity. The calls are cleared after
        // construction, so only the five calls below are listed.
        PlatformSdk platform = new PlatformSdk(game);
        sdk.calls.clear();
        platform._Qdlogin("u", "p", "s", null);
        assertEquals(0, platform._QdgetLoginState("u"));
        platform._QdQQVPlus();
        platform._QdCheckPush();
        platform._QdOPPOLaunchGameCenter();
        assertEquals(List.of(2, 12, 170, 4005, 4006), ids());
        assertEquals("u", last(12).get("username"));

        // Answer state 3222 sets what _QdOPPOisFromGameCenter reports: code 1 gives true and 0
        // gives false.
        answer(3222, 1, null);
        assertTrue(platform._QdOPPOisFromGameCenter());
        answer(3222, 0, null);
        assertFalse(platform._QdOPPOisFromGameCenter());
    }

    /**
     * Runs the step and drains the main looper. A System.exit on the way surfaces as the
     * SecurityException from the test's SecurityManager, and its message must show status 0;
     * reaching fail means no exit happened.
     */
    private void untilExit(Runnable run) {
        try {
            run.run();
            shadowOf(Looper.getMainLooper()).idle();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
    }

    @Test
    public void exitsGoAsFarAsSystemExit() {
        // Turns every System.exit into an exception and allows all other permission checks; the
        // finally block removes this manager again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // State 143 is answered first. State 142 then records id 11, finishes the activity and
            // exits with status 0.
            answer(143, 0, null);
            untilExit(() -> answer(142, 0, null));
            assertEquals(Integer.valueOf(11), ids().get(ids().size() - 1));
            assertTrue(game.isFinishing());

            answer(144, 0, null);
            // Pressing the positive button of the state-144 dialog sends QuitGame and exits.
            untilExit(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
            assertEquals("QuitGame", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[1]);

            // RebootApplication starts X3DGameActivity again before exiting.
            untilExit(game::RebootApplication);
            assertEquals(X3DGameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
