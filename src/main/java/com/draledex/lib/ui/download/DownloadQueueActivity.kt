/*
 * Shows the download fragment container as a full screen whose Up arrow just finishes the
 * activity.
 */
package com.draledex.lib.ui.download

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.studilib.R

/**
 * The downloads as a screen of their own, opened from the download prompt.
 */
class DownloadQueueActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.downloads_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Only on first creation: after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(android.R.id.content, DownloadFragmentContainer.newInstance()).commit()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
