/*
 * Handles each incoming push message in two steps. First it sends locally queued read and delete
 * notification ids to the server as ObservableTask jobs. Then it switches on the message's type
 * field to log an analytics event and build a system notification through MyNotificationManager.
 * The mtaskNotificationInQueue counter is shared with update: onMessageReceived raises it once per
 * queued read or delete job, and update lowers it as those jobs report back, starting the refresh
 * job (19) when it reaches zero. With nothing queued, the refresh starts at once.
 */
package com.draledex.lib.notifications;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.draledex.R;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.data.provider.Notification;

import java.util.Observable;
import java.util.Observer;

/**
 * Receives FCM push notifications
 *
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService implements Observer {

    private static final String ARG_NOTIFICATION_TYPE = "type";
    /**
     * Number of read (17) and delete (18) jobs started but not yet reported through update.
     */
    private int mtaskNotificationInQueue = 0;

    @Override
    public void onMessageReceived(RemoteMessage msgRemote) {
        super.onMessageReceived(msgRemote);
        // Only the messenger case uses this, as the unread count it passes on.
        int nbrNotifUnreadReceived = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both id lists default to an empty string, which the branches below treat as nothing
        // queued.
        String deletedNotificationIds = sp.getString("key_deleted_notifications_ids", "");
        String readedNotificationIds = sp.getString("key_readed_notifications_ids", "");

        // Avoid duplicate notification, if deletion is in queue. Check if deletion is in queue
        // Task ids: 17 = read notifications, 18 = delete notifications, 19 = refresh notifications
        if(!deletedNotificationIds.isEmpty()){
            // Example: with both lists non-empty the counter rises by two, so the refresh waits
            // for the read and the delete jobs to report back.
            mtaskNotificationInQueue++;
            // Check if read operation is in queue
            if(!readedNotificationIds.isEmpty()){
                mtaskNotificationInQueue++;
                ObservableTask observable = new ObservableTask(getApplicationContext(), 17, readedNotificationIds, null);
                observable.addObserver(this);
            }
            ObservableTask observable = new ObservableTask(getApplicationContext(), 18, deletedNotificationIds, null);
            observable.addObserver(this);

        }
        else if(deletedNotificationIds.isEmpty() && !readedNotificationIds.isEmpty()){
            mtaskNotificationInQueue++;
            ObservableTask observable = new ObservableTask(getApplicationContext(), 17, readedNotificationIds, null);
            observable.addObserver(this);
        }
        else if(deletedNotificationIds.isEmpty() && readedNotificationIds.isEmpty()){
            // No pending ids, so the refresh job starts directly, with no observer and no change
            // to the counter.
            new ObservableTask(getApplicationContext(), 19, null, null);
        }

        nbrNotifUnreadReceived = Notification.Notifications.getNumberOfNotificationWithTypeNotOpen(getBaseContext(), msgRemote.getData().get(ARG_NOTIFICATION_TYPE));

        // A missing type key maps to the empty string, which matches no case, so no notification
        // is built; the null check also avoids the NullPointerException that a switch on a null
        // String throws.
        switch (msgRemote.getData().get(ARG_NOTIFICATION_TYPE) != null ? msgRemote.getData().get(ARG_NOTIFICATION_TYPE) : ""){
            case "BLOG":
                Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_CATEGORY_FORUM), getString(R.string.GA_NOTIFICATION_GET));
                MyNotificationManager.getInstance(getApplicationContext()).newBlogArticle(msgRemote);
                break;

            case "COURSE_UPDATED":
                // Accepted, but produces neither an analytics event nor a notification.
                break;

            // All five event types share one handler and are shown with the same EVENT_WILL_START
            // key.
            case "EVENT_CANCELED": //When event given has been canceled
            case "EVENT_CREATED": // When new event has been created in the API
            case "EVENT_DATE_UPDATED": // When event has been updated in the API
            case "EVENT_REPLAY_AVAILABLE": // When replay for given event is available to be watched on our platform
            case "EVENT_WILL_START": // When event will start soon
                Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_NOTIFICATION_GET));
                MyNotificationManager.getInstance(getApplicationContext()).newNotifEvent(msgRemote, "EVENT_WILL_START");
                break;

            case "FORUM_COMMENT":
                // Forum notifications appear only while the forum preference switch is on; it
                // defaults to true, so a user who never set it still receives them.
                if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("switch_key_preference_forum", true)) {
                    Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_CATEGORY_FORUM), getString(R.string.GA_NOTIFICATION_GET));
                    MyNotificationManager.getInstance(getApplicationContext()).newNotif(msgRemote, "FORUM_COMMENT", "FORUM", getString(R.string.notif_channel_label_forum));
                }
                break;

            case "FORUM_POST":
                if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("switch_key_preference_forum", true)) {
                    Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_CATEGORY_FORUM), getString(R.string.GA_NOTIFICATION_GET));
                    // FORUM_POST passes the same FORUM_COMMENT key and FORUM channel as comments
                    // do.
                    MyNotificationManager.getInstance(getApplicationContext()).newNotif(msgRemote, "FORUM_COMMENT", "FORUM", getString(R.string.notif_channel_label_forum));
                }
                break;

            case "FORUM_REPLY":
                if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("switch_key_preference_forum", true)) {
                    Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_CATEGORY_FORUM), getString(R.string.GA_NOTIFICATION_GET));
                    // Replies also pass the FORUM_COMMENT key and FORUM channel.
                    MyNotificationManager.getInstance(getApplicationContext()).newNotif(msgRemote, "FORUM_COMMENT", "FORUM", getString(R.string.notif_channel_label_forum));
                }
                break;

            // Messenger notifications have no preference check and receive the unread count
            // computed above.
            case "MESSENGER_NEWMESSAGE":
                Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_ACTION_MESSAGING), getString(R.string.GA_NOTIFICATION_GET));
                MyNotificationManager.getInstance(getApplicationContext()).newMessageReceived(msgRemote, nbrNotifUnreadReceived);
                break;

            // Wall publication
            case "WALL_COMMENT":
            // Each wall type maps to the WALL_COMMENT key and the wall channel, with no preference
            // check.
            case "WALL_COMMENT_LIKE":
            case "WALL_LIKE":
            case "WALL_POST":
                Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_ACTION_WALL), getString(R.string.GA_NOTIFICATION_GET));
                MyNotificationManager.getInstance(getApplicationContext()).newNotif(msgRemote, "WALL_COMMENT", "WALL", getString(R.string.notif_channel_label_wall));
                break;
            // WG publication
            case "WG_COMMENT":
            // WG types use the WG_POST key but share the WALL channel and label with wall
            // publications.
            case "WG_LIKE":
            case "WG_COMMENT_LIKE":
            case "WG_POST":
                Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_ACTION_WG), getString(R.string.GA_NOTIFICATION_GET));
                MyNotificationManager.getInstance(getApplicationContext()).newNotif(msgRemote, "WG_POST", "WALL", getString(R.string.notif_channel_label_wall));
                break;

            // Campus events
            case "CAMPUS_DATE_UPDATED":
            // Both campus types are shown with the CAMPUS_INFO key.
            case "CAMPUS_INFO":
                Send_Ga_Timing.sendEvent(getBaseContext(), getString(R.string.GA_CATEGORY_NOTIFICATION), getString(R.string.GA_CATEGORY_EVENT_CAMPUS), getString(R.string.GA_NOTIFICATION_GET));
                MyNotificationManager.getInstance(getApplicationContext()).newNotifEventCampus(msgRemote, "CAMPUS_INFO");
                break;
        }
    }

    /**
     * Acts only on arguments whose text parses to 17 or 18; arg must be non-null and hold an
     * integer, since Integer.parseInt throws NumberFormatException on other text.
     */
    @Override
    public void update(Observable o, Object arg) {

        // Once every pending delete (18) / read (17) task is done, refresh the notifications (19)
        if((Integer.parseInt(arg.toString()) == 18 || Integer.parseInt(arg.toString()) == 17)){

            mtaskNotificationInQueue--;

            // Example: with both jobs queued the counter goes from 2 to 1 to 0, and only the
            // second callback starts the refresh.
            if(mtaskNotificationInQueue == 0){
                new ObservableTask(getApplicationContext(), 19, null, null);
            }
        }
    }

}
