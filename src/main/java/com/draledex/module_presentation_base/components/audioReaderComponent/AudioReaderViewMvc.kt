/*
 * Inflates the audio controller layout and exposes a play/pause button, a seek bar and a timer
 * label. User input goes out to every registered Listener: a button tap raises
 * onControllerButtonClicked, and a seek-bar drag raises onSeekBarChanged with the new position.
 * Display calls such as showPlayButton, setSeekBarProgression, setTimer and enable change the
 * widgets without raising events. Widget listeners are attached at construction and again in
 * registerToObservables, and they are removed in unregisterFromObservables.
 */
package com.draledex.module_presentation_base.components.audioReaderComponent

import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.draledex.module_presentation_base.R
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc

class AudioReaderViewMvc(inflater: LayoutInflater, viewGroup: ViewGroup?) : BaseObservableViewMvc<AudioReaderViewMvc.Listener>() {

    private val playPause: ImageView
    private val seekBar: SeekBar
    private val timer: TextView

    interface Listener {
        fun onControllerButtonClicked()
        fun onSeekBarChanged(progress: Int)
    }

    init {
        setRootView(inflater.inflate(R.layout.attached_audio_document, null, false))

        playPause = rootView!!.findViewById(R.id.controls_audio_file)
        seekBar = rootView!!.findViewById(R.id.audio_timing)
        timer = rootView!!.findViewById(R.id.audio_duration)

        iniListeners()
    }


    private fun iniListeners() {
        playPause.setOnClickListener {
            for (listener in listeners) {
                listener.onControllerButtonClicked()
            }
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags are forwarded. The setProgress calls made by
                // setSeekBarProgression also arrive here, but with fromUser false, so they are
                // dropped and do not echo back as seeks.
                if (fromUser) {
                    for (listener in listeners) {
                        listener.onSeekBarChanged(progress)
                    }
                }
            }
            override fun onStartTrackingTouch(seekbar: SeekBar) {
            }
            override fun onStopTrackingTouch(seekbar: SeekBar) {
            }
        })
    }


    fun showPlayButton(){
        playPause.setImageResource(R.drawable.ic_play)
        // The tag records which drawable is shown, for example R.drawable.ic_play after this call.
        playPause.tag = R.drawable.ic_play
    }

    fun showPauseButton(){
        playPause.setImageResource(R.drawable.ic_pause)
        playPause.tag = R.drawable.ic_pause
    }


    fun setSeekBarProgression(value: Int, animate: Boolean = false) {
        if (animate){
            // The animated setProgress overload exists only from API 24 (N), so older devices jump
            // straight to the value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                seekBar.setProgress(value, animate)
            else
                seekBar.setProgress(value)
        } else {
            seekBar.setProgress(value)
        }
    }

    fun setSeekBarMax(duration: Int) {
        // The component passes the media duration in milliseconds, so seek-bar progress values are
        // positions in milliseconds.
        seekBar.max = duration
    }

    fun setTimer(value: String) {
        timer.text = value
    }

    fun enable(enable: Boolean) {
        if (enable) {
            rootView!!.alpha = 1.0f
            playPause.isEnabled = true
            seekBar.isEnabled = true
        } else {
            // Half alpha dims the whole controller while both inputs ignore touches.
            rootView!!.alpha = 0.5f
            playPause.isEnabled = false
            seekBar.isEnabled = false
        }
    }

    override fun registerToObservables() {
        super.registerToObservables()
        // The listeners are set again here because unregisterFromObservables clears them from the
        // widgets.
        iniListeners()
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        seekBar.setOnSeekBarChangeListener(null)
        playPause.setOnClickListener(null)
    }
}
