/*
 * Shows the signed-in user's conversations in a scrolling list and hands a tapped conversation to
 * the host activity. Creating the view asks the messaging task to fetch conversations, and each
 * swipe-to-refresh asks again. The cursor loader started in onViewCreated delivers rows to
 * onLoadFinished, which builds or refreshes the inner adapter. The adapter maps column indexes by
 * name once, shows or hides the empty-state text, and binds each row with bold text when the
 * conversation is unread. A tap marks the row read, tells the activity through
 * ConversationListener and asks the task to open that conversation.
 */
package com.draledex.lib.ui.messagerie;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Conversation;
import com.draledex.lib.notifications.MyNotificationManager;
import com.draledex.lib.utils.UtilDate;
import com.studilib.R;

import java.util.Random;

public class ConversationsListFragment extends MyAbstractFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Key for the int argument: newInstance stores it and onCreate copies it into
     * mSelectedConversation.
     */
    public static final String ARG_SELECTED_CONVERSATION = "arg_selected_conversation";

    private FloatingActionButton mButtonNewConversation;
    private ListConversationAdapter mListConversationAdapter = null;
    private TextView mTextViewNoneConversation;
    private RecyclerView mRecyclerView;

    private ConversationListener mListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Stays -1 when the fragment has no arguments.
     */
    private int mSelectedConversation = -1;

    public static ConversationsListFragment newInstance(int selectedConversation) {
        Bundle args = new Bundle();
        args.putInt(ARG_SELECTED_CONVERSATION, selectedConversation);

        ConversationsListFragment fragment = new ConversationsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mSelectedConversation = getArguments().getInt(ARG_SELECTED_CONVERSATION);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messagerie_conversation_list_fragment, container, false);

        // Views are looked up before any fetch or load, so the adapter built later in
        // onLoadFinished finds the empty-state text view already set.
        getAllViews(view);
        getAllConversations();

        // A refresh only re-requests the fetch; the list itself changes only when the loader
        // delivers a new cursor to onLoadFinished.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mSwipeRefreshLayout.setRefreshing(true);
                        getAllConversations();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The recycler view must be set before initLoader below, because onLoadFinished attaches
        // the adapter to it.
        mRecyclerView = view.findViewById(R.id.recycler_view_conversations);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mButtonNewConversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent registerIntent = new Intent(getActivity(), NewConversationActivity.class);
                startActivity(registerIntent);
            }
        });

        // Loader id 6: conversations list
        LoaderManager.getInstance(this).initLoader(6, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ConversationListener, otherwise this cast throws
        // ClassCastException at attach time.
        mListener = (ConversationListener) activity;

        //Remove Notifications for new messages
        MyNotificationManager.removeNewMessageNotification(activity.getApplicationContext());
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Loads all provider rows: no projection, selection, arguments or sort order is passed.
        return Conversation.Conversations.getCursorLoader(getActivity(), null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The first result builds the adapter and maps the column indexes. Later results swap
        // the cursor, keep that mapping, and attach the adapter to a recreated recycler view.
        if (mListConversationAdapter == null) {
            mListConversationAdapter = new ListConversationAdapter(data);
            mRecyclerView.setAdapter(mListConversationAdapter);
        } else {
            mListConversationAdapter.swapCursor(data);
            if (mRecyclerView.getAdapter() != mListConversationAdapter) {
                mRecyclerView.setAdapter(mListConversationAdapter);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        //Do nothing
    }

    @Override
    public String getPageNameForAnalytics() {
        return null;
    }

    @Override
    protected void isConnected() {

    }

    @Override
    protected void notConnected() {

    }

    @Override
    protected String getTitle() {
        return null;
    }


    @Override
    public void getAllViews(View view) {
        mTextViewNoneConversation = view.findViewById(R.id.none_conversation);
        mButtonNewConversation = view.findViewById(R.id.bt_new_conversation);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
    }

    /**
     * Does nothing when the user is not connected, so an offline refresh leaves the current list
     * as it is.
     */
    private void getAllConversations(){
        if (UserLMS.getInstance(mContext).isConnected()){
            // 201: fetch all conversations
            new ObservableTaskMessagerie(mContext, 201, null, null, null);
        }
    }

    /**
     * Rows are read from the cursor by adapter position. mSize is captured whenever a cursor is
     * set, so getItemCount reports that cursor's count at that moment.
     */
    public class ListConversationAdapter extends RecyclerView.Adapter<ConversationsHolder> {
        private int mSize;
        private Cursor mCursor;
        private int mIntPseudo;
        private int mConversationId;
        private int mIntSubject;
        private int mIntDate;
        private int mIntLastMessageRead;
        private int mIntUrlPhoto;
        private int mIntUserId;

        /**
         * Column indexes are resolved by column name. A column missing from the cursor leaves its
         * index at 0, so binding would read column 0 for it.
         */
        public ListConversationAdapter(Cursor cursor) {
            super();
            mCursor = cursor;
            mCursor.moveToFirst();

            // For example, a count of 0 makes the "none" text visible with an empty list, and a
            // count of 3 hides it.
            mSize = mCursor.getCount();
            if (0 == mSize) {
                mTextViewNoneConversation.setVisibility(View.VISIBLE);
            } else {
                mTextViewNoneConversation.setVisibility(View.GONE);
            }

            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getColumnName(i)) {
                    case "conv_subject":
                        mIntSubject = i;
                        break;
                    case "conv_users_pseudo":
                        mIntPseudo = i;
                        break;
                    case "conv_user_id":
                        mIntUserId = i;
                        break;
                    case "conv_id":
                        mConversationId = i;
                        break;
                    case "conv_date":
                        mIntDate = i;
                        break;
                    case "conv_last_msg_read":
                        mIntLastMessageRead = i;
                        break;
                    case "url_img":
                        mIntUrlPhoto = i;
                        break;
                }
            }
        }

        @Override
        public ConversationsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            View view = layoutInflater.inflate(R.layout.cellule_adapter_messagerie_conversation, parent, false);

            return new ConversationsHolder(view);
        }

        @Override
        public void onBindViewHolder(final ConversationsHolder holder, int position) {
            // Each bind moves the shared cursor to this row, so every read below must happen
            // before another bind moves it.
            mCursor.moveToPosition(position);

            holder.mTextViewName.setText(mCursor.getString(mIntPseudo));
            // conv_date must hold a decimal long as text. A null or non-numeric value makes
            // Long.valueOf throw NumberFormatException.
            holder.mTextViewDate.setText(UtilDate.getFormattedDate(Long.valueOf(mCursor.getString(mIntDate)), mContext));
            holder.mTextViewSubject.setText(mCursor.getString(mIntSubject));
            holder.mConversationId = mCursor.getString(mConversationId);
            holder.mImageViewColor.setVisibility(View.GONE);
            // Only the exact value 1 counts as read; 0 or any other value counts as unread.
            holder.mLastMessageRead = 1 == mCursor.getInt(mIntLastMessageRead);
            holder.mStringUrlPhoto = mCursor.getString(mIntUrlPhoto);
            mCursor.getString(mIntPseudo);
            // The listener reads the holder's fields when the click happens, so a recycled holder
            // reports the row it was most recently bound to.
            holder.mCardViewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!holder.mLastMessageRead) {
                        // Only unread conversations are written back as read.
                        Conversation.Conversations.setLastMessageRead(mContext, holder.mConversationId);
                    }
                    // The second argument carries the conversation id. Subject and name come from
                    // the row's text views rather than the cursor.
                    mListener.getAConversation(holder.mStringUrlPhoto, holder.mConversationId, holder.mTextViewSubject.getText().toString(), holder.mTextViewName.getText().toString());
                    // 204: open the conversation
                    new ObservableTaskMessagerie(mContext, 204, null, holder.mConversationId, null);
                }
            });

            // Rows alternate: positions 0, 2, 4 get the light grey card, and 1, 3, 5 get white.
            if (0 == position % 2) {
                holder.mCardViewItem.setCardBackgroundColor(0xFFF1F1ED);
            } else {
                holder.mCardViewItem.setCardBackgroundColor(Color.WHITE);
            }

            // Both branches set all three views, because a recycled holder otherwise keeps the
            // previous row's typeface.
            if (1 != mCursor.getInt(mIntLastMessageRead)) {
                holder.mTextViewDate.setTypeface(null, Typeface.BOLD);
                holder.mTextViewSubject.setTypeface(null, Typeface.BOLD);
                holder.mTextViewName.setTypeface(null, Typeface.BOLD);
            } else {
                holder.mTextViewDate.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewSubject.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewName.setTypeface(null, Typeface.NORMAL);
            }
        }

        @Override
        public int getItemCount() {
            return mSize;
        }

        /**
         * Produces a repeatable color by seeding Random with the string parsed as a long, so equal
         * inputs give equal colors. Null is treated as "0", and a non-numeric string throws
         * NumberFormatException.
         */
        public int getUserColor(String firstName) {
            if (firstName == null) {
                firstName = "0";
            }
            Random rand = new Random(Long.valueOf(firstName));

            int r = rand.nextInt(0x0000000000ff0000);
            int g = rand.nextInt(0x000000000000ff00);
            int b = rand.nextInt(0x00000000000000ff);
            int color = new Color().rgb(r, g, b);

            return color;
        }

        /**
         * Replaces the cursor and recounts, but keeps the column indexes mapped at construction,
         * so the new cursor needs the same column layout.
         */
        public void swapCursor(Cursor cursor) {
            mCursor = cursor;
            mCursor.moveToFirst();

            mSize = mCursor.getCount();
            if (0 == mSize) {
                mTextViewNoneConversation.setVisibility(View.VISIBLE);
            } else {
                mTextViewNoneConversation.setVisibility(View.GONE);
            }

            // Rebinds every row, since no per-row difference is computed.
            notifyDataSetChanged();

        }
    }

    /**
     * Holds a row's views plus the id, read flag and photo URL from its last bind, which the click
     * listener reads.
     */
    public static class ConversationsHolder extends RecyclerView.ViewHolder {
        final TextView mTextViewName;
        final TextView mTextViewDate;
        final TextView mTextViewSubject;
        final FrameLayout mImageViewColor;
        final CardView mCardViewItem;
        String mConversationId;
        boolean mLastMessageRead;
        String mStringUrlPhoto;

        public ConversationsHolder(View view) {
            super(view);
            mTextViewName = view.findViewById(R.id.tv_item_conversation_author);
            mTextViewDate = view.findViewById(R.id.tv_item_conversation_date);
            mTextViewSubject = view.findViewById(R.id.tv_item_conversation_subject);
            mImageViewColor = view.findViewById(R.id.iv_item_conversation_color);
            mCardViewItem = view.findViewById(R.id.cv_wrapper);
        }
    }

    /**
     * Implemented by the host activity. It receives the photo URL, conversation id, subject and
     * user name of a tapped row, in that order.
     */
    public interface ConversationListener {
        void getAConversation(String strUrlPhoto, String strConversationTitle, String strSubject, String UserName);

    }
}
