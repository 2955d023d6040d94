/*
 * Shows one forum question as a flat list: the question and its comments, then each answer
 * followed by its comments. Every action, from a vote to a new answer, goes through send, which
 * starts an ObservableTaskForum with this fragment as observer. update then either renders the
 * fetched detail or, for any other successful request, calls load to fetch the question again.
 * Rendering rebuilds mRows from the JSON and refreshes the adapter, which reads mRows for counting
 * and binding. Outside the drawer each render also stores the question as the activity result.
 */
package com.draledex.lib.ui.forum

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.comm.ObservableTask.ObservableTaskForum
import com.draledex.lib.data.forum.QuestionDetailed
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.ui.forum.entities.AnswerEntity
import com.draledex.lib.utils.UtilDate
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.studilib.R
import java.util.Observable
import java.util.Observer

/**
 * A question, its answers and the comments of both: votes and their undo, favourite, accepting
 * (by the asker) and certifying (by trainers) an answer, commenting and answering with attachments.
 * Every change is sent to the server, then the question is read again.
 */
class ForumPostDetailFragment : ForumAttachmentsFragment(), Observer {

    /** A question, an answer or a comment, as the detail call gives them. */
    class Post {
        /**
         * Field names match the keys of the detail JSON, which Gson maps by name; renaming one
         * leaves it at its default without an error.
         */
        var Id = 0
        var Title: String? = null
        var Body = ""
        var CreationDate = ""
        var Score = 0
        /**
         * vote treats 1 as the user's upvote and -1 as a downvote; any other value means neither.
         */
        var UserVote = 0
        /**
         * Nullable, and only true counts as favourited, so an absent flag reads as not favourited.
         */
        var IsFavorited: Boolean? = null
        var IsAccepted = false
        var IsCertified = false
        var OwnerUser = QuestionDetailed.Owner()
        var Comments: List<Post> = emptyList()
    }

    /**
     * kind is one of the KIND constants and also serves as the adapter view type.
     */
    private class Row(val post: Post, val kind: Int)

    private var mQuestionId = 0
    private var mIsFormateur = false
    /**
     * -1 until the first detail is read; the accept button compares it with the current user's id.
     */
    private var mAskerId = -1
    private val mRows = ArrayList<Row>()
    private lateinit var mList: RecyclerView
    private lateinit var mAnswer: EditText

    override fun getTitle(): String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mQuestionId = requireArguments().getInt(ARG_ID)
        mIsFormateur = requireArguments().getBoolean(ARG_FORMATEUR)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.forum_detail_fragment, container, false)
        mList = root.findViewById(R.id.forum_detail_list)
        mList.layoutManager = LinearLayoutManager(requireContext())
        mList.adapter = Adapter()
        mAnswer = root.findViewById(R.id.forum_answer_text)
        bindAttachments(root.findViewById(R.id.forum_answer_attachments))
        root.findViewById<View>(R.id.forum_answer_attach).setOnClickListener { askAttachment() }
        root.findViewById<View>(R.id.forum_answer_send).setOnClickListener { sendAnswer() }
        // Runs on every view creation, so coming back from the back stack fetches the question
        // again.
        load()
        return root
    }

    /**
     * The question id goes as the id argument, with no body.
     */
    private fun load() = send(ObservableTaskForum.GET_FORUM_QUESTION, null, mQuestionId.toString())

    private fun send(code: Int, body: String?, id: String) =
        ObservableTaskForum(requireContext(), code, body, id, null).addObserver(this)

    override fun update(observable: Observable, data: Any) {
        if (!isAdded) return
        val result = (observable as ObservableTaskForum).getmResult()
        // An error on any request only shows a toast; the list keeps its last state.
        if (result.startsWith("{\"ERROR\":")) {
            Toast.makeText(requireContext(), R.string.forum_action_failed, Toast.LENGTH_LONG).show()
            return
        }
        // The answer box and attachments are cleared only after the server accepted the answer, so
        // a failed send keeps the user's text and files.
        if (data == ObservableTaskForum.POST_FORUM_ADD_ANSWER_ON_QUESTION) {
            mAnswer.setText("")
            mUploads.clear()
        }
        // Each successful change triggers a full reload instead of patching a row, so scores and
        // flags always come from the server.
        if (data == ObservableTaskForum.GET_FORUM_QUESTION) show(result) else load()
    }

    private fun show(result: String) {
        val detail = JsonParser.parseString(result).asJsonObject
        val gson = Gson()
        val question = gson.fromJson(detail["Question"], Post::class.java)
        // Read straight from the raw JSON, OwnerUser.userId, for the accept button check.
        mAskerId = detail["Question"].asJsonObject["OwnerUser"].asJsonObject["userId"].asInt
        mRows.clear()
        addWithComments(question, KIND_QUESTION)
        // Answers keep server order; e.g. a question with 2 comments and one answer with 1 comment
        // gives the rows Q, C, C, A, C.
        detail["Answers"].asJsonArray.forEach { addWithComments(gson.fromJson(it, Post::class.java), KIND_ANSWER) }
        mList.adapter?.notifyDataSetChanged()
        if (!requireArguments().getBoolean(ARG_DRAWER))
            // Set again on each load, so the list gets the latest score and flags even after
            // several changes.
            activity?.setResult(Activity.RESULT_OK, Intent().putExtra("questionDetailed", gson.fromJson(detail["Question"], QuestionDetailed::class.java)))
    }

    private fun addWithComments(post: Post, kind: Int) {
        mRows.add(Row(post, kind))
        post.Comments.forEach { mRows.add(Row(it, KIND_COMMENT)) }
    }

    private fun vote(row: Row, up: Boolean) {
        val id = row.post.Id.toString()
        // Pressing the current direction again undoes it: with UserVote 1 an upvote press sends
        // the undo code, while with UserVote -1 an upvote press sends a plain upvote.
        val undo = row.post.UserVote == if (up) 1 else -1
        val code = when (row.kind) {
            KIND_QUESTION -> if (up) (if (undo) ObservableTaskForum.POST_FORUM_UNDO_UPVOTE_QUESTION else ObservableTaskForum.POST_FORUM_UPVOTE_QUESTION)
            else (if (undo) ObservableTaskForum.POST_FORUM_UNDO_DOWNVOTE_QUESTION else ObservableTaskForum.POST_FORUM_DOWNVOTE_QUESTION)
            KIND_ANSWER -> if (up) (if (undo) ObservableTaskForum.POST_FORUM_UNDO_UPVOTE_ANSWER else ObservableTaskForum.POST_FORUM_UPVOTE_ANSWER)
            else (if (undo) ObservableTaskForum.POST_FORUM_UNDO_DOWNVOTE_ANSWER else ObservableTaskForum.POST_FORUM_DOWNVOTE_ANSWER)
            else -> if (undo) ObservableTaskForum.POST_FORUM_UNDO_UPVOTE_COMMENT else ObservableTaskForum.POST_FORUM_UPVOTE_COMMENT
        }
        // Votes send an empty body, not null, with the post id.
        send(code, "", id)
    }

    private fun comment(post: Post) {
        val text = EditText(requireContext())
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.forum_comment)
            .setView(text)
            .setPositiveButton(R.string.send) { _, _ ->
                if (text.text.isNotBlank())
                    // A comment goes as an answer entity with no files; blank text sends nothing.
                    send(ObservableTaskForum.POST_FORUM_ADD_COMMENT_ON_POST, Gson().toJson(AnswerEntity(text.text.toString(), emptyList())), post.Id.toString())
            }
            .setNegativeButton(R.string.button_cancel, null)
            .show()
    }

    private fun sendAnswer() {
        // A blank answer is dropped silently, unlike an unfinished attachment, which gets a toast.
        if (mAnswer.text.isBlank()) return
        val files = uploadedGuuids() ?: return
        send(ObservableTaskForum.POST_FORUM_ADD_ANSWER_ON_QUESTION, Gson().toJson(AnswerEntity(mAnswer.text.toString(), files)), mQuestionId.toString())
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = mRows.size

        /**
         * The row kind is the view type, so comments get the compact layout.
         */
        override fun getItemViewType(position: Int) = mRows[position].kind

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(if (viewType == KIND_COMMENT) R.layout.forum_detail_comment else R.layout.forum_detail_post, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = mRows[position]
            val post = row.post
            val view = holder.itemView
            // A null or empty value hides its view, so e.g. an answer's null Title takes no space.
            fun text(id: Int, value: CharSequence?) = view.findViewById<TextView>(id).apply { text = value; visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE }
            fun button(id: Int, shown: Boolean, selected: Boolean, action: () -> Unit) = view.findViewById<Button>(id).apply {
                visibility = if (shown) View.VISIBLE else View.GONE
                isSelected = selected
                setOnClickListener { action() }
            }
            text(R.id.forum_post_body, post.Body)
            text(R.id.forum_post_author, post.OwnerUser.pseudo + " · " + UtilDate.getFormattedDate(UtilDate.getTimeStampFromIsoServer(post.CreationDate, view.context), view.context))
            text(R.id.forum_post_score, post.Score.toString())
            button(R.id.forum_post_upvote, true, post.UserVote == 1) { vote(row, true) }
            // Comment rows stop after body, author, score and upvote; the views below are looked
            // up only on question and answer rows.
            if (row.kind == KIND_COMMENT) return
            text(R.id.forum_post_title, post.Title)
            text(R.id.forum_post_flags, listOfNotNull(
                view.context.getString(R.string.forum_accepted).takeIf { post.IsAccepted },
                view.context.getString(R.string.forum_certified).takeIf { post.IsCertified }).joinToString(" · "))
            val isAnswer = row.kind == KIND_ANSWER
            button(R.id.forum_post_downvote, true, post.UserVote == -1) { vote(row, false) }
            // Favourite is offered only on the question row and toggles by its current flag.
            button(R.id.forum_post_favorite, !isAnswer, post.IsFavorited == true) {
                send(if (post.IsFavorited == true) ObservableTaskForum.POST_FORUM_UNDO_SET_AS_FAVORITE_QUESTION else ObservableTaskForum.POST_FORUM_SET_AS_FAVORITE_QUESTION, "", post.Id.toString())
            }
            // Accept appears only on answers, and only when the current user asked the question.
            button(R.id.forum_post_accept, isAnswer && mAskerId == UserLMS.getInstance(view.context).mId, post.IsAccepted) {
                send(if (post.IsAccepted) ObservableTaskForum.POST_FORUM_UNDO_ACCEPT_ANSWER else ObservableTaskForum.POST_FORUM_ACCEPT_ANSWER, "", post.Id.toString())
            }
            // Certify appears only on answers, and only when the trainer flag was passed at
            // creation.
            button(R.id.forum_post_certify, isAnswer && mIsFormateur, post.IsCertified) {
                send(if (post.IsCertified) ObservableTaskForum.POST_FORUM_UNDO_CERTIFY_ANSWER else ObservableTaskForum.POST_FORUM_CERTIFY_ANSWER, "", post.Id.toString())
            }
            button(R.id.forum_post_comment, true, false) { comment(post) }
        }
    }

    companion object {
        private const val ARG_ID = "id_question"
        private const val ARG_DRAWER = "isDrawer"
        private const val ARG_FORMATEUR = "isForumFormateur"
        /**
         * These values double as RecyclerView view types and must stay distinct.
         */
        private const val KIND_QUESTION = 0
        private const val KIND_ANSWER = 1
        private const val KIND_COMMENT = 2

        @JvmStatic
        fun newinstance(id: Int, isDrawer: Boolean, isFormateur: Boolean) = ForumPostDetailFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_ID, id)
                putBoolean(ARG_DRAWER, isDrawer)
                putBoolean(ARG_FORMATEUR, isFormateur)
            }
        }
    }
}
