package com.draledex.lib.ui.forum

import com.studilib.R

/**
 * A forum question with its answers; the question as it is now goes back to the list as the
 * result ("questionDetailed").
 */
class ForumPostDetailActivity : ForumScreenActivity() {

    override val titleId = R.string.forum_title

    override fun newFragment() = ForumPostDetailFragment.newinstance(
        intent.getIntExtra("id_question", 0), false,
        intent.getBooleanExtra(ForumPostsListFragment.IS_FORUM_FORMATEUR, false)
    )
}
