/*
 * Plays a course video in a JW Player fragment and shows its slides or chapters in a web view,
 * switched by a radio group. All the addresses and ids come from intent extras. The time spent is
 * reported through MyTimer each time the activity pauses.
 */
package com.draledex.lib.ui.courseopener.readers

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RadioGroup
import com.draledex.lib.patches.PatchedJWPlayerSupportFragment
import com.draledex.lib.ui.courseopener.MyAbstractTimerTrackerActivity
import com.draledex.lib.utils.MyTimer
import com.longtailvideo.jwplayer.configuration.PlayerConfig
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem
import com.studilib.R

/**
 * A rich-media course: the video in the player, and beside it its slides or its chapters.
 */
class ReaderSlidesActivity : MyAbstractTimerTrackerActivity() {

    private lateinit var mPages: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.reader_slides_activity)
        title = intent.getStringExtra("DOC_NAME")
        mPages = findViewById(R.id.reader_slides_pages)
        mPages.settings.javaScriptEnabled = true
        mPages.webViewClient = WebViewClient()
        // Picking chapters loads CHAPTER_URL; any other checked id loads SLIDE_URL.
        findViewById<RadioGroup>(R.id.reader_slides_choice).setOnCheckedChangeListener { _, checked ->
            mPages.loadUrl(intent.getStringExtra(if (checked == R.id.reader_slides_chapters) "CHAPTER_URL" else "SLIDE_URL") ?: "")
        }
        // The slides load on every creation, and a missing extra loads an empty string.
        mPages.loadUrl(intent.getStringExtra("SLIDE_URL") ?: "")
        // The player is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would put a second player in the container.
        if (savedInstanceState == null) {
            val video = PlaylistItem.Builder().file(intent.getStringExtra("VIDEO_URL")).description("").build()
            val config = PlayerConfig.Builder().playlist(listOf(video)).mute(false).build()
            supportFragmentManager.beginTransaction()
                .add(R.id.container_mctivity_module, PatchedJWPlayerSupportFragment.newInstance(config)).commit()
        }
    }

    override fun onPause() {
        super.onPause()
        // The ids come from the intent, so each pause reports against the same resource.
        MyTimer.reportTimerCourses(applicationContext, false, intent.getStringExtra("ressource_id"),
            intent.getStringExtra("ressource_obj_id"), intent.getStringExtra("ressource_version_id"))
    }

    override fun getPageNameForAnalytics(): String = getString(R.string.GA_SCREEN_VIDEO_PLAYER)
}
