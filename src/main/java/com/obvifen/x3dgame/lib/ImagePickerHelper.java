package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gets a picture for the scripts from the camera (request 1001) or the photo library (request
 * 1002), stores it as a JPEG file of the game and sends its path to the scripts through the
 * "TakePhoto" callback, or "cancel" when no picture came back. Also scales JPEG files down.
 */
public class ImagePickerHelper {
    private static final String TAG = "ImagePickerHelper";
    static final int CAMERA_REQUEST_CODE = 1001;
    static final int MEDIA_SELECT_REQUEST_CODE = 1002;
    private static final String CALLBACK = "TakePhoto";
    private static final String CANCEL = "cancel";
    private static final String PHOTO_FILE = "photo.jpg";

    private static Activity mActivity;

    public static void init(Activity activity) {
        mActivity = activity;
    }

    public static void openPhotoLibrary() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startPick(mActivity, MEDIA_SELECT_REQUEST_CODE);
            }
        });
    }

    public static void openCamera() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startPick(mActivity, CAMERA_REQUEST_CODE);
            }
        });
    }

    /**
     * Asks the system for a camera photo (the result carries a thumbnail in the "data" extra) or
     * for a picture of the library (the result carries its content uri).
     */
    static void startPick(Activity activity, int requestCode) {
        Intent intent;
        if (requestCode == CAMERA_REQUEST_CODE) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void onPickFinish(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                bitmap = data.getParcelableExtra("data");
            } else if (data.getData() != null) {
                bitmap = readBitmap(data.getData());
            }
        }
        if (bitmap == null) {
            PlatformInterfaceManager.Instance().CallScriptFunc(CALLBACK, CANCEL);
            return;
        }
        File dir = mActivity.getExternalFilesDir(null);
        if (dir == null) {
            dir = mActivity.getFilesDir();
        }
        File file = new File(dir, PHOTO_FILE);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file, e);
            PlatformInterfaceManager.Instance().CallScriptFunc(CALLBACK, CANCEL);
            return;
        }
        PlatformInterfaceManager.Instance().CallScriptFunc(CALLBACK, file.getAbsolutePath());
    }

    private static Bitmap readBitmap(Uri uri) {
        try {
            InputStream in = mActivity.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + uri, e);
            return null;
        }
    }

    /**
     * Writes srcPath to dstPath scaled down to fit maxwidth x maxheight, keeping its aspect, as a
     * JPEG of at most maxSize bytes: the quality is lowered in steps of 10 until it fits. Answers
     * false when the source cannot be decoded, it does not fit even at the lowest quality, or the
     * file cannot be written.
     */
    public static boolean resizeJpegImage(String srcPath, String dstPath, int maxSize, int maxwidth, int maxheight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        float scale = Math.min(1f, Math.min(maxwidth / (float) options.outWidth, maxheight / (float) options.outHeight));
        int width = Math.max(1, Math.round(options.outWidth * scale));
        int height = Math.max(1, Math.round(options.outHeight * scale));
        // Decode at the largest power-of-two reduction that is still at least the target size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(srcPath, options);
        if (source == null) {
            return false;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 100;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > maxSize && quality > 10) {
            quality -= 10;
            bytes.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        if (bytes.size() > maxSize) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(dstPath);
            try {
                bytes.writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + dstPath, e);
            return false;
        }
        return true;
    }
}
