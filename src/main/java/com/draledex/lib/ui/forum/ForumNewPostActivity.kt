package com.draledex.lib.ui.forum

import com.studilib.R

/**
 * Asking a question in the forum (extra "ressource_version_id" for a question about a course).
 */
class ForumNewPostActivity : ForumScreenActivity() {

    override val titleId = R.string.forum_new_question

    override fun newFragment() = ForumNewPostFragment.newInstance(intent.getStringExtra("ressource_version_id") ?: "", "", false)
}
