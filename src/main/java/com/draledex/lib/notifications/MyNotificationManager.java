/*
 * Builds and posts the app's local notifications from push data and from the reminder alarm. Each
 * public entry point picks a tag and channel, then goes through show or directly to notify. notify
 * creates the channel on Android O and later and posts under id 0 with that tag, so a new
 * notification with the same tag replaces the previous one. The singleton holds the application
 * context and the system NotificationManager, and removeNewMessageNotification cancels the
 * messages notification by the same tag and id.
 */
package com.draledex.lib.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.studilib.R;

import java.util.Map;

/**
 * Shows the local notifications of the pushes. A tap opens the app as its launcher does, with the
 * push's type, notificationId and targetId, which the main screen routes.
 */
public class MyNotificationManager {

    private static final String CHANNEL_FORUM = "FORUM";
    private static final String CHANNEL_WALL = "WALL";
    private static final String CHANNEL_EVENTS = "EVENTS";
    private static final String CHANNEL_CAMPUS = "CAMPUS";
    private static final String CHANNEL_MESSAGES = "MESSAGES";
    private static final String CHANNEL_BLOG = "BLOG";
    private static final String CHANNEL_REMINDER = "REMINDER";
    /**
     * Tag of the single messages notification; newMessageReceived posts under it and
     * removeNewMessageNotification cancels it, both with id 0.
     */
    private static final String TAG_NEW_MESSAGE = "MESSENGER_NEWMESSAGE";

    private static MyNotificationManager sInstance;

    private final Context mContext;
    private final NotificationManager mManager;

    private MyNotificationManager(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold an Activity.
        mContext = context.getApplicationContext();
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Synchronized so that concurrent first calls create one instance; later calls ignore the
     * context they pass.
     */
    public static synchronized MyNotificationManager getInstance(Context context) {
        if (sInstance == null)
            sInstance = new MyNotificationManager(context);
        return sInstance;
    }

    public static void removeNewMessageNotification(Context context) {
        getInstance(context).mManager.cancel(TAG_NEW_MESSAGE, 0);
    }

    /**
     * Uses the fixed tag "BLOG", so each new article notification replaces the previous one.
     */
    public void newBlogArticle(RemoteMessage message) {
        show(message, "BLOG", CHANNEL_BLOG, mContext.getString(R.string.notif_channel_label_blog));
    }

    public void newNotifEvent(RemoteMessage message, String type) {
        show(message, type, CHANNEL_EVENTS, mContext.getString(R.string.notif_channel_label_events));
    }

    public void newNotif(RemoteMessage message, String type, String channelId, String channelLabel) {
        show(message, type, channelId, channelLabel);
    }

    public void newNotifEventCampus(RemoteMessage message, String type) {
        show(message, type, CHANNEL_CAMPUS, mContext.getString(R.string.notif_channel_label_campus));
    }

    /** One notification for the new messages, counting the unread ones when there are several. */
    public void newMessageReceived(RemoteMessage message, int nbUnread) {
        Map<String, String> data = message.getData();
        // With nbUnread 3 the text is the counted string for 3; with 0 or 1 it is the push's own
        // message.
        String text = nbUnread > 1
                ? mContext.getString(R.string.notif_new_messages, nbUnread)
                : data.get("message");
        notify(TAG_NEW_MESSAGE, CHANNEL_MESSAGES, mContext.getString(R.string.notif_channel_label_messages),
                data.get("title"), text, openApp(data));
    }

    /** The reminder shown when the app has not been opened for a while. */
    public void comeBackReminder() {
        // Opens the app through its launcher intent, with no extras and request code 0; the
        // channel id doubles as the tag.
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        notify(CHANNEL_REMINDER, CHANNEL_REMINDER, mContext.getString(R.string.notif_channel_label_reminder),
                mContext.getString(R.string.app_name), mContext.getString(R.string.notif_come_back),
                PendingIntent.getActivity(mContext, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * The push type is used as the tag, so notifications of one type replace each other while
     * different types stand side by side.
     */
    private void show(RemoteMessage message, String tag, String channelId, String channelLabel) {
        Map<String, String> data = message.getData();
        notify(tag, channelId, channelLabel, data.get("title"), data.get("message"), openApp(data));
    }

    private PendingIntent openApp(Map<String, String> data) {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Copies only those of the four listed keys that are present into the launch intent.
        for (String key : new String[]{"type", "notificationId", "targetId", "will_participate_event_value"})
            if (data.get(key) != null)
                intent.putExtra(key, data.get(key));
        // PendingIntents that differ only in extras are matched by request code, so the
        // notificationId hash keeps different notifications from overwriting each other's extras
        // under FLAG_UPDATE_CURRENT; pushes without notificationId share code 0, and the latest
        // one's extras replace the earlier ones'.
        int requestCode = data.get("notificationId") == null ? 0 : data.get("notificationId").hashCode();
        return PendingIntent.getActivity(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void notify(String tag, String channelId, String channelLabel, String title, String text, PendingIntent open) {
        // Channels exist only from Android O; creating a channel whose id already exists does not
        // reset the settings the user chose for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mManager.createNotificationChannel(new NotificationChannel(channelId, channelLabel, NotificationManager.IMPORTANCE_DEFAULT));
        // BigTextStyle lets a long text expand, and auto-cancel removes the notification when it
        // is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(open);
        mManager.notify(tag, 0, builder.build());
    }
}
