/*
 * Maps a messenger conversation to a row of table_conversations in Provider. The static helpers
 * give a sorted cursor loader, mark the last message read, read one column by conversation id and
 * empty the table. Writes go through the content resolver, so Provider notifies observers, while
 * the column reads go straight to Provider's database.
 */
package com.draledex.lib.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

/**
 * A messenger conversation; its _id is the server's conversation id.
 */
public class Conversation {

    public String mId = "";
    public String mSubject = "";
    public String mUsersPseudo = "";
    public String mUserId = "";
    public long mDate = 0;
    public boolean mLastMessageRead = false;
    public String mUrlImg = "";

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The server id is used as both _id and conv_id. Provider's insert then finds an existing
        // row by _id and updates it instead of adding a second row.
        values.put(Conversations._ID, mId);
        values.put(Conversations.CONVERSATION_ID, mId);
        values.put(Conversations.CONVERSATION_SUBJECT, mSubject);
        values.put(Conversations.CONVERSATION_USERS_PSEUDO, mUsersPseudo);
        values.put(Conversations.CONVERSATION_USER_ID, mUserId);
        values.put(Conversations.CONVERSATION_DATE, mDate);
        // Stored as the integers 1 and 0 rather than as a Boolean, so Provider does not turn it
        // into the text "true" or "false".
        values.put(Conversations.CONVERSATION_LAST_MESSAGE_READ, mLastMessageRead ? 1 : 0);
        values.put(Conversations.CONVERSATION_URL_IMG, mUrlImg);
        return values;
    }

    public static final class Conversations implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.ecolems.data.Provider/table_conversations");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.conversations";

        public static final String CONVERSATION_ID = "conv_id";
        public static final String CONVERSATION_SUBJECT = "conv_subject";
        public static final String CONVERSATION_USERS_PSEUDO = "conv_users_pseudo";
        public static final String CONVERSATION_USER_ID = "conv_user_id";
        public static final String CONVERSATION_DATE = "conv_date";
        public static final String CONVERSATION_LAST_MESSAGE_READ = "conv_last_msg_read";
        public static final String CONVERSATION_URL_IMG = "url_img";

        private Conversations() {
        }

        /** Newest conversation first unless a sort order is given. */
        public static CursorLoader getCursorLoader(Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String order = sortOrder == null || sortOrder.isEmpty() ? CONVERSATION_DATE + " DESC" : sortOrder;
            return new CursorLoader(context, CONTENT_URI, projection, selection, selectionArgs, order);
        }

        public static void setLastMessageRead(Context context, String conversationId) {
            ContentValues values = new ContentValues();
            values.put(CONVERSATION_LAST_MESSAGE_READ, 1);
            // Matches on conv_id, not on _id. An unknown id updates no row.
            context.getContentResolver().update(CONTENT_URI, values, CONVERSATION_ID + " = ?", new String[]{conversationId});
        }

        public static String getSubjectFromConversationId(String conversationId) {
            return getColumnOfConversation(CONVERSATION_SUBJECT, conversationId);
        }

        public static String getUsersFromConversationId(String conversationId) {
            return getColumnOfConversation(CONVERSATION_USERS_PSEUDO, conversationId);
        }

        private static String getColumnOfConversation(String column, String conversationId) {
            // Needs Provider.onCreate to have run, because rawQuery uses its database helper. The
            // try block closes the cursor.
            try (Cursor cursor = Provider.rawQuery("SELECT " + column + " FROM table_conversations WHERE conv_id = ?", conversationId)) {
                // An unknown conversation id gives the empty text, not null.
                return cursor.moveToFirst() ? cursor.getString(0) : "";
            }
        }

        public static void clearTable(Context context) {
            // A null selection deletes every row of the table.
            context.getContentResolver().delete(CONTENT_URI, null, null);
        }
    }
}
