package com.draledex.lib.ui.forum

import android.os.Bundle
import com.draledex.lib.abstracts.MyAbstractForumUploadableActivity
import com.studilib.R
import java.io.File

/**
 * A forum question with its answers; the question as it is now goes back to the list as the
 * result ("questionDetailed").
 */
class ForumPostDetailActivity : MyAbstractForumUploadableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forum_activity)
        title = getString(R.string.forum_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(
                R.id.container_activity,
                ForumPostDetailFragment.newinstance(
                    intent.getIntExtra("id_question", 0), false,
                    intent.getBooleanExtra(ForumPostsListFragment.IS_FORUM_FORMATEUR, false)
                )
            ).commit()
    }

    override fun onNewDocumentReadyForUpload(file: File) {
        (supportFragmentManager.findFragmentById(R.id.container_activity) as? ForumPostDetailFragment)?.onNewDocumentReadyForUpload(file)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun getPageNameForAnalytics(): String = getString(R.string.GA_SCREEN_FORUM)
}
