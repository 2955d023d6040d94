/*
 * Shows the wall's feed for one filter and keeps it current in two ways. refresh() starts an
 * ObservableTaskWall fetch, and update() takes its result, merges the returned users into
 * mUserMap, replaces mPosts and redraws. While the fragment is started it is the activity's wall
 * listener, so hub events go through onPost, which finds the post by id on the main thread,
 * changes it in place and redraws. Publishing reads the text field and may first go through the
 * workgroup chooser; on success it clears the field and fetches again.
 */
package com.draledex.lib.ui.wall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.ObservableTask.ObservableTaskWall;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.profile.Workgroup;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.data.wall.Comment;
import com.draledex.lib.data.wall.Post;
import com.draledex.lib.ui.wall.adapter.CommentAdapter;
import com.draledex.lib.ui.wall.entities.PostEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.studilib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The posts of the wall that the user can see, with their authors, files, likes and comments; a
 * post opens its comments. A new post goes to the workgroups chosen in
 * NewPostWorkgroupChooserActivity. Posts, likes and comments broadcast by the hub show at once.
 */
public class PostListFragment extends MyAbstractFragment implements Observer, MyAbstractActivity.SignalRWallListener {

    /**
     * Bundle key for the filter index; onCreate reads it back and uses 0 when there are no
     * arguments.
     */
    private static final String ARG_FILTER = "filter";
    /** The feed's filters, by the position of their tab: all, the school's staff, pinned. */
    private static final String[] FILTERS = {"all", "official", "pinned"};
    /**
     * Request code that ties the chooser's result in onActivityResult to the publish flow started
     * by the button.
     */
    private static final int REQUEST_WORKGROUPS = 4101;

    /**
     * The posts shown, in adapter order; each fetch replaces them all and hub events change them
     * in place.
     */
    private final List<Post> mPosts = new ArrayList<>();
    /**
     * Authors by user id; fetches and hub events only add or overwrite entries, so users from
     * earlier fetches stay.
     */
    private final HashMap<Integer, User> mUserMap = new HashMap<>();
    /**
     * Index into FILTERS, so it must be 0 to 2 or refresh throws ArrayIndexOutOfBoundsException;
     * only at 0 are published posts inserted without a fetch.
     */
    private int mFilter;
    private PostAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEmpty;
    private EditText mNewPostBody;

    public static PostListFragment newInstance() {
        // The default is filter 0, the whole feed.
        return newInstance(0);
    }

    public static PostListFragment newInstance(int filter) {
        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FILTER, filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFilter = getArguments() != null ? getArguments().getInt(ARG_FILTER) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wall_post_list_fragment, container, false);
        getAllViews(view);
        return view;
    }

    @Override
    public void getAllViews(View view) {
        RecyclerView list = view.findViewById(R.id.recycler_view_wall_posts);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new PostAdapter();
        list.setAdapter(mAdapter);
        mEmpty = view.findViewById(R.id.tv_wall_empty);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // A pull fetches again; update() stops the spinner when the GET_POSTS result arrives,
        // whether it failed or not.
        mSwipeRefreshLayout.setOnRefreshListener(this::refresh);
        mNewPostBody = view.findViewById(R.id.et_new_post_body);
        view.findViewById(R.id.bt_publish_post).setOnClickListener(v -> {
            // Blank or whitespace-only text publishes nothing, but the body that is sent is the
            // untrimmed text.
            if (mNewPostBody.getText().toString().trim().isEmpty())
                return;
            // The post goes to the workgroups the user chooses, or to the whole wall when none is.
            if (UserLMS.getInstance(mContext).mWorkgroups.isEmpty())
                publish(new ArrayList<>());
            else
                startActivityForResult(new Intent(getActivity(), NewPostWorkgroupChooserActivity.class), REQUEST_WORKGROUPS);
        });
    }

    @Override
    public void onStart() {
        // Hub events reach this fragment only between onStart and onStop.
        super.onStart();
        ((MyAbstractActivity) requireActivity()).setSignalRWallListener(this);
        // Fetching on every start covers hub events that arrived while the listener was unset.
        refresh();
    }

    @Override
    public void onStop() {
        ((MyAbstractActivity) requireActivity()).setSignalRWallListener(null);
        super.onStop();
    }

    private void refresh() {
        // For filter 1 the query is "filter=official&workgroup=", with the workgroup left blank.
        new ObservableTaskWall(mContext, ObservableTaskWall.GET_POSTS, "filter=" + FILTERS[mFilter] + "&workgroup=", null, null).addObserver(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, or one that returns no data, publishes nothing and leaves the text
        // in place; a result without a list publishes to the whole wall.
        if (requestCode == REQUEST_WORKGROUPS && resultCode == Activity.RESULT_OK && data != null) {
            List<Workgroup> chosen = (List<Workgroup>) data.getSerializableExtra("SELECTED_WORKGROUPS");
            publish(chosen != null ? chosen : new ArrayList<>());
        }
    }

    private void publish(List<Workgroup> workgroups) {
        // Only the ids of the chosen workgroups are sent; an empty list is what the button uses
        // when the user has no workgroups.
        List<Integer> ids = new ArrayList<>();
        for (Workgroup workgroup : workgroups)
            ids.add(workgroup.id);
        String body = new Gson().toJson(new PostEntity(mNewPostBody.getText().toString(), ids, Collections.emptyList(), true));
        // The result comes back through update() with the code POST_NEW_POST.
        new ObservableTaskWall(mContext, ObservableTaskWall.POST_NEW_POST, body, null, null).addObserver(this);
    }

    @Override
    public void update(Observable observable, Object code) {
        // A task can finish after the fragment is detached; its result is then dropped, because
        // the views and context may be gone.
        if (getActivity() == null || !isAdded())
            return;
        String result = ((ObservableTaskWall) observable).getmResult();
        // The task reports failure as a JSON object that begins with an ERROR key, so a prefix
        // test separates it from a normal result.
        boolean failed = result.startsWith("{\"ERROR\":");
        if (ObservableTaskWall.GET_POSTS == (Integer) code) {
            // The spinner stops before the failure check, so a failed pull does not leave it
            // spinning; the posts already shown stay.
            mSwipeRefreshLayout.setRefreshing(false);
            if (failed)
                return;
            JsonObject items = JsonParser.parseString(result).getAsJsonObject().getAsJsonObject("items");
            // Users are merged, not replaced, because posts refer to their authors by id and
            // CommentsActivity also receives mUserMap.
            List<User> users = new Gson().fromJson(items.get("users"), new TypeToken<List<User>>() {}.getType());
            for (User user : users)
                mUserMap.put(user.mId, user);
            // The posts are replaced, so a fetch drops any post a hub event inserted that the
            // server no longer returns for this filter.
            mPosts.clear();
            mPosts.addAll(new Gson().fromJson(items.get("posts"), new TypeToken<List<Post>>() {}.getType()));
            showPosts();
        } else if (ObservableTaskWall.POST_NEW_POST == (Integer) code) {
            if (failed) {
                // The text stays on failure, so the user can send it again.
                Toast.makeText(mContext, R.string.wall_post_failed, Toast.LENGTH_SHORT).show();
            } else {
                mNewPostBody.setText("");
                // The new post appears through a fetch rather than being inserted here.
                refresh();
            }
        }
    }

    private void showPosts() {
        // The whole list is rebound, because both fetches and hub events may change any row.
        mAdapter.notifyDataSetChanged();
        mEmpty.setVisibility(mPosts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private Post post(String id) {
        // Hub ids arrive as text, so each post's id is turned into text before comparing; null
        // when the post is not in mPosts.
        for (Post post : mPosts)
            if (String.valueOf(post.mId).equals(id))
                return post;
        return null;
    }

    private Comment comment(Post post, String id) {
        // Matches by id as text, like post(); null when the post has no such comment.
        for (Comment comment : post.mCommentList)
            if (String.valueOf(comment.mId).equals(id))
                return comment;
        return null;
    }

    /** Applies a change from the hub to the post of the given id, on the main thread. */
    private void onPost(String id, PostChange change) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        // The lookup also runs on the main thread, so it sees the list the adapter draws; events
        // for posts not in this feed are dropped.
        activity.runOnUiThread(() -> {
            Post post = post(id);
            // isAdded is checked again, because the fragment may detach between posting the
            // runnable and running it.
            if (post != null && isAdded()) {
                change.apply(post);
                showPosts();
            }
        });
    }

    /**
     * One change to a post that was found, run by onPost on the main thread.
     */
    private interface PostChange {
        void apply(Post post);
    }

    @Override
    public void onPostPublished(Post post, User user) {
        Activity activity = getActivity();
        // Only the whole feed shows every new post; the official and pinned ones are refetched.
        if (activity != null)
            activity.runOnUiThread(() -> {
                // A post already listed, such as one this user published and then fetched, is not
                // added twice.
                if (!isAdded() || post(String.valueOf(post.mId)) != null)
                    return;
                if (mFilter != 0) {
                    refresh();
                    return;
                }
                // The author is stored first, so the new row can show the name.
                mUserMap.put(user.mId, user);
                // New posts go to the top of the list.
                mPosts.add(0, post);
                showPosts();
            });
    }

    @Override
    public void onWorkgroupPostPublished(String idWorkgroup, Post post, User user) {
        // Workgroup events are handled like wall events, and the workgroup id is not used; the
        // other workgroup callbacks below pass through in the same way.
        onPostPublished(post, user);
    }

    @Override
    public void onPostLiked(String id, User user) {
        onPost(id, post -> {
            // The check keeps a repeated broadcast from counting the same liker twice.
            if (!post.mLikers.contains(user.mId)) post.mLikers.add(user.mId);
        });
    }

    @Override
    public void onWorkgroupPostLiked(String idWorkgroup, String id, User user) {
        onPostLiked(id, user);
    }

    @Override
    public void onPostUnliked(String id, String idUser) {
        // Integer.valueOf makes remove treat the user id as a value; remove(int) would treat it as
        // a position. A non-numeric id throws NumberFormatException.
        onPost(id, post -> post.mLikers.remove(Integer.valueOf(idUser)));
    }

    @Override
    public void onWorkgroupPostUnliked(String idWorkgroup, String id, String idUser) {
        onPostUnliked(id, idUser);
    }

    @Override
    public void onPostRemoved(String id) {
        // The post that was found is removed itself; onPost then redraws and may show the empty
        // label.
        onPost(id, mPosts::remove);
    }

    @Override
    public void onWorkgroupPostRemoved(String idWorkgroup, String id) {
        onPostRemoved(id);
    }

    @Override
    public void onCommentPublished(String id, Comment comment, User user) {
        onPost(id, post -> {
            // A null user leaves the map unchanged, and the comment is still added.
            if (user != null) mUserMap.put(user.mId, user);
            // A comment whose id is already in the post is skipped, as with likes.
            if (comment(post, String.valueOf(comment.mId)) == null) post.mCommentList.add(comment);
        });
    }

    @Override
    public void onWorkgroupCommentPublished(String idWorkgroup, String id, Comment comment, User user) {
        onCommentPublished(id, comment, user);
    }

    @Override
    public void onCommentLiked(String id, String idComment, User user) {
        onPost(id, post -> {
            Comment comment = comment(post, idComment);
            // A like for a comment that is not loaded is ignored.
            if (comment != null && !comment.mLikers.contains(user.mId)) comment.mLikers.add(user.mId);
        });
    }

    @Override
    public void onWorkgroupCommentLiked(String idWorkgroup, String id, String idComment, User user) {
        onCommentLiked(id, idComment, user);
    }

    /** The hub hands the comment's id second and the user's third. */
    @Override
    public void onCommentUnliked(String id, String idComment, String idUser) {
        onPost(id, post -> {
            Comment comment = comment(post, idComment);
            if (comment != null) comment.mLikers.remove(Integer.valueOf(idUser));
        });
    }

    @Override
    public void onWorkgroupCommentUnliked(String idWorkgroup, String id, String idComment, String idUser) {
        onCommentUnliked(id, idComment, idUser);
    }

    @Override
    public void onCommentDeleted(String postId, String commentId) {
        onPost(postId, post -> post.mCommentList.remove(comment(post, commentId)));
    }

    @Override
    public void onWorkgroupCommentDeleted(String idWorkgroup, String postId, String commentId) {
        onCommentDeleted(postId, commentId);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_WALL);
    }

    @Override
    protected void isConnected() {
    }

    @Override
    protected void notConnected() {
    }

    private class PostAdapter extends RecyclerView.Adapter<PostHolder> {
        @NonNull
        @Override
        public PostHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PostHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wall_post_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PostHolder holder, int position) {
            Post post = mPosts.get(position);
            // The author comes from mUserMap and is null when that user was never loaded;
            // WallItemHolder.bind then leaves the name empty.
            holder.bind(mUserMap.get(post.mUser), post.mContent, post.mCreationDate, post.mAttachments, post.mLikers.size());
            // The quantity string picks the plural form for the count and puts the count into the
            // text.
            holder.mComments.setText(getResources().getQuantityString(R.plurals.wall_comments, post.mCommentList.size(), post.mCommentList.size()));
            // CommentsActivity reads the post, its authors, the wall type and the post's id.
            holder.itemView.setOnClickListener(v -> startActivity(new Intent(getActivity(), CommentsActivity.class)
                    .putExtra("WallPostComments", post)
                    .putExtra("userMap", mUserMap)
                    .putExtra("isWorkGroup", mFilter)
                    .putExtra(CommentsActivity.ARG_POST_ID, String.valueOf(post.mId))));
        }

        @Override
        public int getItemCount() {
            return mPosts.size();
        }
    }

    private static class PostHolder extends CommentAdapter.WallItemHolder {
        /**
         * The only view this row adds to WallItemHolder's; the post's likes show here as a count
         * only.
         */
        final TextView mComments;

        PostHolder(View view) {
            super(view);
            mComments = view.findViewById(R.id.tv_wall_comments);
        }
    }
}
