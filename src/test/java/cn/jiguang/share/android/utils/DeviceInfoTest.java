/*
 * Checks DeviceInfo under Robolectric. setUp gives the test package a signature and then calls
 * init on the DeviceInfo instance with the application. The tests read the package name and screen
 * size back through both the JSON and the map form, then probe the storage path, permission,
 * storage state, IMEI and character-filter helpers.
 */
package cn.jiguang.share.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Environment;
import android.util.DisplayMetrics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private Application app;
    private DeviceInfo info;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // An installed app is signed; Robolectric's package has no signature until it is given one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a1b")};
        // init is called in setUp, so each test reads from the application that Robolectric
        // created for that test.
        info = DeviceInfo.getInstance();
        info.init(app);
    }

    @Test
    public void jsonAndMapHoldPackageAndScreen() throws Exception {
        // The expected sizes come from the same resources' display metrics, so the checks hold for
        // whatever screen Robolectric sets up.
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        assertEquals("com.obvifen.x3dgame", info.toJson().getString("pkgName"));
        assertEquals(dm.widthPixels, info.toJson().getInt("width"));
        assertEquals("com.obvifen.x3dgame", info.toMap().get("pkgName"));
        assertEquals(String.valueOf(dm.heightPixels), info.toMap().get("height"));
    }

    @Test
    public void sdcardPermissionImeiAndFilterGoThroughTheHiddenTable() {
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), info.getSdcardPath());
        // The string table ships blank, so the permission, state and imei lookups find nothing.
        assertFalse(info.checkPermission(android.Manifest.permission.INTERNET));
        assertFalse(info.getSdcardState());
        assertEquals("", DeviceInfo.getImei(app));
        // A null input comes back as an empty string, not null, and '#' is left in place.
        assertEquals("", DeviceInfo.filterSpecialCharacter(null));
        assertEquals("a#b", DeviceInfo.filterSpecialCharacter("a#b"));
    }
}
