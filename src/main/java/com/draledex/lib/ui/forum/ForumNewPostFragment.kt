/*
 * Builds a new forum question from the form and posts it as JSON with the attachment guuids.
 * Categories come from shared preferences when stored there, otherwise from a category request;
 * both paths fill the spinner and a parallel list of category codes. The fragment observes each
 * ObservableTaskForum it starts, and update tells the two replies apart by the request code passed
 * as data. After a successful post it pops itself from the back stack when opened from the drawer,
 * or finishes its activity with RESULT_OK.
 */
package com.draledex.lib.ui.forum

import android.app.Activity
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import com.draledex.lib.comm.ObservableTask.ObservableTaskForum
import com.draledex.lib.ui.forum.entities.NewQuestionEntity
import com.draledex.lib.ui.forum.entities.Question
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.studilib.R
import java.util.Observable
import java.util.Observer

/**
 * Asking a question: category, tags, title, body and attachments. A question asked beside a
 * course carries its resource version and page.
 */
class ForumNewPostFragment : ForumAttachmentsFragment(), Observer {

    /**
     * Codes in the same order as the spinner names, so the selected position indexes the code; it
     * stays empty until categories load, which blocks sending.
     */
    private val mCategoryCodes = ArrayList<String>()
    private lateinit var mCategory: Spinner
    private lateinit var mTitle: EditText
    private lateinit var mTags: EditText
    private lateinit var mBody: EditText

    override fun getTitle(): String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.forum_new_post_fragment, container, false)
        mCategory = root.findViewById(R.id.forum_new_post_category)
        mTitle = root.findViewById(R.id.forum_new_post_title)
        mTags = root.findViewById(R.id.forum_new_post_tags)
        mBody = root.findViewById(R.id.forum_new_post_body)
        bindAttachments(root.findViewById(R.id.forum_new_post_attachments))
        root.findViewById<View>(R.id.forum_new_post_attach).setOnClickListener { askAttachment() }
        root.findViewById<View>(R.id.forum_new_post_send).setOnClickListener { ask() }
        // A JSON array of categories under this key; absent or empty means they must be fetched.
        val categories = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("shared_pref_category_forum", "")
        if (categories.isNullOrEmpty()) ObservableTaskForum(requireContext(), ObservableTaskForum.GET_FORUM_CATEGORY, null, null, null).addObserver(this)
        else showCategories(categories)
        return root
    }

    private fun showCategories(json: String) {
        val names = ArrayList<String>()
        mCategoryCodes.clear()
        // Each element needs string libelle and code fields; e.g. [{"libelle":"Maths","code":"M"}]
        // puts the name Maths at spinner position 0 and the code M at index 0.
        JsonParser.parseString(json).asJsonArray.forEach {
            names.add(it.asJsonObject["libelle"].asString)
            mCategoryCodes.add(it.asJsonObject["code"].asString)
        }
        mCategory.adapter = ArrayAdapter(requireContext(), R.layout.spinner_item, names).apply { setDropDownViewResource(R.layout.spinner_dropdown_item) }
    }

    private fun ask() {
        // Title, body and loaded categories are required; tags may be empty.
        if (mTitle.text.isBlank() || mBody.text.isBlank() || mCategoryCodes.isEmpty()) {
            Toast.makeText(requireContext(), R.string.forum_new_question_incomplete, Toast.LENGTH_LONG).show()
            return
        }
        // Stops here, after the toast from uploadedGuuids, while an attachment has no guuid yet.
        val files = uploadedGuuids() ?: return
        val arguments = requireArguments()
        // Tags typed as "a, b;;c" become "a;b;c": split on commas and semicolons, trimmed, empties
        // dropped, joined with semicolons. An empty page URL or resource argument becomes null, so
        // the activity's empty default means no course link.
        val question = Question(
            mTitle.text.toString(), mBody.text.toString(),
            mTags.text.split(",", ";").map { it.trim() }.filter { it.isNotEmpty() }.joinToString(";"),
            mCategoryCodes[mCategory.selectedItemPosition], null,
            arguments.getString(ARG_PAGE_URL)?.takeIf { it.isNotEmpty() },
            arguments.getString(ARG_RESOURCE)?.takeIf { it.isNotEmpty() }
        )
        ObservableTaskForum(requireContext(), ObservableTaskForum.POST_FORUM_ASK_QUESTION, Gson().toJson(NewQuestionEntity(question, files)), null, null)
            .addObserver(this)
    }

    override fun update(observable: Observable, data: Any) {
        // A reply can arrive after the fragment is detached, when requireContext would throw.
        if (!isAdded) return
        val result = (observable as ObservableTaskForum).getmResult()
        // Data is the request code; a failed category fetch leaves the spinner empty and sending
        // blocked, with no message.
        if (data == ObservableTaskForum.GET_FORUM_CATEGORY) {
            if (!result.startsWith("{\"ERROR\":")) showCategories(result)
            return
        }
        // Any other reply is the question post; an error reply starts with the ERROR object
        // prefix.
        if (result.startsWith("{\"ERROR\":")) {
            Toast.makeText(requireContext(), R.string.forum_action_failed, Toast.LENGTH_LONG).show()
        } else if (requireArguments().getBoolean(ARG_DRAWER)) {
            parentFragmentManager.popBackStack()
        } else {
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }

    companion object {
        private const val ARG_RESOURCE = "ressource_version_id"
        private const val ARG_PAGE_URL = "page_url"
        private const val ARG_DRAWER = "isDrawer"

        @JvmStatic
        fun newInstance(resVersionId: String?, pageUrl: String?, isDrawer: Boolean) = ForumNewPostFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_RESOURCE, resVersionId)
                putString(ARG_PAGE_URL, pageUrl)
                putBoolean(ARG_DRAWER, isDrawer)
            }
        }
    }
}
