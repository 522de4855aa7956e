package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * Records the microphone into a file and plays recorded files back, one recording and one
 * playback at a time.
 */
public class SoundRecorderHelper {
    private static final String TAG = "SoundRecorderHelper";

    private static Activity activity;
    private static MediaRecorder recorder;
    private static MediaPlayer player;

    public static void init(Activity a) {
        activity = a;
    }

    /** Records the microphone into the file at path, ending a recording still running. */
    public static void startRecord(String path) {
        stopRecord();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot record to " + path, e);
            recorder.release();
            recorder = null;
        }
    }

    /** Stops the recording and keeps its file. */
    public static void stopRecord() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Thrown when stopped before any sound was taken; the file is then empty.
            Log.e(TAG, "recording stopped without data", e);
        }
        recorder.release();
        recorder = null;
    }

    /**
     * Plays the file at path. While another file plays it is stopped when overwritePrevious is
     * "1" or "true"; otherwise it goes on and path is not played.
     */
    public static void playRecord(String path, String overwritePrevious) {
        boolean overwrite = "1".equals(overwritePrevious) || "true".equals(overwritePrevious);
        if (player != null) {
            if (player.isPlaying() && !overwrite) {
                return;
            }
            player.release();
            player = null;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot play " + path, e);
            player.release();
            player = null;
        }
    }

    /** Stops what plays or records and frees both. */
    public static void endRecord() {
        stopRecord();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
