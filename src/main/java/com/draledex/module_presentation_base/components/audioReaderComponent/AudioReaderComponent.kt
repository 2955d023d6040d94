package com.draledex.module_presentation_base.components.audioReaderComponent

import android.media.MediaPlayer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Binds a CustomMediaPlayer to its view. initMediaPlayer() must be called first: play() and
 * pause() throw until the player has been prepared.
 */
class AudioReaderComponent(inflater: LayoutInflater) : AudioReaderViewMvc.Listener,
    CustomMediaPlayer.ProgressListener {
    // region variable
    private var mAudioComponentListener: AudioComponentListener? = null

    private val viewMvc: AudioReaderViewMvc = AudioReaderViewMvc(inflater, null)
    private val mediaPlayer: CustomMediaPlayer = CustomMediaPlayer()
    // endregion

    init {
        viewMvc.registerListener(this)
    }

    /**
     * Start the [MediaPlayer] instance
     */
    fun play() {
        if (!mediaPlayer.isReady)
            throw java.lang.RuntimeException("AudioReaderComponent - Play(): MediaPlayer is NOT ready!!! Did you call initMediaPlayer() method before?")

        viewMvc.showPauseButton()
        mediaPlayer.start()
    }

    /**
     * Pause the [MediaPlayer] instance
     */
    fun pause() {
        if (!mediaPlayer.isReady)
            throw java.lang.RuntimeException("AudioReaderComponent - Pause(): MediaPlayer is NOT ready!!! Did you call initMediaPlayer() method before?")

        mediaPlayer.pause()
        viewMvc.showPlayButton()
    }

    /**
     * Check if [MediaPlayer] instance is ready.
     * @return true if ready, false otherwise.
     */
    fun isReady(): Boolean =
        mediaPlayer.isReady

    /**
     * Check if [MediaPlayer] instance is currently playing.
     * @return true if currently playing, false otherwise.
     */
    fun isPlaying(): Boolean =
        mediaPlayer.isPlaying

    /**
     * Return the content [View] of [AudioReaderComponent]
     */
    fun getView() : View =
        viewMvc.getRootView()

    /**
     * Initialize the [MediaPlayer] with a specific media source.
     * @param sourcePath source Uri path of media to play
     */
    fun initMediaPlayer(sourcePath: String) {
        // At the end of playback the player is paused and rewound, and the bar is shown full.
        // After 500 ms the controls go back to the start.
        mediaPlayer.setOnCompletionListener { player ->
            if (!mediaPlayer.isReady) {
                Log.e(TAG, "MediaPlayer - OnCompletionListener() - Operation aborted!! MediaPlayer MUST be ready!")
                return@setOnCompletionListener
            }

            mediaPlayer.pause()
            mediaPlayer.seekTo(0)
            viewMvc.setSeekBarProgression(mediaPlayer.duration)
            viewMvc.setTimer(formatTimerToString(mediaPlayer.duration, mediaPlayer.duration))

            // Read once here, so the delayed reset does not query the player again.
            val duration = mediaPlayer.duration
            doAsync {
                Thread.sleep(500) // Duration before reset controller Views
                uiThread {
                    viewMvc.showPlayButton()
                    viewMvc.setSeekBarProgression(0, animate = true)
                    viewMvc.setTimer(formatTimerToString(0, duration))
                }
            }
        }

        // Only this prepared callback sets isReady to true. Until it fires, updateView() keeps the
        // controls disabled.
        mediaPlayer.setOnPreparedListener { player ->
            mediaPlayer.isReady = true
            updateView()
        }

        // Preparation only happens while the player is not ready, so a later call just rebinds
        // listeners and refreshes the view. If setDataSource or prepareAsync fails, isReady stays
        // false and the controls stay disabled.
        if (!mediaPlayer.isReady) {
            try { // Always prepare MediaPlayer in an async manner client side
                mediaPlayer.setDataSource(sourcePath)
                mediaPlayer.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
                mediaPlayer.isReady = false
            }
        }

        mediaPlayer.progressListener = this
        // When this runs before preparation has finished, it resets and disables the view.
        updateView()
    }

    /**
     * Method used to attach the [AudioComponentListener]
     * @param listener : listener
     */
    fun setListener(listener: AudioComponentListener?) {
        this.mAudioComponentListener = listener
    }

    /**
     * Destroy the AudioReaderComponent
     */
    fun destroy() {
        // Listeners are detached before release() so no progress or completion callback reaches
        // the view afterwards. Clearing isReady makes any later play() or pause() throw.
        mAudioComponentListener = null
        viewMvc.unregisterListener(this)
        mediaPlayer.setOnCompletionListener(null)
        mediaPlayer.progressListener = null
        if (mediaPlayer.isPlaying)
            mediaPlayer.pause()
        mediaPlayer.isReady = false
        mediaPlayer.release()
    }

    /**
     * Only a start from this button is reported to mAudioComponentListener. play() does not report
     * it.
     */
    override fun onControllerButtonClicked() {
        if (mediaPlayer.isPlaying){
            mediaPlayer.pause()
            viewMvc.showPlayButton()
        } else {
            mediaPlayer.start()
            viewMvc.showPauseButton()

            mAudioComponentListener?.onMediaPlayerStart(this)
        }
    }

    /**
     * progress is in milliseconds, because the seek bar max is set to the media duration.
     */
    override fun onSeekBarChanged(progress: Int) {
        // Jump to point the user has seek through the seek bar
        mediaPlayer.seekTo(progress)
        viewMvc.setTimer(formatTimerToString(mediaPlayer.currentPosition, mediaPlayer.duration))
    }

    override fun onProgressChanged(newValue: Int) {
        viewMvc.setSeekBarProgression(newValue)
        viewMvc.setTimer(formatTimerToString(newValue, mediaPlayer.duration))
    }


    private fun resetViewMvc() {
        viewMvc.setSeekBarProgression(0)
        viewMvc.setSeekBarMax(0)
        // Shows "00:00 / 00:00".
        viewMvc.setTimer(formatTimerToString(0,0))
        viewMvc.showPlayButton()
        viewMvc.enable(false)
    }

    private fun updateView() {
        if (!mediaPlayer.isReady){
            resetViewMvc()
            Log.w(TAG, "updateView() - MediaPlayer is NOT ready yet -> Resetting and disabling mediaplayer view.")
            return
        }

        viewMvc.enable(true)
        viewMvc.setSeekBarMax(mediaPlayer.duration)
        viewMvc.setSeekBarProgression(mediaPlayer.currentPosition)
        viewMvc.setTimer(formatTimerToString(mediaPlayer.currentPosition, mediaPlayer.duration))

        if (mediaPlayer.isPlaying)
            viewMvc.showPauseButton()
        else
            viewMvc.showPlayButton()
    }


    // region Helper methods
    private fun convertIntToTime(time: Int): String {
        // Example: 83000 ms formats as "01:23". Minutes wrap after 59, so 3600000 ms shows
        // "00:00".
        val date = Date(time.toLong())
        val formatter = SimpleDateFormat("mm:ss")
        // The value is a duration, not a local time of day
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(date)
    }

    /**
     * Format a [String] displaying media timer progression
     * @param currentDuration : actual value of progression of media
     * @param totalDuration : total value of media
     */
    private fun formatTimerToString(currentDuration: Int, totalDuration: Int): String =
        "${convertIntToTime(currentDuration)} / ${convertIntToTime(totalDuration)}"

    // endregion


    companion object {
        private const val TAG = "AudioReaderComponent"
    }



    // Mediaplayer listener
    interface AudioComponentListener {
        fun onMediaPlayerStart(audioReaderComponent: AudioReaderComponent)
    }
}
