/*
 * Records microphone audio to a file under external storage and offers one-shot playback of a
 * given URI. The constructor only fixes the output path, and each start() builds a fresh
 * MediaRecorder, so a start()/stop() pair can be repeated on one instance. isRecording tracks
 * whether a recording is running, and clear() hands the recording's folder to
 * AndroidFile.removeDir.
 */
package com.draledex.lib.ui.audioRecorder;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import com.draledex.module_features_base.helpers.AndroidFile;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    MediaRecorder recorder;
    public final String path;

    /**
     * Makes the path absolute under external storage, so "a/b" becomes "<external>/a/b.webm"; the
     * extension test looks at the whole path, so a dot in any folder name also stops ".webm" from
     * being added.
     */
    private String sanitizePath(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        if (!path.contains(".")) {
            // Add an extension
            path += ".webm";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + path;
    }


    public AudioRecorder(String path) {

        recorder = new MediaRecorder();

        this.path = sanitizePath(path);

    }

    /**
     * Set only after prepare() and start() both succeed, and cleared as the first step of stop().
     */
    public boolean isRecording = false;

    /**
     * The previous recorder is released first, so repeated calls do not keep several native
     * recorders alive; a failure while configuring or starting releases the new recorder and
     * rethrows, leaving isRecording false.
     */
    public void start() throws IOException {
        if (recorder != null) {
            recorder.release();
        }
        recorder = new MediaRecorder();
        String state = android.os.Environment.getExternalStorageState();
        if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            throw new IOException("SD Card is not mounted.  It is " + state
                    + ".");
        }

        // make sure the directory we plan to store the recording in exists
        File directory = new File(path).getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Path to file could not be created.");
        }

        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            throw e;
        }

        isRecording = true;
    }

    /**
     * Clearing the flag before stopping means it already reads false if stop() throws.
     */
    public void stop() throws IOException {
        isRecording = false;
        recorder.stop();
        recorder.release();
    }

    /**
     * Prepares synchronously, so a bad URI fails here and the player is released before the
     * exception propagates; on success the player releases itself once playback completes.
     */
    public void playarcoding( String uri ) throws IOException
    {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(uri);
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            throw e;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
        mediaPlayer.setVolume(10, 10);
    }

    public void clear() {
        File rec = new File(path);
        AndroidFile.removeDir(rec.getParentFile());
    }
}
