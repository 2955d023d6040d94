/*
 * Screen that records a voice clip, lets the user replay it and returns its file URI to the
 * caller. One shared Handler drives two self-rescheduling 50 ms tasks: one updates the amplitude
 * bar and chronometer while recording, the other updates the seek bar and elapsed time while
 * playing. The record button toggles AudioRecorder start/stop, and stopping reveals the player
 * panel. The MediaPlayer is built lazily on the first play press and set back to null on stop.
 * Cancel discards the clip and prepares a new file name, while send finishes with RESULT_OK and
 * the file URI.
 */
package com.draledex.lib.ui.audioRecorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;

import com.draledex.lib.abstracts.MyAbstractForumActivity;
import com.draledex.lib.utils.UtilDate;
import com.draledex.module_features_base.utils.MyLogs;
import com.studilib.R;

import java.io.File;
import java.io.IOException;

public class AudioRecorderActivity extends MyAbstractForumActivity {

    /**
     * Milliseconds, used by the backward and forward buttons.
     */
    private final static int FIVE_SECONDS = 5000;

    private ProgressBar mProgressAmplitude;
    private TextView mProgressChrono;
    private Button mRecordButton;
    AudioRecorder mRecorder;
    MediaPlayer mPlayer;
    private SeekBar mSkBarAudioPlayer;
    private TextView mAudioPlayerCurrentTime;
    private TextView mAudioPlayerTotalDuration;
    private ImageView mBtPlayPause;
    private View mLayoutAudioPlayer;

    /**
     * Both parts are combined again by the player and the send button, so they must match what
     * initRecorder gave AudioRecorder.
     */
    String mRecordedAudioFileDirPath = "";
    String mRecordedAudioFileName = "";

    // For the UI update
    private Handler mHandler = new Handler();
    private long mRecordStartTime;

    // Runnable call for the amplitude ui and chronometer
    private Runnable recorderFeedbackUpdateTask = new Runnable() {
        @Override
        public void run() {

            if (mRecorder != null) {
                if (mRecorder.recorder != null) {
                    try {
                        // Progress is the bar's max minus the current peak, and the view is turned
                        // 180 degrees; with a max of 15000 and a peak of 500, value is 14500,
                        // which exceeds 13000 and so is lowered to 12500.
                        int value = (mProgressAmplitude.getMax() - mRecorder.recorder.getMaxAmplitude());

                        if (value > mProgressAmplitude.getMax() - 2000) {
                            value = value - 2000;
                        }
                        mProgressAmplitude.setProgress(value);

                        // Elapsed time comes from the wall clock at the button press, not from the
                        // recorder.
                        long timeInMilliseconds = System.currentTimeMillis() - mRecordStartTime;

                        mProgressChrono.setText(UtilDate.getFormatedTimerString(timeInMilliseconds, AudioRecorderActivity.this));
                    } catch (IllegalStateException e) {
                        MyLogs.e("recorder has been stoppped before the call of recorder.getMaxAmplitude()");
                        MyLogs.e(e.toString());
                    }

                    mHandler.postDelayed(this, 50);
                }
            }
        }
    };

    // Runnable call for the player seek bar and current time
    private Runnable playerFeedbackUpdataTask = new Runnable() {
        @Override
        public void run() {
            // Updating progress bar
            mSkBarAudioPlayer.setProgress(mPlayer.getCurrentPosition());
            // Displaying time completed playing
            mAudioPlayerCurrentTime.setText(UtilDate.getFormatedTimerString(mPlayer.getCurrentPosition(), getApplicationContext()));
            // Running this thread after 50 milliseconds
            mHandler.postDelayed(this, 50);
        }
    };

    @Override
    protected String getPageNameForAnalytics() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_recorder_activity);

        initAudioRecorderItems();

        initAudioPlayerItems();

        initRecorder();
    }

    /**
     * Each call picks a new timestamped file name in the cache directory and passes the old
     * recorder's folder to clear() before replacing it. The views must already be looked up, which
     * is why onCreate runs the two init methods first.
     */
    private void initRecorder()
    {
        mRecordedAudioFileName = "audio_"+System.currentTimeMillis()+".webm";
        mRecordedAudioFileDirPath = getCacheDir().getAbsolutePath();

        if(mRecorder!=null)
        {
            mRecorder.clear();
        }
        mRecorder = new AudioRecorder(mRecordedAudioFileDirPath + "/" + mRecordedAudioFileName);

        // Reset the ui
        mProgressAmplitude.setProgress(15000);
        mRecordButton.setText(R.string.start_recording);
        mProgressChrono.setText("00:00");
    }

    private void initAudioRecorderItems()
    {
        mProgressAmplitude = findViewById(R.id.amplitude);
        mProgressAmplitude.setRotation(180);

        mProgressChrono = findViewById(R.id.tv_chrono);
        mProgressChrono.setText("00:00");

        Drawable dr = AppCompatResources.getDrawable(this, R.drawable.record_button);
        mRecordButton = findViewById(R.id.start_recording);
        mRecordButton.setCompoundDrawablesWithIntrinsicBounds(dr,null,null,null);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rebuilds views, player controls and recorder if there is no recorder, instead of
                // starting a recording on that press.
                if(mRecorder==null)
                {
                    initAudioRecorderItems();
                    initAudioPlayerItems();
                    initRecorder();
                }
                else if (!mRecorder.isRecording) {
                    try {
                        // The start time is taken before start() so the chronometer includes
                        // prepare time; if start() throws, the feedback task is never posted and
                        // the label stays on "start".
                        mRecordStartTime = System.currentTimeMillis();
                        mRecorder.start();
                        mHandler.postDelayed(recorderFeedbackUpdateTask, 50);
                        mRecordButton.setText(R.string.stop_recording);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        mRecorder.stop();

                        mRecordButton.setText(R.string.start_recording);
                        mHandler.removeCallbacks(recorderFeedbackUpdateTask);
                        // The duration label comes from the wall clock, measured from the press
                        // that started recording, rather than from the file.
                        mAudioPlayerTotalDuration.setText(UtilDate.getFormatedTimerString(System.currentTimeMillis() - mRecordStartTime, getApplicationContext()));

                        resetAudioPlayerFeedback();

                        showMediaPlayer();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        mHandler.removeCallbacks(recorderFeedbackUpdateTask);
                        initRecorder();
                    }
                }
            }
        });
    }

    private void initAudioPlayerItems()
    {
        mLayoutAudioPlayer = findViewById(R.id.tv_attached_audio_comment_layout);

        mAudioPlayerCurrentTime = findViewById(R.id.tv_currentTime);
        mAudioPlayerTotalDuration = findViewById(R.id.tv_duration);

        findViewById(R.id.go_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) return;
                // The result may fall below zero or past the end; the seek target is passed on
                // unchanged.
                mPlayer.seekTo(mPlayer.getCurrentPosition() - FIVE_SECONDS);
                mAudioPlayerCurrentTime.setText(UtilDate.getFormatedTimerString(mPlayer.getCurrentPosition(),getApplicationContext()));
            }
        });

        findViewById(R.id.go_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) return;
                mPlayer.seekTo(mPlayer.getCurrentPosition() + FIVE_SECONDS);
                mAudioPlayerCurrentTime.setText(UtilDate.getFormatedTimerString(mPlayer.getCurrentPosition(),getApplicationContext()));
            }
        });

        mSkBarAudioPlayer = findViewById(R.id.audio_timing);

        mSkBarAudioPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar skBar, int progress, boolean fromUser) {
                if(mPlayer != null){
                    if(fromUser){
                        // this is when actually seekbar has been seeked to a new position
                        mPlayer.seekTo(progress);
                    }

                    mAudioPlayerCurrentTime.setText(UtilDate.getFormatedTimerString(mPlayer.getCurrentPosition(),getApplicationContext()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar skBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar skBar) {

            }
        });

        mBtPlayPause = findViewById(R.id.controls_audio_file);
        mBtPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first press builds and prepares the player, a later press resumes a paused
                // one, and a press during playback pauses it.
                if (mPlayer == null) {
                    startAudioPlayer();
                } else if (!mPlayer.isPlaying()) {
                    mPlayer.start();
                    mBtPlayPause.setImageResource(R.drawable.ic_pause_circle_outline);
                } else {
                    pauseAudioPlayer();
                }
            }
        });

        findViewById(R.id.cancel_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is stopped before the feedback task is removed, and initRecorder then
                // assigns a new directory path and file name.
                if(mPlayer!=null) stopAudioPlayer();

                mRecordedAudioFileDirPath ="";
                mHandler.removeCallbacks(playerFeedbackUpdataTask);
                hideMediaPlayer();
                initRecorder();
            }
        });

        findViewById(R.id.send_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent returnIntent = new Intent();
                // Uses the same external-storage path as the player, so the returned URI points at
                // the file that was played back.
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + mRecordedAudioFileDirPath, mRecordedAudioFileName);
                returnIntent.setData(Uri.fromFile(file));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }


    private void showMediaPlayer() {
        mLayoutAudioPlayer .setVisibility(View.VISIBLE);
        mAudioPlayerCurrentTime.setText(UtilDate.getFormatedTimerString(0,getApplicationContext()));
    }

    private void hideMediaPlayer() {
        mLayoutAudioPlayer .setVisibility(View.INVISIBLE);
    }

    /**
     * Prepares synchronously and sets the seek bar's max to the duration in milliseconds, so seek
     * bar progress and getCurrentPosition() use the same scale. Playback, the pause icon and the
     * feedback task are started from the prepared listener, not here. On IOException the player is
     * released and nulled, so the next play press tries again from scratch.
     */
    private void initAudioPlayer() {
        mPlayer = new MediaPlayer();

        try {

            mPlayer.setDataSource(Environment.getExternalStorageDirectory() + File.separator
                    + mRecordedAudioFileDirPath + File.separator + mRecordedAudioFileName);
            mPlayer.prepare();
            mSkBarAudioPlayer.setMax(mPlayer.getDuration());

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public  void onCompletion(MediaPlayer mp) {
                    // Releasing on completion means the next play press goes through
                    // startAudioPlayer and prepares a new player.
                    stopAudioPlayer();
                    resetAudioPlayerFeedback();
                }
            });

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.start();
                    mBtPlayPause.setImageResource(R.drawable.ic_pause_circle_outline);
                    mHandler.postDelayed(playerFeedbackUpdataTask, 50);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void startAudioPlayer()
    {
        if (mPlayer == null) {
            initAudioPlayer();
        }
    }

    /**
     * The feedback task is left posted, so it keeps showing the paused position; resuming through
     * the play button only calls start().
     */
    private  void pauseAudioPlayer()
    {
        mBtPlayPause.setImageResource(R.drawable.ic_play_circle_outline);
        mPlayer.pause();
    }

    private void stopAudioPlayer()
    {
        mHandler.removeCallbacks(playerFeedbackUpdataTask);
        // When user stops a song
        mPlayer.seekTo(0);
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
        mBtPlayPause.setImageResource(R.drawable.ic_play_circle_outline);
    }

    private void resetAudioPlayerFeedback()
    {
        mSkBarAudioPlayer.setProgress(0);
        mAudioPlayerCurrentTime.setText("00:00");
    }

    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(new CharSequence[]{getString(R.string.exit),getString(R.string.resume)},
                -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(which==0)
                        {
                            if(mRecorder!=null && mRecorder.isRecording)
                            {
                                mHandler.removeCallbacks(recorderFeedbackUpdateTask);
                                try {
                                    mRecorder.stop();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            setResult(RESULT_CANCELED, null);
                            finish();
                        }
                    }
                });

        builder.show();

    }

}
