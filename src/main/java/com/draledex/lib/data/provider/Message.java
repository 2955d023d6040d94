/*
 * Models one chat message and its row in the provider's table_messages. A message is built from
 * given values through the public constructor and saved with saveMessageInDb. It can also be
 * rebuilt from the table by getParcoursFromId, which fills a blank instance column by column.
 * Messages also offers a CursorLoader for one conversation sorted by date, deletion by _id,
 * clearing the table, and a raw SQL lookup of the most recent conversation id.
 */
package com.draledex.lib.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

public class Message {

    // Database id
    public int mDbId;

    // Message data
    private String mId = "";
    private String mContent ="";
    private String mConversationId = "";
    private String mDate = "";
    private String mUserSenderId = "";
    private String mInfoAttachedDocuments = "";
    private String mUrlPhotoUserSender = "";

    // Constructor
    private Message(){

    }

    /**
     * Copies every argument into its field as given, with no defaults applied, so a null argument
     * replaces the empty-string default.
     */
    public Message(String id, String userSenderId, String content, String conversationId, String date, String attachedDocuments, String urlPhotoSender) {
        this.mContent = content;
        this.mConversationId = conversationId;
        this.mDate = date;
        this.mId = id;
        this.mUserSenderId = userSenderId;
        this.mInfoAttachedDocuments = attachedDocuments;
        this.mUrlPhotoUserSender = urlPhotoSender;
    }

    /**
     * Leaves _id out, so the provider assigns it on insert; mDbId is not written.
     */
    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put(Messages.MESSAGE_ID, this.mId);
        values.put(Messages.MESSAGE_CONTENT, this.mContent);
        values.put(Messages.MESSAGE_CONVERSATION_ID, this.mConversationId);
        values.put(Messages.MESSAGE_DATE, this.mDate);
        values.put(Messages.MESSAGE_SENDER_ID, this.mUserSenderId);
        values.put(Messages.MESSAGE_ATTACHED_DOC, this.mInfoAttachedDocuments);
        values.put(Messages.MESSAGE_URL_PHOTO_SENDER, this.mUrlPhotoUserSender);
        return values;
    }

    public static final class Messages implements BaseColumns {

        private Messages(){}

        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.ecolems.data.Provider/table_messages");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.Messages";
        public static final String GET_LAST_CONV_ID ="vnd.android.cursor.dir/vnd.jwei512.LastMessageConvId";
        // Database column names
        public static final String MESSAGE_DB_INDEX = BaseColumns._ID;
        public static final String MESSAGE_ID = "msg_id";
        public static final String MESSAGE_SENDER_ID = "msg_sender_id";
        public static final String MESSAGE_URL_PHOTO_SENDER = "msg_url_photo_sender";
        public static final String MESSAGE_CONVERSATION_ID = "msg_conv_id";
        public static final String MESSAGE_CONTENT = "msg_content";
        public static final String MESSAGE_DATE = "msg_date";
        public static final String MESSAGE_ATTACHED_DOC = "msg_attached_doc";

        /**
         * Inserts the message as a new row.
         */
        public static void saveMessageInDb(Context context, Message message) {
            context.getContentResolver().insert(CONTENT_URI, message.getContentValues());
        }

        /**
         * Removes the row of table_messages whose _id equals photoDbID.
         */
        public static void deletePhotoFromDb(Context context, int photoDbID) {
            context.getContentResolver().delete(CONTENT_URI, Messages.MESSAGE_DB_INDEX + " = ?",
                    new String[]{"" + photoDbID});
        }

        /**
         * Rows are sorted by date ascending. A non-empty conversationDbId replaces the caller's
         * selection and arguments with a filter on msg_conv_id; otherwise they pass through
         * unchanged.
         */
        public static CursorLoader getCursorLoader(Context context, String[] projection, String selection,  String[] selectionArgs, String conversationDbId) {
            String[] args = selectionArgs;
            String sort = Messages.MESSAGE_DATE + " ASC " ;
            String selectionM = selection;

            if(conversationDbId != null && !conversationDbId.isEmpty()) {
                selectionM = Messages.MESSAGE_CONVERSATION_ID +" =? ";
                args = new String[] { conversationDbId };
            }

            return new CursorLoader(context, CONTENT_URI, projection, selectionM, args, sort);
        }

        /**
         * Finds a message by its msg_id, not its _id, and copies only the first matching row. With
         * no match, or a null cursor, the returned message keeps its empty-string defaults.
         */
        public static Message getParcoursFromId(Context context, String id) {
            String selection = Messages.MESSAGE_ID +" = ? ";
            String[] parametters = {id};

            Message message = new Message();

            Cursor cursor = context.getContentResolver().query(CONTENT_URI, null,
                    selection, parametters, null);

            if(cursor != null) {
                boolean hasRow = cursor.moveToFirst();
                // hasRow ends the loop at once when the cursor is empty, so no column is read from
                // an unpositioned cursor.
                for(int i = 0; hasRow && i < cursor.getColumnCount(); i++) {        // get next column
                    switch(cursor.getColumnName(i)) {
                        case Messages.MESSAGE_ID: {
                            message.mId = cursor.getString(i);
                            break;
                        }
                        case Messages.MESSAGE_DATE: {
                            message.mDate = cursor.getString(i);
                            break;
                        }
                        case Messages.MESSAGE_SENDER_ID: {
                            message.mUserSenderId = cursor.getString(i);
                            break;
                        }
                        case Messages.MESSAGE_CONVERSATION_ID: {
                            message.mConversationId = cursor.getString(i);
                            break;
                        }
                        case Messages.MESSAGE_CONTENT: {
                            message.mContent = cursor.getString(i);
                            break;
                        }
                        case Messages.MESSAGE_URL_PHOTO_SENDER:{
                            message.mUrlPhotoUserSender = cursor.getString(i);
                            break;
                        }
                        case Messages.MESSAGE_ATTACHED_DOC: {
                            message.mInfoAttachedDocuments = cursor.getString(i);
                            break;
                        }
                    }
                }

                // Closed whether or not a row was found.
                cursor.close();
            }

            return message;
        }

        /**
         * Returns the conv_id of the conversation with the largest conv_date, taken from the first
         * row if several share that date. On an empty table MAX yields NULL, conv_date = NULL
         * matches nothing, and the method returns null.
         */
        public static String selectConvIdFromLastMessageReceived() {
            String convId;
            String query = "SELECT conv_id FROM table_conversations WHERE conv_date = ( SELECT MAX(conv_date) FROM table_conversations )";

            // Runs the SQL through Provider.rawQuery instead of the content resolver, so no
            // Context is needed.
            Cursor cursor = Provider.rawQuery(query);
            if(cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("conv_id");
                convId = cursor.getString(index);
            } else {
                convId = null;
            }

            cursor.close();
            return convId;
        }

        /**
         * Deletes every message row.
         */
        public static void clearTable(Context context) {
            context.getContentResolver().delete(CONTENT_URI, null, null);
        }

    }
}
