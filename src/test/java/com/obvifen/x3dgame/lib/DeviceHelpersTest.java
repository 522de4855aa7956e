/*
 * Robolectric tests that drive the game's host activity through its platform calls and check each
 * answer against values planted in shadowed system services. setUp builds a fresh activity for
 * every test and empties UnityPlayer.messages, the static list where each UnitySendMessage call
 * lands as gameObject, method and message. The network request test reads that list back through
 * nextScriptCall. Other tests plant shadow state first, such as network info, Build fields,
 * memory, storage stats, display metrics, broadcasts, locations and media sources, and only then
 * call the activity. Where work is queued on the main looper, they idle it before checking, and
 * static helper state is read by reflection or reset.
 */
package com.obvifen.x3dgame.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Insets;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;

import com.obvifen.x3dgame.X3DGameActivity;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
    private X3DGameActivity activity;
    private Application app;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // window and decor view exist for the inset and dialog tests.
        activity = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        app = activity.getApplication();
        // The list is static and outlives each test, so clearing it keeps nextScriptCall from
        // reading an earlier test's message.
        UnityPlayer.messages.clear();
    }

    /**
     * Plants the active network and asks GetNetWorkType; a negative type plants null, meaning no
     * active network. For example, net(TYPE_MOBILE, NETWORK_TYPE_LTE) plants a connected mobile
     * LTE network, and the test expects "4g".
     */
    private String net(int type, int subtype) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        return activity.CallPlatformFunc("GetNetWorkType", null, null);
    }

    @Test
    public void networkTypeFollowsActiveNetwork() {
        // The mobile subtype picks the generation: EDGE is expected as "2g", UMTS as "3g" and LTE
        // as "4g". With no active network the answer is "none" and isInternetConnected turns
        // false.
        assertEquals("wifi", net(ConnectivityManager.TYPE_WIFI, 0));
        assertTrue(activity.isWifiConnected() && activity.isInternetConnected());
        assertEquals("2g", net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertTrue(activity.is2GConnected() && !activity.isWifiConnected());
        assertEquals("3g", net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS));
        assertTrue(activity.is3GConnected());
        assertEquals("4g", net(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertTrue(activity.is4GConnected());
        assertEquals("none", net(-1, 0));
        assertFalse(activity.isInternetConnected());
    }

    @Test
    public void deviceFiguresComeFromSystem() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X1");
        ShadowBuild.setVersionRelease("14");
        // Build.VERSION.SDK_INT is a static final field with no shadow setter, so it is written by
        // reflection; getSdkVersion must return it as the string "34".
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 34);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("01:23:45:67:89:ab");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        // getOsType is expected to return the secure ANDROID_ID, and getDeviceModel the
        // manufacturer and model joined by one space.
        assertEquals("a1b2c3d4", activity.getOsType());
        assertEquals("Acme X1", activity.getDeviceModel());
        assertEquals("34", activity.getSdkVersion());
        assertEquals("14", activity.getAndroidVersion());
        assertEquals("01:23:45:67:89:ab", activity.getMacAddress());
        // The machine's own kernel files and interfaces: what is missing is unknown, not an error.
        assertTrue(activity.getNumberOfCPUCores() >= 1);
        int khz = activity.getCPUMaxFreqKHz();
        // -1 marks a frequency that could not be read; any value that was read must be positive.
        assertTrue(khz == -1 || khz > 0);
        String ip = activity.getLocalIpAddress();
        // The address comes from the test machine's interfaces, so null is accepted, but a
        // loopback 127.x address must not be reported; the message argument shows the value on
        // failure.
        assertTrue(ip, ip == null || !ip.startsWith("127."));
    }

    @Test
    public void memoryAndStorageComeFromSystem() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        File sd = new File(app.getCacheDir(), "sd");
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        // registerStats takes block count 100, free blocks 50 and available blocks 25; the
        // expected available size uses only the 25 available blocks times the shadow's fixed
        // BLOCK_SIZE.
        ShadowStatFs.registerStats(sd, 100, 50, 25);
        // checkSDCardUsable must follow the storage state: true while mounted, false after it
        // switches to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(123456789L, activity.getVailMemory());
        assertEquals(sd.getAbsolutePath(), activity.getSdcardRootPath());
        assertEquals(25L * ShadowStatFs.BLOCK_SIZE, activity.getSDCardAvailaleSize());
        assertTrue(activity.checkSDCardUsable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(activity.checkSDCardUsable());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenFiguresComeFromDisplay() {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRealWidth(1080);
        display.setRealHeight(2400);
        display.setXdpi(400);
        display.setYdpi(400);
        display.setDensityDpi(480);
        assertEquals(1080f, activity.getScreenWidth(), 0);
        assertEquals(2400f, activity.getScreenHeight(), 0);
        assertEquals(720f, activity.getScreenMetricsWidth(), 0);
        assertEquals(1280f, activity.getScreenMetricsHeight(), 0);
        // Diagonal in inches: sqrt(1080² + 2400²) ≈ 2631.8 pixels, divided by 400 dpi ≈ 6.58,
        // checked to within 0.01.
        assertEquals(6.58f, activity.getScreenInches(), 0.01f);
        assertEquals(480, activity.getDPI());
    }

    @Test
    public void notchTopInsetIsReported() {
        // The window is expected to request layout into the short-edge cutout area.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        View decor = activity.getWindow().getDecorView();
        String before = activity.CallPlatformFunc("GetNotchLength", null, null);
        // Insets without a cutout must leave the reported length unchanged, whatever it was
        // before.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertEquals(before, activity.CallPlatformFunc("GetNotchLength", null, null));
        // A cutout with a top inset of 88 pixels must be reported as the float string "88.0".
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 88, 0, 0), null, null, null, null)).build());
        assertEquals("88.0", activity.CallPlatformFunc("GetNotchLength", null, null));
        // The notch length lives in a static field that outlives this activity, so it is reset to
        // zero to keep later tests independent.
        ReflectionHelpers.setStaticField(X3DGameActivity.class, "sNotchLengthFloat", 0f);
    }

    @Test
    public void assetsAreReadAndExported() throws Exception {
        String game = "data/game.txt";
        // readBytesFromAssets must return null for a missing asset rather than throw.
        byte[] asset = activity.readBytesFromAssets(game);
        assertEquals("x3dgame asset\n", new String(asset));
        assertNull(activity.readBytesFromAssets("data/none.txt"));
        Path out = new File(activity.getExternalFilesDir(null), game).toPath();
        // The target is the external files dir plus the asset path. With overwrite false an
        // existing file is kept ("old" survives) yet the call still returns true; overwrite true
        // replaces it; a missing asset returns false.
        assertTrue(activity.exportResourceFile(game, false));
        assertArrayEquals(asset, Files.readAllBytes(out));
        Files.write(out, "old".getBytes());
        assertTrue(activity.exportResourceFile(game, false));
        assertEquals("old", new String(Files.readAllBytes(out)));
        assertTrue(activity.exportResourceFile(game, true));
        assertArrayEquals(asset, Files.readAllBytes(out));
        assertFalse(activity.exportResourceFile("data/none.txt", true));
        File other = new File(app.getFilesDir(), "copy/game.txt");
        // The test does not create the "copy" parent directory itself before exporting to this
        // path.
        assertTrue(activity.exportResourceFile2OtherPath(game, other.getPath(), false));
        assertArrayEquals(asset, Files.readAllBytes(other.toPath()));
        // Directory export must copy nested assets too, shown by data/maps/level.txt appearing
        // under the external files dir.
        assertTrue(activity.exportResourceDirectory("data", false));
        assertTrue(new File(activity.getExternalFilesDir(null), "data/maps/level.txt").isFile());
    }

    @Test
    public void batteryBroadcastGivesPercent() {
        // Level 30 on a scale of 60 must give 30 * 100 / 60 = 50 percent once the idled looper
        // delivers the broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60));
        shadowOf(getMainLooper()).idle();
        assertEquals(50, activity.GetBatteryLevel());
    }

    /**
     * Polls up to 200 times at 25 ms, about five seconds, because the answer may be sent after
     * DoGetRequest returns. If nothing arrives, remove(0) throws and the test fails. The third
     * element is the message text, parsed as JSON.
     */
    private JSONObject nextScriptCall() throws Exception {
        for (int i = 0; i < 200 && UnityPlayer.messages.isEmpty(); i++) {
            Thread.sleep(25);
        }
        return new JSONObject(UnityPlayer.messages.remove(0)[2]);
    }

    @Test
    public void getRequestBringsBodyOrFailureToScripts() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress; the handler
        // answers 200 with the five-byte body hello.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        server.start();
        activity.DoGetRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/news");
        JSONObject answer = nextScriptCall();
        // The server is stopped only after the answer was read, so the request is served first.
        server.stop(0);
        assertEquals("DoGetRequest", answer.getString("callback"));
        assertEquals("hello", answer.getString("data"));
        // Binding and then closing a socket yields a port with nothing listening, so the second
        // request is refused and must produce the DoGetRequestFailed callback.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        activity.DoGetRequest("http://127.0.0.1:" + closed.getLocalPort() + "/news");
        assertEquals("DoGetRequestFailed", nextScriptCall().getString("callback"));
    }

    /**
     * Feeds one GPS fix to the shadow location manager, then idles the main looper so listeners
     * registered there receive it.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void locationFixReachesScriptsUntilStopped() {
        // Clearing the flag first proves that the fix, not earlier state, sets it.
        activity.setPendingUpdate(false);
        activity.startUpdatingLocation();
        fix(48.8566, 2.3522);
        assertTrue(activity.isPendingUpdate());
        assertEquals(48.8566, activity.getLatitude(), 1e-9);
        assertEquals(2.3522, activity.getLongitude(), 1e-9);
        activity.stopUpdatingLocation();
        // After stopUpdatingLocation the London fix must not reach the activity, so latitude stays
        // at the Paris value.
        fix(51.5074, -0.1278);
        assertEquals(48.8566, activity.getLatitude(), 1e-9);
    }

    @Test
    public void parisToLondonIsAbout344Km() {
        // The distance is in meters: about 344 km is expected, within 1000 m.
        assertEquals(344000, activity.calcGPSDistance(48.8566f, 2.3522f, 51.5074f, -0.1278f), 1000);
    }

    @Test
    public void recordingStartsAndStops() {
        String path = new File(app.getFilesDir(), "voice.amr").getPath();
        activity.startRecord(path);
        // The recorder is held in SoundRecorderHelper's static field and read by reflection;
        // stopRecord must leave it released.
        MediaRecorder recorder = ReflectionHelpers.getStaticField(SoundRecorderHelper.class, "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(path, shadowOf(recorder).getOutputPath());
        activity.stopRecord();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    /**
     * Reads the current player from SoundRecorderHelper's static field.
     */
    private MediaPlayer player() {
        return ReflectionHelpers.getStaticField(SoundRecorderHelper.class, "player");
    }

    @Test
    public void secondPlayReplacesFirstOnlyWithOverwrite() {
        for (String file : new String[]{"a.amr", "b.amr"}) {
            // Each source is registered with a 5000 ms duration and no preparation delay, so the
            // shadow player can prepare and play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        // The second argument is a string flag. "0" and "false" keep the current player, so b.amr
        // is ignored while a.amr keeps playing. "1" ends the first player and plays b.amr on a new
        // one.
        activity.playRecord("a.amr", "0");
        MediaPlayer first = player();
        activity.playRecord("b.amr", "false");
        assertSame(first, player());
        assertTrue(first.isPlaying());
        activity.playRecord("b.amr", "1");
        MediaPlayer second = player();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(DataSource.toDataSource("b.amr"), shadowOf(second).getDataSource());
        assertTrue(second.isPlaying());
        // endRecord must end whichever player is current.
        activity.endRecord();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void openBowserShowsPageAndBackWalksHistory() {
        activity.OpenBowser("https://example.com/notice");
        shadowOf(getMainLooper()).idle();
        // The started intent is used to build the WebViewHelper page, whose WebView is the first
        // child of the content view.
        Intent intent = shadowOf(app).getNextStartedActivity();
        WebViewHelper page = Robolectric.buildActivity(WebViewHelper.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/notice", shadowOf(web).getLastLoadedUrl());
        // Back with history must call goBack once and keep the page open; without history it must
        // finish.
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void progressAndUpdateDialogsShowAndClose() {
        activity.showProgress("Loading");
        shadowOf(getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading", shadowOf(progress).getMessage());
        assertTrue(progress.isShowing());
        activity.closeProgress();
        shadowOf(getMainLooper()).idle();
        assertFalse(progress.isShowing());
        // Negative is clicked first, then positive; both must dismiss the dialog.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            activity.popUpdateAlertView("New", "Update?", "OK", "Later", "https://example.com/app");
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("New", shadowOf(update).getTitle());
            update.getButton(button).performClick();
            shadowOf(getMainLooper()).idle();
            assertFalse(update.isShowing());
        }
        // Exactly one activity may start: a VIEW of the update link. The following null shows the
        // negative button started nothing.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/app", view.getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
