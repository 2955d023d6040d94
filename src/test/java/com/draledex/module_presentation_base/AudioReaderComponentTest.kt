/*
 * Checks AudioReaderComponent against Robolectric's ShadowMediaPlayer. The play button stays
 * disabled until the player is prepared, the timer then shows position over duration, and each
 * click toggles between play and pause, with the button tag holding the drawable shown.
 */
package com.draledex.module_presentation_base

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.draledex.module_presentation_base.components.audioReaderComponent.AudioReaderComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioReaderComponentTest {

    @Test
    fun playsOnceThePlayerIsPreparedAndTogglesWithItsButton() {
        val url = "http://files.example/audio_1.webm"
        // Registers an 83,000 ms duration and no preparation delay for this URL, so the timer
        // reads 01:23 once the player is prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(83_000, 0))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var started = 0

        val component = AudioReaderComponent(activity.layoutInflater)
        component.setListener(object : AudioReaderComponent.AudioComponentListener {
            override fun onMediaPlayerStart(audioReaderComponent: AudioReaderComponent) { started++ }
        })
        component.initMediaPlayer(url)
        val button = component.getView().findViewById<android.view.View>(R.id.controls_audio_file)
        val timer = component.getView().findViewById<TextView>(R.id.audio_duration)
        assertFalse(button.isEnabled)

        // Preparation completes only when the main looper runs, so readiness is checked after
        // idling it.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(component.isReady())
        assertTrue(button.isEnabled)
        assertEquals("00:00 / 01:23", timer.text.toString())

        button.performClick()
        assertTrue(component.isPlaying())
        assertEquals(R.drawable.ic_pause, button.tag)
        // The start listener fired once, for the first click; the pausing click adds nothing.
        assertEquals(1, started)
        button.performClick()
        assertFalse(component.isPlaying())
        assertEquals(R.drawable.ic_play, button.tag)
        component.destroy()
    }
}
