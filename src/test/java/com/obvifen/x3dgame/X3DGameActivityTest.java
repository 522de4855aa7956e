/*
 * Tests X3DGameActivity's functions called by name through CallPlatformFunc and its direct
 * helpers: brightness, illegal-app detection, clipboard, voice permission, package name and file
 * checks. window() reads the brightness from the window's layout attributes, where a system level
 * of 0-255 shows as level/255. setUp builds the activity, clears the script messages and keeps the
 * ContentResolver used for system settings.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;

import com.obvifen.x3dgame.lib.qdKeyBoardHelper;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class X3DGameActivityTest {
    private X3DGameActivity game;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        UnityPlayer.messages.clear();
        resolver = game.getContentResolver();
    }

    private float window() {
        return game.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void platformFunctionsByName() {
        assertEquals("0.0", game.CallPlatformFunc("GetNotchLength", "", ""));
        assertEquals("1.0", game.CallPlatformFunc("GetVersion", "", ""));
        assertEquals("true", game.CallPlatformFunc("select_bind", "", ""));
        assertEquals("true", game.CallPlatformFunc("is_alvelia", "", ""));
        assertEquals("true", game.CallPlatformFunc("is_Anti", "", ""));
        // An unknown name gives null.
        assertNull(game.CallPlatformFunc("NoSuchFunc", "", ""));

        Settings.Secure.putString(resolver, "default_input_method", "com.example.ime/.Ime");
        // Only the package part of the default input method, before the '/', is returned.
        assertEquals("com.example.ime", game.CallPlatformFunc("GetInputMethod", "", ""));
        assertEquals("yes", game.CallPlatformFunc("SetInputMethod", "com.example.ime#com.b", ""));
        // The list is stored exactly as given, '#' separators included.
        assertEquals("com.example.ime#com.b", qdKeyBoardHelper.getInstance().inputmethod_list);
    }

    @Test
    public void dimAndResetFollowTheSystemBrightness() {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        // Dimming gives a fifth of the system level: 200 becomes 40. ResetLight then brings back
        // the system level of 200.
        game.CallPlatformFunc("SetLight", "", "");
        assertEquals(40 / 255f, window(), 1e-4);
        game.CallPlatformFunc("ResetLight", "", "");
        assertEquals(200 / 255f, window(), 1e-4);

        // A remembered level under the low threshold comes back as the default level.
        assertEquals("yes", game.CallPlatformFunc("SetDefaultLigt", "{\"lowl\":50,\"defaultl\":180}", ""));
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 40);
        game.SetLight(0);
        assertEquals(8 / 255f, window(), 1e-4);
        game.ResetLight();
        assertEquals(180 / 255f, window(), 1e-4);

        // Bad JSON keeps the pair; levels 0 and 1 leave the window as it was.
        game.CallPlatformFunc("SetDefaultLigt", "{", "");
        // After the malformed JSON, the 50/180 pair still holds, and level 1 leaves the window at
        // 180.
        game.setBrightnesss(1);
        assertEquals(180 / 255f, window(), 1e-4);
    }

    @Test
    public void savedBrightnessReachesTheWindowInManualMode() {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Switches the system brightness mode to manual. After that, a saved level of 128 reaches
        // the window once the main looper runs; once the mode is back on automatic, saving 60
        // leaves the window at 128.
        game.setScrennManualMode();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        X3DGameActivity.saveBrightness(resolver, 128);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(128 / 255f, window(), 1e-4);

        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        X3DGameActivity.saveBrightness(resolver, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(128 / 255f, window(), 1e-4);
    }

    @Test
    public void illegalAppIsReportedAndBlocks() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // The ":remote" suffix does not stop the process from matching com.cheat.tool in the list.
        process.processName = "com.cheat.tool:remote";
        shadowOf((ActivityManager) game.getSystemService(ActivityManager.class)).setProcesses(List.of(process));

        // The call returns null, sends one CatchIllegalApp message naming the matched package, and
        // shows a non-cancelable dialog.
        assertNull(game.CallPlatformFunc("CheckIllegalApp", "com.other#com.cheat.tool", ""));
        assertEquals(1, UnityPlayer.messages.size());
        assertEquals("{\"callback\":\"CatchIllegalApp\",\"data\":\"com.cheat.tool\"}", UnityPlayer.messages.get(0)[2]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(game.getString(R.string.illegal_app_message), shadowOf(dialog).getMessage().toString());

        // A package with no running process is not reported.
        assertFalse(game.isRunningIllegalApp("com.clean"));
    }

    @Test
    public void clipboardCopyAndRead() {
        // An empty clipboard gives null.
        assertNull(game.getTextFormClipBoard());
        game.copyToClipBoard("gift-code");
        assertEquals("gift-code", game.getTextFormClipBoard());
    }

    @Test
    public void voicePermissionIsAskedOnlyWhenMissing() {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission granted no request is made; once it is denied, VoiceSetPath asks for
        // it with request code 2222.
        game.VoiceSetPath("");
        assertNull(shadowOf(game).getLastRequestedPermission());

        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        game.VoiceSetPath("");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(2222, shadowOf(game).getLastRequestedPermission().requestCode);
    }

    @Test
    public void packageAndFileFigures() throws Exception {
        assertEquals("com.obvifen.x3dgame", game.getPkgName());
        assertFalse(game.isApkDebugable(game));
        File file = File.createTempFile("game", ".dat");
        // IsFileExist follows the file: true while it exists and false after it is deleted.
        assertTrue(game.IsFileExist(file.getPath()));
        assertTrue(file.delete());
        assertFalse(game.IsFileExist(file.getPath()));
    }
}
