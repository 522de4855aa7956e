package cn.jiguang.share.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void sdcardPermissionImeiAndFilterGoThroughTheHiddenTable() {
        // An installed app is signed; Robolectric's package has no signature until it is given one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.obvifen.x3dgame").signatures = new Signature[]{new Signature("0a1b")};
        DeviceInfo info = DeviceInfo.getInstance();
        info.init(RuntimeEnvironment.getApplication());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), info.getSdcardPath());
        // The string table ships blank, so the permission, state and imei lookups find nothing.
        assertFalse(info.checkPermission(android.Manifest.permission.INTERNET));
        assertFalse(info.getSdcardState());
        assertEquals("", DeviceInfo.getImei(RuntimeEnvironment.getApplication()));
        assertEquals("", DeviceInfo.filterSpecialCharacter(null));
        assertEquals("a#b", DeviceInfo.filterSpecialCharacter("a#b"));
    }
}
