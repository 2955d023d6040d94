package com.draledex.lib.ui.forum

import android.os.Bundle
import com.draledex.lib.abstracts.MyAbstractForumUploadableActivity
import com.studilib.R
import java.io.File

/**
 * Asking a question in the forum (extra "ressource_version_id" for a question about a course).
 */
class ForumNewPostActivity : MyAbstractForumUploadableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forum_activity)
        title = getString(R.string.forum_new_question)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(
                R.id.container_activity,
                ForumNewPostFragment.newInstance(intent.getStringExtra("ressource_version_id") ?: "", "", false)
            ).commit()
    }

    override fun onNewDocumentReadyForUpload(file: File) {
        (supportFragmentManager.findFragmentById(R.id.container_activity) as? ForumNewPostFragment)?.onNewDocumentReadyForUpload(file)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun getPageNameForAnalytics(): String = getString(R.string.GA_SCREEN_FORUM)
}
