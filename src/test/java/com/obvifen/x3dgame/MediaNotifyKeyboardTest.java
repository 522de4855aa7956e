/*
 * Covers the game activity's photo, local notification and soft keyboard features under
 * Robolectric. setUp registers PushService's binder for its component, builds the activity and
 * clears the script messages. The photo flows end in a TakePhoto callback whose data is either a
 * file path or "cancel", read by lastScriptData. A result file is accepted when it decodes at
 * width 40, the width of the pictures made here. Notifications are checked through the shadow
 * alarm and notification managers, and the keyboard through the latest dialog.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.obvifen.x3dgame.lib.*;
import com.unity3d.player.UnityPlayer;
import java.io.*;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MediaNotifyKeyboardTest {
    private Application app;
    private X3DGameActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With the binder registered for PushService's component, a bindService to that service
        // from the activity connects to this binder.
        IBinder binder = Robolectric.setupService(PushService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class), binder);
        activity = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    private String lastScriptData() throws Exception {
        // Only the newest message is parsed, and it must be a TakePhoto callback.
        JSONObject o = new JSONObject(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]);
        assertEquals("TakePhoto", o.getString("callback"));
        return o.getString("data");
    }

    private static Bitmap picture(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    private File jpeg(Bitmap b) throws IOException {
        File f = File.createTempFile("pic", ".jpg");
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    private void assertPhotoFile(String path) {
        assertEquals(40, BitmapFactory.decodeFile(path).getWidth());
    }

    @Test
    public void pickedOrPhotographedPictureReachesScriptsAsFile() throws Exception {
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content URI is backed by a real 40x30 JPEG, so the picked picture can be read and
        // copied.
        shadowOf(app.getContentResolver()).registerInputStream(uri,
                new FileInputStream(jpeg(picture(40, 30))));
        activity.openPhotoLibrary();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertPhotoFile(lastScriptData());

        activity.openCamera(); // not yet allowed: the permission is asked for, the camera waits
        assertEquals(111, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        activity.openCamera();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, shot.requestCode);
        new File(lastScriptData()).delete(); // the camera's photo must write it anew
        // The camera result carries the bitmap in the "data" extra.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(40, 30)));
        assertPhotoFile(lastScriptData());

        // A cancelled result sends "cancel" in place of a path.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", lastScriptData());
    }

    @Test
    public void takePhotoGoesThroughImagePicker() throws Exception {
        // "1" makes ImagePicker open the camera and "0" the library. The picker is built from the
        // intent the activity started.
        activity.TakePhoto("1");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ImagePicker.class.getName(), started.getComponent().getClassName());
        ImagePicker picker = Robolectric.buildActivity(ImagePicker.class, started).setup().get();
        ShadowActivity.IntentForResult shot = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(1001, shot.requestCode);
        shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(40, 30)));
        assertPhotoFile(lastScriptData());
        // The picker finishes once it has passed on the photo.
        assertTrue(picker.isFinishing());

        activity.TakePhoto("0");
        picker = Robolectric.buildActivity(ImagePicker.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(1002, pick.requestCode);
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", lastScriptData());
    }

    @Test
    public void resizeFitsBoxKeepingAspectUnderMaxSize() throws Exception {
        // Noise: at full quality the 500x250 JPEG is about 200 kB, so quality must come down.
        Bitmap noise = picture(2000, 1000);
        // Random pixels with alpha forced opaque by OR-ing 0xff000000; the fixed seed makes the
        // picture the same on every run.
        int[] px = new int[2000 * 1000];
        java.util.Random r = new java.util.Random(1);
        for (int i = 0; i < px.length; i++) px[i] = r.nextInt() | 0xff000000;
        noise.setPixels(px, 0, 2000, 0, 0, 2000, 1000);
        String src = jpeg(noise).getPath();
        File dst = File.createTempFile("small", ".jpg");
        assertTrue(activity.resizeJpegImage(src, dst.getPath(), 40000, 500, 500));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dst.getPath(), o);
        assertEquals(500, o.outWidth);
        assertEquals(250, o.outHeight);
        assertTrue(dst.length() <= 40000);
        assertFalse(activity.resizeJpegImage(src, dst.getPath(), 1000, 500, 500));
    }

    @Test
    public void updatePhotoSavesToGalleryAndShowsToast() throws Exception {
        File f = jpeg(picture(40, 30));
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.parse("content://media/external/images/media/1"), gallery);
        // updatePhoto inserts the file into the media store, deletes the file, and shows the
        // update_photo toast once the main looper runs.
        activity.updatePhoto(f.getPath());
        ShadowLooper.idleMainLooper();
        assertFalse(f.exists());
        assertTrue(gallery.size() > 0);
        assertEquals(activity.getString(R.string.update_photo), ShadowToast.getTextOfLatestToast());

        // The store refuses the picture: insertImage answers null, and nothing is said to be saved.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/2"),
                new ByteArrayOutputStream() { public void close() throws IOException { throw new IOException(); } });
        activity.updatePhoto(jpeg(picture(40, 30)).getPath());
        ShadowLooper.idleMainLooper();
        // The count stays at one, so the failed save showed no second toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void notificationsAreScheduledFiredAndCancelled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        activity.scheduleNotification(60, 0, "One", "first", 1);
        activity.scheduleNotification(120, 2, "Two", "second", 2);
        activity.unscheduleNotification(1);
        // Of the two alarms, only id 2 is left, and its third argument 2 has become a repeat
        // interval of two hours.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(2 * AlarmManager.INTERVAL_HOUR, alarm.interval);
        // The alarm's PendingIntent holds the intent that starts PushService, so the service can
        // be run with it directly.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();

        // The game's process is in front by default: nothing shows.
        Robolectric.buildService(PushService.class, fired).create().startCommand(0, 1);
        assertEquals(0, shown.size());

        // Once the game's process is marked cached, the service posts a notification with the
        // scheduled title and text.
        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo("com.obvifen.x3dgame", 1, null);
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(bg));
        Robolectric.buildService(PushService.class, fired).create().startCommand(0, 2);
        Notification n = shown.getAllNotifications().get(0);
        assertEquals("Two", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("second", n.extras.getString(Notification.EXTRA_TEXT));

        // readyForNotificationService removes the shown notification, and
        // unscheduleAllNotifications cancels the remaining alarm.
        activity.readyForNotificationService();
        assertEquals(0, shown.size());
        activity.unscheduleAllNotifications();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    /**
     * Checks shared by both dialog kinds: the dialog starts with the given text, edits are
     * readable through qdkeyboardGetText, and IME Done closes the dialog and marks the keyboard
     * inactive.
     */
    private EditText typeAndDone(Class<?> dialogType) {
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(dialogType.isInstance(d));
        EditText edit = (EditText) d.getCurrentFocus();
        assertEquals("hello", edit.getText().toString());
        edit.setText("typed");
        assertEquals("typed", activity.qdkeyboardGetText());
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(activity.qdkeyboardIsActive());
        assertFalse(d.isShowing());
        return edit;
    }

    @Test
    public void softInputOpensDialogOfKeyboardType() {
        Settings.Secure.putString(app.getContentResolver(), "default_input_method", "com.example.ime/.Ime");
        activity.CallPlatformFunc("SetInputMethod", "com.other", "");
        activity.showSoftInput("hello", InputType.TYPE_CLASS_NUMBER, false, false, false, false, "name", 0);
        assertTrue(activity.qdkeyboardIsActive());
        EditText edit = typeAndDone(SoftInputDialog.class);
        assertEquals("name", edit.getHint());
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());

        activity.CallPlatformFunc("SetInputMethod", "com.other#com.example.ime", "");
        activity.showSoftInput("hello", 0, false, false, false, false, "name", 0);
        typeAndDone(Cocos2dxEditBoxDialog.class);
    }
}
