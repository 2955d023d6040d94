/*
 * Base activity for the forum screens: it sets the layout, title and Up arrow, and creates the
 * subclass's fragment only on first launch so that recreation keeps the restored one. Picked files
 * are passed on to the attachment fragment in the container, and are dropped if no such fragment
 * is there.
 */
package com.draledex.lib.ui.forum

import android.os.Bundle
import com.draledex.lib.abstracts.MyAbstractForumUploadableActivity
import com.studilib.R
import java.io.File

/**
 * A forum screen showing one fragment where a text is written; the attachments picked go to it.
 */
abstract class ForumScreenActivity : MyAbstractForumUploadableActivity() {

    protected abstract val titleId: Int

    protected abstract fun newFragment(): ForumAttachmentsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forum_activity)
        title = getString(titleId)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(R.id.container_activity, newFragment()).commit()
    }

    override fun onNewDocumentReadyForUpload(file: File) {
        (supportFragmentManager.findFragmentById(R.id.container_activity) as? ForumAttachmentsFragment)?.onNewDocumentReadyForUpload(file)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun getPageNameForAnalytics(): String = getString(R.string.GA_SCREEN_FORUM)
}
