package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity started by TakePhoto: the extra "type" "1" or "camera" takes a photo with the camera,
 * any other value picks a picture from the library. The result goes to the same handling as
 * ImagePickerHelper.onPickFinish, and the activity then closes.
 */
public class ImagePicker extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated picker is already waiting for its result.
        if (savedInstanceState == null) {
            String type = getIntent().getStringExtra("type");
            boolean camera = "1".equals(type) || "camera".equals(type);
            ImagePickerHelper.startPick(this, camera ? ImagePickerHelper.CAMERA_REQUEST_CODE
                    : ImagePickerHelper.MEDIA_SELECT_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImagePickerHelper.onPickFinish(requestCode, resultCode, data);
        finish();
    }
}
