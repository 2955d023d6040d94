/*
 * Full-screen host for NotificationCenterFragment, with a title and an up arrow that finishes the
 * activity.
 */
package com.draledex.lib.ui.notification

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.studilib.R

/**
 * The notification centre as a screen, on phones.
 */
class NotificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.notification_center_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, NotificationCenterFragment.newInstance(false))
                .commit()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
