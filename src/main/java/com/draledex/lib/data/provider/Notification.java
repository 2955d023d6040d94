/*
 * Maps notification records between JSON (through Gson annotations), the in-memory Notification
 * object and rows of the notifications table, reached through the content provider URI or raw SQL.
 * Rows are written from getContentValues, which stores an unread notification's read date as the
 * text "false", and read back by getAllNotifications, getNotificationFromId or buildFromCursor,
 * which turn "false" into an empty string again. Marking as read and deleting first change the
 * local rows. They then build a JSON array of {NotificationId, DateTime} entries on top of the one
 * kept in default shared preferences, under one key per action, and hand it to an ObservableTask
 * with code 17 for read or 18 for delete. A separate switch sends an analytics event when a
 * notification of a listed type is clicked.
 */
package com.draledex.lib.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.R;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.utils.UtilDate;

import java.util.ArrayList;
import java.util.List;

public class Notification
{
    /**
     * Server id, stored in notif_id and written unquoted as NotificationId in the JSON lists,
     * where Integer.valueOf parses it back, so the list code expects it to hold a decimal integer.
     */
    @Expose @SerializedName( "notificationId" )
    public String           mId;
    /**
     * Local row key, filled only from the _ID column when rows are read; it has no serialized name
     * and getContentValues leaves it out, so inserts let the provider choose _ID while updates and
     * single deletes select the row by it.
     */
    public String           mDbId;
    @Expose @SerializedName( "message" )
    public String           mMessage    = "";
    @Expose @SerializedName( "notificationType" )
    public String           mType       = "";
    @Expose @SerializedName( "title" )
    public String           mTitle      = "";
    @Expose @SerializedName( "target" )
    public String           mTargetId   = "";
    /**
     * Filled only by buildFromCursor through a user lookup on mSenderId; the table keeps just the
     * sender id, so rows read by getAllNotifications or getNotificationFromId leave it null.
     */
    @Expose @SerializedName( "sender" )
    public User             mSender;
    @Expose @SerializedName( "creationDate" )
    public String           mDate       = "";
    /**
     * An empty string means unread; getContentValues and setAllReaded treat null the same way.
     */
    @Expose @SerializedName( "readDate" )
    public String           mReadDate   = "";
    @Expose @SerializedName( "senderId" )
    public String           mSenderId;

    public Notification()
    {
    }

    /**
     * Sets everything except mId, mDbId and mSender, so such an object needs mId before its id
     * goes into JSON or the notif_id column.
     */
    public Notification( String message, String type, String title,
                         String targetId, String date, String readDate,
                         String senderId )
    {
        mMessage = message;
        mType = type;
        mTitle = title;
        mTargetId = targetId;
        mDate = date;
        mReadDate = readDate;
        mSenderId = senderId;
    }

    /**
     * Copies every stored column except _ID; no read date is stored as "false". Callers overwrite
     * single keys afterwards, so an
     * update rewrites the whole row with the in-memory values.
     */
    private ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();

        values.put( Notifications.NOTIFICATION_ID, mId );
        values.put( Notifications.NOTIFICATION_MESSAGE, mMessage );
        values.put( Notifications.NOTIFICATION_TITRE, mTitle );
        values.put( Notifications.NOTIFICATION_TYPE, mType );
        values.put( Notifications.NOTIFICATION_DATE, mDate );
        values.put( Notifications.NOTIFICATION_READ_DATE, mReadDate == null || mReadDate.isEmpty() ? "false" : mReadDate );
        values.put( Notifications.NOTIFICATION_TARGET_ID, mTargetId );
        values.put( Notifications.NOTIFICATION_SENDER_ID, mSenderId );

        return values;
    }

    /**
     * This inner class defines the table contents of the Notifications table.
     */
    public final static class Notifications implements BaseColumns
    {
        /* Content provider stuff */
        public static final Uri CONTENT_URI = Uri.parse(
                "content://com.draledex.ecolems.data.Provider/"
                        + "table_notifications" );
        /**
         * MIME type for a set of notification rows, using the vnd.android.cursor.dir prefix that
         * marks a directory rather than a single item.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.notifications";

        // Database columns names and index
        public final static String NOTIFICATION_DB_INDEX   = _ID;
        public final static String NOTIFICATION_ID         = "notif_id";
        public final static String NOTIFICATION_TYPE       = "notif_type";
        public final static String NOTIFICATION_DATE       = "notif_date";
        public final static String NOTIFICATION_TARGET_ID  = "notif_target_id";
        /**
         * Holds the read date text, or the literal "false" for an unread row; the unread counts
         * below query on that literal, so any other marker would not be counted.
         */
        public final static String NOTIFICATION_READ_DATE  = "notif_read";
        public final static String NOTIFICATION_MESSAGE    = "notif_message";
        public final static String NOTIFICATION_TITRE        = "notif_titre";
        public final static String NOTIFICATION_SENDER_ID = "notif_sender_id";

        /**
         * Loads rows for the given projection and filter through the content provider, ordered by
         * notif_date descending.
         */
        public static CursorLoader getNotificationCursorLoader( Context context, String[] columns, String where, String[] selectArgs )
        {
            return new CursorLoader( context, Notification.Notifications.CONTENT_URI, columns,
                                     where, selectArgs, Notification.Notifications.NOTIFICATION_DATE + " DESC" );
        }

        /**
         * Rewrites the whole row from the object with the new read date, then builds the read-id
         * list for task code 17; the object passed in keeps its old mReadDate.
         */
        public static void setReaded( Context xContext, Notification xNotification, String xDateReaded )
        {
            ContentValues v = xNotification.getContentValues();

            // Replaces the "false" or older date that getContentValues copied from the object.
            v.put( NOTIFICATION_READ_DATE, xDateReaded );

            // The selection matches on _ID; mDbId + "" turns a null id into the text "null".
            xContext.getContentResolver().update( Notifications.CONTENT_URI, v, Notifications._ID + " = ?", new String[]{ xNotification.mDbId + "" } );
            // buildDataToSend returns the stored read list with this notification appended unless
            // its id is already there; the list is handed to the task but is not saved back to
            // preferences here.
            new ObservableTask( xContext,
                                17,
                                Notifications.buildDataToSend( xContext, "key_readed_notifications_ids", xDateReaded, xNotification.mId ),
                                xNotification.mId );
        }

        /**
         * Deletes only the local row by _ID, then hands the deleted list, built as in setReaded
         * but under the deleted key, to task code 18.
         */
        public static void removeNotificationFromDBWithId( Context xContext, Notification xNotification, String xReadedDate )
        {
            xContext.getContentResolver().delete( Notifications.CONTENT_URI, Notifications._ID + " = ?", new String[]{ xNotification.mDbId + "" } );

            new ObservableTask( xContext,
                                18,
                                Notifications.buildDataToSend( xContext, "key_deleted_notifications_ids", xReadedDate, xNotification.mId ),
                                xNotification.mId );
        }

        /**
         * Marks every unread row read with one date, adds an entry for each newly read id to the
         * read list in preferences, saves that list and sends the whole saved list with code 17.
         */
        public static void setAllReaded( Context context, String readedDate )
        {
            ArrayList<Notification> notifs = Notifications.getAllNotifications( context );
            String notifsToReadedStr = PreferenceManager.getDefaultSharedPreferences( context ).getString( "key_readed_notifications_ids", "" );

            JsonArray notifsReadedArray;
            // An empty preference means no earlier list; otherwise the stored text must parse as a
            // JSON array, or getAsJsonArray throws.
            if ( notifsToReadedStr.isEmpty() )
                notifsReadedArray = new JsonArray();
            else
                notifsReadedArray = new JsonParser().parse( notifsToReadedStr ).getAsJsonArray();

            for ( Notification notif : notifs )
            {
                // Rows that already hold a read date are skipped, so neither their row nor the
                // list changes for them.
                if ( notif.mReadDate == null || notif.mReadDate.isEmpty() )
                {
                    ContentValues v = notif.getContentValues();
                    v.put( NOTIFICATION_READ_DATE, readedDate );

                    context.getContentResolver().update( Notifications.CONTENT_URI, v, Notifications._ID + " = ?", new String[]{ notif.mDbId + "" } );

                    // Entry text: id 42 and date D give {"NotificationId": 42,  "DateTime": "D"};
                    // mId goes in without quotes, so it parses as a number.
                    String notifReadedJson = "{\"NotificationId\": " + notif.mId + ",  " +
                            "\"DateTime\": \"" + readedDate + "\"}";
                    boolean isAlreadyInJson = false;
                    // Scans the array including entries added earlier in this loop, so duplicate
                    // ids in the table yield one entry; a null or non-numeric mId makes
                    // Integer.valueOf throw NumberFormatException.
                    for ( JsonElement e : notifsReadedArray )
                    {
                        if ( e.getAsJsonObject().get( "NotificationId" ).getAsInt() == Integer.valueOf( notif.mId ) )
                        {
                            isAlreadyInJson = true;
                            break;
                        }
                    }

                    // An id already listed keeps its first DateTime; the new date only reaches the
                    // row.
                    if ( !isAlreadyInJson )
                        notifsReadedArray.add( new JsonParser().parse( notifReadedJson ).getAsJsonObject() );
                }
            }

            // Saved before the task is built, so the read just below returns the list written
            // here; apply updates the in-memory preferences at once and writes to disk later.
            PreferenceManager.getDefaultSharedPreferences( context ).edit().putString( "key_readed_notifications_ids", notifsReadedArray.toString() ).apply();

            // null in place of a single id, since the list covers every notification handled here.
            new ObservableTask( context,
                                17,
                                PreferenceManager
                                        .getDefaultSharedPreferences( context )
                                        .getString( "key_readed_notifications_ids", "" ),
                                null );
        }

        /**
         * Unlike setAllReaded, records every row whatever its read state, then deletes all rows.
         */
        public static void removeAllNotificationFromDB( Context context, String readedDate )
        {
            ArrayList<Notification> notifs = Notifications.getAllNotifications( context );

            String notifsToReadedStr = PreferenceManager.getDefaultSharedPreferences( context ).getString( "key_deleted_notifications_ids", "" );

            JsonArray notifsReadedArray;
            if ( notifsToReadedStr.isEmpty() )
                notifsReadedArray = new JsonArray();
            else
                notifsReadedArray = new JsonParser().parse( notifsToReadedStr ).getAsJsonArray();

            for ( Notification notif : notifs )
            {
                // Same entry format as in setAllReaded, with readedDate as the deletion time.
                String removedNotifJson = "{\"NotificationId\": " + notif.mId + ",  " +
                        "\"DateTime\": \"" + readedDate + "\"}";

                boolean isAlreadyInJson = false;
                for ( JsonElement e : notifsReadedArray )
                {
                    if ( e.getAsJsonObject().get( "NotificationId" ).getAsInt() == Integer.valueOf( notif.mId ) )
                    {
                        isAlreadyInJson = true;
                        break;
                    }
                }

                // Ids already in the deleted list keep their first DateTime, so the array grows by
                // one entry per new id.
                if ( !isAlreadyInJson )
                    notifsReadedArray.add( new JsonParser().parse( removedNotifJson ).getAsJsonObject() );
            }

            PreferenceManager.getDefaultSharedPreferences( context ).edit().putString(
                    "key_deleted_notifications_ids",
                    notifsReadedArray.toString() ).apply();

            // Deletes every row; the ids were collected at the start and the list is already
            // saved, so the task still sees them all.
            context.getContentResolver().delete( Notifications.CONTENT_URI, null, null );

            new ObservableTask( context,
                                18,
                                PreferenceManager
                                        .getDefaultSharedPreferences( context )
                                        .getString( "key_deleted_notifications_ids", "" ),
                                null );
        }

        /**
         * Returns the list under xReadedNotifKey, with one entry for xNotificationID added unless
         * present, as a JSON string, without saving it. Example: a stored list holding only id 5,
         * with id "7", gives two entries; with id "5" the stored list comes back unchanged.
         */
        public static String buildDataToSend( Context xContext, String xReadedNotifKey, String xReadedDate, String xNotificationID )
        {
            String notifsToReadedStr = PreferenceManager.getDefaultSharedPreferences( xContext )
                                                        .getString( xReadedNotifKey, "" );

            String readedNotifJson = "{\"NotificationId\": " + xNotificationID + ",  " +
                    "\"DateTime\": \"" + xReadedDate + "\"}";
            JsonArray notifsReadedArray;
            if ( notifsToReadedStr.isEmpty() )
                notifsReadedArray = new JsonArray();
            else
                notifsReadedArray = new JsonParser().parse( notifsToReadedStr ).getAsJsonArray();

            boolean isAlreadyInJson = false;
            for ( JsonElement e : notifsReadedArray )
            {
                // Compares as integers, so "07" matches a stored 7; a null or non-numeric id
                // throws NumberFormatException.
                if ( e.getAsJsonObject().get( "NotificationId" ).getAsInt() == Integer.valueOf( xNotificationID ) )
                {
                    isAlreadyInJson = true;
                    break;
                }
            }

            if ( !isAlreadyInJson )
                notifsReadedArray.add( new JsonParser().parse( readedNotifJson ).getAsJsonObject() );

            return notifsReadedArray.toString();
        }

        // Doubles single quotes so the value can be embedded in a quoted SQL literal
        /** The stored read date of a row, "" for an unread one (stored as "false"). */
        private static String readDateOf( String xStored )
        {
            // A null column value passes through as null.
            return "false".equals( xStored ) ? "" : xStored;
        }

        private static String escapeSqlLiteral( String xValue )
        {
            // Example: O'Neil becomes O''Neil; a null stays null, and string concatenation then
            // puts the text null inside the quotes.
            return xValue == null ? null : xValue.replace( "'", "''" );
        }

        public static int getNumberOfNotificationWithTypeNotOpen( Context context, String xType )
        {
            // Counts rows of that type whose read column holds the "false" marker written by
            // getContentValues.
            Cursor cursor = Provider.rawQuery( "SELECT _id FROM table_notifications WHERE notif_type = '" + escapeSqlLiteral( xType ) + "' AND notif_read = 'false'" );

            int count = cursor.getCount();
            cursor.close();
            return count;
        }

        public static int getNumberOfNotificationNotOpen()
        {
            // The same count across all types, for example for an overall unread badge.
            Cursor cursor = Provider.rawQuery( "SELECT _id FROM table_notifications WHERE notif_read = 'false'" );

            int count = cursor.getCount();
            cursor.close();
            return count;
        }

        public static Notification getNotificationWithTypeWithTargetId( String xType, String xTarget, Context context )
        {
            // Only the first match is returned when several rows share a type and target; with
            // none the result is null.
            Cursor cursor =
                    Provider.rawQuery( "SELECT * FROM table_notifications WHERE notif_type = '" + escapeSqlLiteral( xType ) + "' AND notif_target_id = '" + escapeSqlLiteral( xTarget ) + "'" );

            Notification notification = null;
            // We need at least one result
            if ( cursor.moveToFirst() )
            {
                notification = buildFromCursor( cursor, context );
            }
            cursor.close();
            return notification;
        }

        public static ArrayList< Notification > getAllNotifications( Context context )
        {
            // Every column, with no filter or sort order, so rows come in the order the provider
            // returns them.
            Cursor cursor = context.getContentResolver().query( Notifications.CONTENT_URI, null, null, null, null, null );
            ArrayList< Notification > notifs = new ArrayList<>();

            // A null cursor or an empty table gives an empty list.
            if ( cursor != null && cursor.getCount() > 0 )
            {
                cursor.moveToFirst();

                do
                {
                    Notification notif = new Notification();
                    // Maps by column name, so column order does not matter; columns without a case
                    // are ignored and mSender stays null.
                    for ( int i = 0; i < cursor.getColumnCount(); i++ )
                    {
                        switch ( cursor.getColumnName( i ) )
                        {
                            case Notification.Notifications.NOTIFICATION_DATE:
                                notif.mDate = cursor.getString( i );
                                break;
                            case Notification.Notifications.NOTIFICATION_DB_INDEX:
                                notif.mDbId = cursor.getString( i );
                                break;
                            case Notification.Notifications.NOTIFICATION_MESSAGE:
                                notif.mMessage = cursor.getString( i );
                                break;
                            case Notification.Notifications.NOTIFICATION_READ_DATE:
                                // Turns the stored "false" into "", so the object reads as unread.
                                notif.mReadDate = readDateOf( cursor.getString( i ) );
                                break;
                            case Notification.Notifications.NOTIFICATION_TARGET_ID:
                                notif.mTargetId = cursor.getString( i );
                                break;
                            case Notification.Notifications.NOTIFICATION_TITRE:
                                notif.mTitle = cursor.getString( i );
                                break;
                            case Notification.Notifications.NOTIFICATION_TYPE:
                                notif.mType = cursor.getString( i );
                                break;
                            case Notification.Notifications.NOTIFICATION_ID:
                                notif.mId = cursor.getString( i );
                                break;
                            case Notification.Notifications.NOTIFICATION_SENDER_ID:
                                notif.mSenderId = cursor.getString( i );
                                break;
                        }
                    }
                    notifs.add( notif );
                }
                while ( cursor.moveToNext() );
            }
            if ( cursor != null )
                cursor.close();

            return notifs;
        }

        /**
         * Expects the cursor already on a row that has every column named here, as SELECT * gives;
         * unlike getAllNotifications it also resolves the sender.
         */
        public static Notification buildFromCursor( Cursor xCursor, Context xContext )
        {
            Notification notification = new Notification();

            notification.mDbId = xCursor.getString( xCursor.getColumnIndex( Notifications.NOTIFICATION_DB_INDEX ) );
            notification.mId = xCursor.getString( xCursor.getColumnIndex( Notifications.NOTIFICATION_ID ) );
            notification.mTitle = xCursor.getString( xCursor.getColumnIndex( Notifications.NOTIFICATION_TITRE ) );
            notification.mType = xCursor.getString( xCursor.getColumnIndex( Notifications.NOTIFICATION_TYPE ) );
            notification.mTargetId = xCursor.getString( xCursor.getColumnIndex( Notifications.NOTIFICATION_TARGET_ID ) );
            notification.mDate = xCursor.getString( xCursor.getColumnIndex( Notifications.NOTIFICATION_DATE ) );
            notification.mSenderId = xCursor.getString( xCursor.getColumnIndex( Notifications.NOTIFICATION_SENDER_ID ) );
            notification.mMessage = xCursor.getString( xCursor.getColumnIndex( Notifications.NOTIFICATION_MESSAGE ) );
            notification.mReadDate = readDateOf( xCursor.getString( xCursor.getColumnIndex( Notifications.NOTIFICATION_READ_DATE ) ) );

            // The sender is looked up from the stored sender id.
            notification.mSender = User.Users.getUserFromId( xContext, notification.mSenderId );

            return notification;
        }

        /**
         * Looks up by the server id in notif_id, not by _ID; returns the first match, or null when
         * there is no row or the cursor is null.
         */
        public static Notification getNotificationFromId( Context xContext, String xNotificationId )
        {
            Notification notification = new Notification();

            Cursor cursor = xContext.getContentResolver().query( Notifications.CONTENT_URI, null, NOTIFICATION_ID + "=?", new String[]{ xNotificationId }, null, null );
            if ( cursor != null && cursor.moveToFirst() )
            {
                for ( int i = 0; i < cursor.getColumnCount(); i++ )
                {
                    switch ( cursor.getColumnName( i ) )
                    {
                        case Notification.Notifications.NOTIFICATION_DATE:
                            notification.mDate = cursor.getString( i );
                            break;
                        case Notification.Notifications.NOTIFICATION_DB_INDEX:
                            notification.mDbId = cursor.getString( i );
                            break;
                        case Notification.Notifications.NOTIFICATION_MESSAGE:
                            notification.mMessage = cursor.getString( i );
                            break;
                        case Notification.Notifications.NOTIFICATION_READ_DATE:
                            notification.mReadDate = readDateOf( cursor.getString( i ) );
                            break;
                        case Notification.Notifications.NOTIFICATION_TARGET_ID:
                            notification.mTargetId = cursor.getString( i );
                            break;
                        case Notification.Notifications.NOTIFICATION_TITRE:
                            notification.mTitle = cursor.getString( i );
                            break;
                        case Notification.Notifications.NOTIFICATION_TYPE:
                            notification.mType = cursor.getString( i );
                            break;
                        case Notification.Notifications.NOTIFICATION_ID:
                            notification.mId = cursor.getString( i );
                            break;
                        case Notification.Notifications.NOTIFICATION_SENDER_ID:
                            notification.mSenderId = cursor.getString( i );
                            break;
                    }
                }
            }
            else
                notification = null;

            if ( cursor != null )
                cursor.close();

            return notification;
        }

        /**
         * Converts every object with getContentValues and inserts them all in one provider call;
         * mDbId is not copied, so each row gets a new _ID, and an empty read date is stored as
         * "false".
         */
        public static void bulkInsert( Context xContext, List< Notification > xNotifList )
        {
            int size = xNotifList.size();
            ContentValues[] contentValuesArray = new ContentValues[size];
            for ( int i = 0; i < size; i++ )
                contentValuesArray[ i ] = xNotifList.get( i ).getContentValues();
            xContext.getContentResolver().bulkInsert( CONTENT_URI, contentValuesArray );
        }

        /**
         * Returns the greatest notif_date converted by UtilDate, or "" when the table has no date.
         */
        public static String getDateLastNotificationAsISO( Context xContext )
        {
            // MAX is aliased as max_date so the single result column can be found by name.
            Cursor cursor = xContext.getContentResolver().query( CONTENT_URI, new String[]{ "MAX(" + NOTIFICATION_DATE + ")" + " as max_date" }, null, null, null );

            String maxDateIso = "";
            // An aggregate query returns one row even on an empty table, with max_date null, so
            // the null check below is what keeps "" in that case.
            if ( cursor != null && cursor.getCount() > 0 )
            {
                cursor.moveToFirst();
                if ( cursor.getString( cursor.getColumnIndex( "max_date" ) ) != null )
                    maxDateIso = UtilDate.getIsoForDisplayFromTimeStamp( cursor.getString( cursor.getColumnIndex( "max_date" ) ) );
                cursor.close();
            }

            return maxDateIso;
        }

        /**
         * Deletes every row without recording anything in preferences or starting a task, unlike
         * removeAllNotificationFromDB.
         */
        public static void clearTable( Context xContext )
        {
            xContext.getContentResolver().delete( CONTENT_URI, null, null );
        }
    }

    /**
     * Sends one analytics event per clicked type: the notification category, then a string for the
     * type's family, then GA_NOTIFICATION_CLICKED. Types not listed send nothing, and a null type
     * throws NullPointerException from the string switch.
     */
    public static void sendGaTimingNotifClicked( Context xContext, String xNotifType )
    {
        switch ( xNotifType )
        {
            // FORUM
            case "FORUM_COMMENT":
                // The three forum types send the same forum event.
                Send_Ga_Timing.sendEvent( xContext,
                                          xContext.getString( R.string.GA_CATEGORY_NOTIFICATION ),
                                          xContext.getString( R.string.GA_CATEGORY_FORUM ),
                                          xContext.getString( R.string.GA_NOTIFICATION_CLICKED ) );
                break;
            case "FORUM_POST":
                Send_Ga_Timing.sendEvent( xContext,
                                          xContext.getString( R.string.GA_CATEGORY_NOTIFICATION ),
                                          xContext.getString( R.string.GA_CATEGORY_FORUM ),
                                          xContext.getString( R.string.GA_NOTIFICATION_CLICKED ) );
                break;
            case "FORUM_REPLY":
                Send_Ga_Timing.sendEvent( xContext,
                                          xContext.getString( R.string.GA_CATEGORY_NOTIFICATION ),
                                          xContext.getString( R.string.GA_CATEGORY_FORUM ),
                                          xContext.getString( R.string.GA_NOTIFICATION_CLICKED ) );
                break;

            // BLOG
            case "BLOG":
                Send_Ga_Timing.sendEvent( xContext,
                                          xContext.getString( R.string.GA_CATEGORY_NOTIFICATION ),
                                          xContext.getString( R.string.GA_SCREEN_BLOG ),
                                          xContext.getString( R.string.GA_NOTIFICATION_CLICKED ) );
                break;

            // APPLICATION
            case "APP_UPDATE":
                Send_Ga_Timing.sendEvent( xContext,
                                          xContext.getString( R.string.GA_CATEGORY_NOTIFICATION ),
                                          xContext.getString( R.string.GA_ACTION_UPDATE_APPLICATION ),
                                          xContext.getString( R.string.GA_NOTIFICATION_CLICKED ) );
                break;

            // LIVE
            case "EVENT_CANCELED":
            case "EVENT_CREATED":
            case "EVENT_DATE_UPDATED":
            case "EVENT_REPLAY_AVAILABLE":
            case "EVENT_WILL_START":
                // The live cases have no break, so after this event control falls into the
                // COURSE_UPDATED label and stops at its break.
                Send_Ga_Timing.sendEvent( xContext,
                                          xContext.getString( R.string.GA_CATEGORY_NOTIFICATION ),
                                          xContext.getString( R.string.GA_CATEGORY_LIVE ),
                                          xContext.getString( R.string.GA_NOTIFICATION_CLICKED ) );

            // COURS
            case "COURSE_UPDATED":
                // COURSE_UPDATED alone sends no event.
                break;

            // WALL
            case "WALL_COMMENT":
            case "WALL_COMMENT_LIKE":
            case "WALL_LIKE":
            case "WALL_POST":
                // The four wall types share one event.
                Send_Ga_Timing.sendEvent( xContext,
                                          xContext.getString( R.string.GA_CATEGORY_NOTIFICATION ),
                                          xContext.getString( R.string.GA_ACTION_WALL ),
                                          xContext.getString( R.string.GA_NOTIFICATION_CLICKED ) );
                break;

            // WORKGROUPS
            case "WG_COMMENT":
            case "WG_COMMENT_LIKE":
            case "WG_LIKE":
            case "WG_POST":
                // The four workgroup types share one event.
                Send_Ga_Timing.sendEvent( xContext,
                                          xContext.getString( R.string.GA_CATEGORY_NOTIFICATION ),
                                          xContext.getString( R.string.GA_ACTION_WG ),
                                          xContext.getString( R.string.GA_NOTIFICATION_CLICKED ) );
                break;

            // MESSAGERIE
            case "MESSENGER_NEWMESSAGE":
                // Last case, so the switch ends here without a break.
                Send_Ga_Timing.sendEvent( xContext,
                                          xContext.getString( R.string.GA_CATEGORY_NOTIFICATION ),
                                          xContext.getString( R.string.GA_ACTION_MESSAGING ),
                                          xContext.getString( R.string.GA_NOTIFICATION_CLICKED ) );

        }
    }
}
