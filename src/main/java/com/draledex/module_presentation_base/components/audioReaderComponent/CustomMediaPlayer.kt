/*
 * Extends MediaPlayer with a readiness flag and a progress callback that fires once per second.
 * start() launches a java.util.Timer whose task posts the current position to progressListener on
 * the main looper. The task cancels itself once playback stops or an exception is thrown.
 * release() stops the timer before freeing the player.
 */
package com.draledex.module_presentation_base.components.audioReaderComponent

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.Timer
import java.util.TimerTask

/**
 * Personalized implementation of MediaPlayer providing useful listener.
 */
class CustomMediaPlayer : MediaPlayer() {
    var isReady = false
    var progressListener: ProgressListener? = null
    private var timer: Timer? = null


    // region Setup Methods
    override fun start() {
        super.start()
        // The timer starts after super.start() because startTimer refuses to run unless the player
        // is already playing.
        startTimer()
    }

    override fun release() {
        timer?.purge()
        timer?.cancel()
        super.release()
    }

    /**
     * Start a timer running the task of [createAudioTimerTask] every second
     */
    private fun startTimer() {
        // Any previous timer is stopped first, so repeated start() calls never leave two timers
        // ticking.
        timer?.purge()
        timer?.cancel()

        if (!isPlaying) {
            Log.e(TAG, "startTimer() failed! MediaPlayer MUST be playing!")
            return
        }

        timer = Timer()

        // A delay of 0 gives an immediate first tick, then one tick every 1000 ms.
        timer!!.scheduleAtFixedRate(createAudioTimerTask(), 0, 1000)
    }

    /**
     * Create a task posting the current position to [progressListener] on the main thread
     */
    private fun createAudioTimerTask(): TimerTask =
        object : TimerTask() {
            override fun run() {
                try {
                    if (!isPlaying){
                        cancel()
                        return
                    }

                    val mainHandler = Handler(Looper.getMainLooper())
                    // The listener runs on the main thread, so it may update views.
                    mainHandler.post {
                        progressListener?.onProgressChanged(currentPosition)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, e.toString())
                    cancel()
                }

            }
        }

    // endregion


    companion object {
        private const val TAG: String = "CustomMediaPlayer"
    }


    // listener interface
    interface ProgressListener {
        fun onProgressChanged(newValue: Int)
    }
}
