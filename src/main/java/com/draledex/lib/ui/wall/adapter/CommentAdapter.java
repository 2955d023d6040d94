/*
 * Lists one post at position 0 and its comments after it, and binds each row through Holder, which
 * turns an author id into a User with the shared map. A like tap only calls the listener with the
 * id as text and chooses like or undo from the flag held on the post or comment. The adapter
 * changes no flag itself, and setPost, addOneComment and updateUserMap notify nothing, so the
 * caller must update the data and refresh the rows. WallItemHolder and showAttachments are static,
 * so PostListFragment's rows use them too.
 */
package com.draledex.lib.ui.wall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.data.wall.Comment;
import com.draledex.lib.data.wall.Post;
import com.draledex.lib.data.wall.WallAttachment;
import com.draledex.lib.utils.StringUtils;
import com.draledex.lib.utils.UtilDate;
import com.draledex.module_presentation_base.helpers.FileOpener;
import com.studilib.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * A wall post, first row, then its comments; each row shows its author, text, attached files and
 * likes, and its like button calls the listener.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {

    /**
     * The calls a row's like button makes, each with the id of the post or comment as text.
     */
    public interface CommentAdapterInterface {
        void likePost(String id);
        void undoLikePost(String id);
        void likeComment(String id);
        void undoLikeComment(String id);
    }

    /** The authors by id; the map handed in is kept, so what its owner adds later shows too. */
    private final HashMap<Integer, User> mUserMap;
    private Post mPost;
    private final CommentAdapterInterface mListener;

    /** The wall type and the activity that the callers hand in are not needed to show the rows. */
    public CommentAdapter(HashMap<Integer, User> userMap, Post post, int wallType, MyAbstractActivity activity, CommentAdapterInterface listener) {
        // A null map is replaced by an empty one, so lookups never run on null.
        mUserMap = userMap != null ? userMap : new HashMap<>();
        mPost = post;
        mListener = listener;
    }

    public void updateUserMap(HashMap<Integer, User> userMap) {
        // Entries are copied into the kept map, which may be the caller's own, so the caller's map
        // changes as well.
        mUserMap.putAll(userMap);
    }

    public void setPost(Post post) {
        mPost = post;
    }

    public void addOneComment(Comment comment) {
        // Needs a post to be set; the post object's own list grows, so its holder sees the comment
        // too, and the adapter must still be notified.
        mPost.mCommentList.add(comment);
    }

    @Override
    public int getItemCount() {
        // Row 0 is the post, so a post with 3 comments gives 4 rows; with no post there are none.
        return mPost == null ? 0 : 1 + mPost.mCommentList.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wall_comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (position == 0) {
            holder.bind(mPost.mUser, mPost.mContent, mPost.mCreationDate, mPost.mAttachments, mPost.mLikers.size(), mPost.mIsLiked);
            holder.mLike.setOnClickListener(v -> {
                // The flag is read at tap time from the current mPost, so the choice follows any
                // change made to the post before the tap.
                if (mPost.mIsLiked) mListener.undoLikePost(String.valueOf(mPost.mId));
                else mListener.likePost(String.valueOf(mPost.mId));
            });
        } else {
            // Position 1 is the first comment, hence the shift by one.
            Comment comment = mPost.mCommentList.get(position - 1);
            holder.bind(comment.mUser, comment.mContent, comment.mCreationDate, comment.mAttachments, comment.mLikers.size(), comment.mLiked);
            holder.mLike.setOnClickListener(v -> {
                if (comment.mLiked) mListener.undoLikeComment(String.valueOf(comment.mId));
                else mListener.likeComment(String.valueOf(comment.mId));
            });
        }
    }

    /** Shows each attached file by its label; a tap opens it. */
    public static void showAttachments(LinearLayout container, List<WallAttachment> attachments) {
        // Rows are recycled, so files left by a row bound earlier are cleared first.
        container.removeAllViews();
        Context context = container.getContext();
        for (WallAttachment attachment : attachments) {
            TextView file = (TextView) LayoutInflater.from(context).inflate(R.layout.wall_attachment_item, container, false);
            file.setText(attachment.mLabel);
            file.setOnClickListener(v -> {
                try {
                    // The attachment's file name is handed to FileOpener as its URL; an
                    // IOException shows a try-later message instead.
                    FileOpener.openURL(context, attachment.mFilename);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.error_try_later, Toast.LENGTH_SHORT).show();
                }
            });
            container.addView(file);
        }
    }

    /** The views of a post or a comment: its author, date, text, files and likes. */
    public static class WallItemHolder extends RecyclerView.ViewHolder {
        final ImageView mPhoto;
        final TextView mAuthor;
        final TextView mDate;
        final TextView mContent;
        final LinearLayout mAttachments;
        final TextView mLikes;

        public WallItemHolder(View view) {
            super(view);
            mPhoto = view.findViewById(R.id.iv_wall_author_photo);
            mAuthor = view.findViewById(R.id.tv_wall_author);
            mDate = view.findViewById(R.id.tv_wall_date);
            mContent = view.findViewById(R.id.tv_wall_content);
            mAttachments = view.findViewById(R.id.ll_wall_attachments);
            mLikes = view.findViewById(R.id.tv_wall_likes);
        }

        /** [user] may be null when the author is not known: the name is then left empty. */
        public void bind(User user, String content, String date, List<WallAttachment> attachments, int likes) {
            Context context = itemView.getContext();
            mAuthor.setText(user != null ? user.mPseudo : "");
            // A null date shows nothing; a date in none of the server's ISO forms makes UtilDate
            // throw IllegalArgumentException here. A date that falls today shows its time, and any
            // other date shows the day.
            mDate.setText(date == null ? "" : UtilDate.getFormattedDate(Long.parseLong(UtilDate.getTimeStampStringFromIsoServer(date, context)), context));
            mContent.setText(content);
            showAttachments(mAttachments, attachments);
            // Picks the plural form for the count and formats the count into the text.
            mLikes.setText(context.getResources().getQuantityString(R.plurals.wall_likes, likes, likes));
            // The default picture shows while the photo loads and when the load fails; the photo
            // is cropped to a circle.
            Glide.with(itemView).load(StringUtils.getSmallImageUrl(user != null ? user.mUrlProfileImg : ""))
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_user_default_big).error(R.drawable.ic_user_default_big))
                    .into(mPhoto);
        }
    }

    /**
     * Not static, so bind can reach the adapter's mUserMap.
     */
    public class Holder extends WallItemHolder {
        final Button mLike;

        Holder(View view) {
            super(view);
            mLike = view.findViewById(R.id.bt_wall_like);
        }

        /**
         * Turns the author id into a User through the shared map, binds the inherited views, then
         * labels the button from the liked flag.
         */
        void bind(int author, String content, String date, List<WallAttachment> attachments, int likes, boolean liked) {
            bind(mUserMap.get(author), content, date, attachments, likes);
            mLike.setText(liked ? R.string.wall_unlike : R.string.wall_like);
        }
    }
}
