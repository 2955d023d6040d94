/*
 * Collects usage-time tracking and notification read/delete IDs stored in default
 * SharedPreferences and passes them to ObservableTask instances after the app's clients unbind.
 * Binding cancels any pending close message and away-notification alarm. Unbinding posts a delayed
 * close message to a background HandlerThread, whose handler schedules the away alarm, folds
 * session times into a running sum through concatGlobalTimes and builds the payloads. The handler
 * counts started tasks in mTaskInQueue and stops the service once each has reported back, or at
 * once when nothing was pending. UpdateDataJob also calls the static helpers, so both classes
 * share the same preference keys.
 */
package com.draledex.lib.services.stats;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.data.profile.DeviceInfos;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.utils.UtilDate;
import com.draledex.module_features_base.utils.MyLogs;

import java.util.Observable;
import java.util.Observer;

public class TrackerService extends Service {

    /**
     * Message code posted by onUnbind and removed by onBind and onRebind; handleMessage acts only
     * on this value.
     */
    private static final int MESSAGE_APP_CLOSED = 0;
    private ServiceHandler mServiceHandler;
    private SharedPreferences mSharedPreferences;
    /**
     * Number of tasks started by handleMessage whose update callback has not fired yet; when
     * update brings it to 0, the service stops.
     */
    private int mTaskInQueue = 0;

    /**
     * Puts the stored 'trackink.global.sum' string, unchanged, into an object with UDID and
     * ReportRows fields; the string is concatenated as is, so it must already be a JSON array.
     */
    public static String getGlobalTimerDataToPost(SharedPreferences sharedPreferences,Context context) {
        return "{\"UDID\" : \""+ DeviceInfos.getUniqueID(context) + "\",\"ReportRows\" : "+sharedPreferences.getString("trackink.global.sum", "")+"}";
    }

    public static String getActivityTimerDataToPost(String dataToReport, Context context) {
        // The input is parsed twice: buf is only read while buf2 is edited, and index i keeps them
        // aligned, so buf2.get(i) is the copy of doc.
        JsonArray buf = new JsonParser().parse(dataToReport).getAsJsonArray();
        JsonArray buf2 = new JsonParser().parse(dataToReport).getAsJsonArray();
        DownloadableDocument downloadableDocArray = null;
        Resource resource;
        int i = 0;
        for (JsonElement doc:buf) {
            //Gestion ressource
            if (doc.getAsJsonObject().get("ressource_id")==null) {
                // Only rows that lack 'ressource_id' are enriched; clearing the previous row's
                // video document keeps it from spilling into this row.
                downloadableDocArray = null;
                Cursor c = Resource.Resources.getCursorFromId(context.getContentResolver(),
                        buf2.get(i).getAsJsonObject().get("ressource_object_id").getAsString());
                // When the lookup finds a row, ressource_id is added from the resource, and the
                // last attached document of type 'video' (if any) replaces ressource_object_id;
                // e.g. {ressource_object_id:'A'} whose resource has id R and video document V
                // becomes {ressource_object_id:V, ressource_id:R}. With no match the row stays
                // unchanged.
                if (c != null && !c.isClosed() && c.getCount() > 0) {
                    c.moveToFirst();
                    resource = Resource.Resources.buildFromCursorWithChild(context.getContentResolver(), c);
                    for (DownloadableDocument downDoc : resource.mDocumentsList) {
                        if (downDoc.mType.equals("video")) {
                            downloadableDocArray = downDoc;
                        }
                    }
                    if (downloadableDocArray != null) {
                        // The old value is removed first so the key then holds the video
                        // document's ID.
                        buf2.get(i).getAsJsonObject().remove("ressource_object_id");
                        buf2.get(i).getAsJsonObject().addProperty("ressource_object_id", downloadableDocArray.mId);
                    }
                    buf2.get(i).getAsJsonObject().addProperty("ressource_id", resource.mId);
                }
                // Closes the cursor on every loop pass, whether or not it had rows.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            i++;

        }
        // Same UDID/ReportRows shape as getGlobalTimerDataToPost, with the enriched rows.
        return "{\"UDID\" : \""+ DeviceInfos.getUniqueID(context) + "\",\"ReportRows\" : "+buf2.toString()+"}";

    }

    /**
     * Folds the session's raw time entries into one dated entry appended to the stored sum array.
     * Returns true only when 'tracking.global.json.array' held a non-empty string; on false no key
     * is touched.
     */
    public static boolean concatGlobalTimes(SharedPreferences sharedPreferences, Context context) {
        String currentTrackingArray = sharedPreferences.getString("tracking.global.json.array", "");



        if (!currentTrackingArray.isEmpty()) {
            JsonArray buf =
                    new JsonParser().parse(currentTrackingArray).getAsJsonArray();

            long newSumToCommit = 0;
            // Adds up every entry's 'time' field, e.g. [{time:30},{time:45}] gives 75; each entry
            // must be an object with a numeric time, or parsing throws.
            for (JsonElement obj : buf) {
                JsonObject sub = obj.getAsJsonObject();
                newSumToCommit += sub.get("time").getAsLong();
            }


            String datetimeIso = UtilDate.getIsoForApiFromTimeStamp(String.valueOf(System.currentTimeMillis()), context);
            JsonArray elaborationPost;

            // One new entry holding the total and the current time formatted by UtilDate.
            String entryToInject = "{\"time\": " + newSumToCommit + ", \"date\": \"" + datetimeIso + "\"}";

            //Si le fichier de stats n'existe tout simplement pas
            if (sharedPreferences.getString("trackink.global.sum", "").isEmpty()) {
                //On utilise directement ce qui a été enregistré durant cette session
                elaborationPost = new JsonArray();
                elaborationPost.add(new JsonParser().parse(entryToInject));
            }
            //Si le timer a déjà commencé d'être enregistré, et a été enregistré sur le filesystem
            else {
                // The new entry is appended to the stored array rather than merged into a total,
                // so each fold keeps its own dated row.
                elaborationPost = new JsonParser().parse(sharedPreferences.getString("trackink.global.sum", "")).getAsJsonArray();
                elaborationPost.add(new JsonParser().parse(entryToInject));
            }

            // commit writes synchronously before the raw session array is removed, so if the
            // process ends between the two steps the session times are still in the raw array and
            // not lost.
            sharedPreferences.
                    edit().
                    putString("trackink.global.sum", elaborationPost.toString()).
                    commit();

            sharedPreferences.
                    edit().
                    remove("tracking.global.json.array").
                    apply();

            return true;
        }
        return false;
    }


    @Override
    public void onCreate() {
        MyLogs.t(" TrackerService onCreate ");
        // Messages run on this background thread, which keeps the JSON work and preference reads
        // in handleMessage off the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        Looper serviceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(serviceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        MyLogs.t(" TrackerService started ");
        // START_STICKY asks the system to recreate the service if its process is killed while it
        // is started.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        MyLogs.t(" TrackerService binded ");
        // A returning client removes a close message still waiting out its 5-second delay;
        // cancelling the away alarm also resets its delay level.
        mServiceHandler.removeMessages(MESSAGE_APP_CLOSED);
        cancelAlarmAwayNotification();
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        MyLogs.t(" TrackerService rebinded ");
        // Same steps as onBind; reached because onUnbind returns true.
        mServiceHandler.removeMessages(MESSAGE_APP_CLOSED);
        cancelAlarmAwayNotification();
        super.onRebind(intent);
    }

    /**
     * Schedules the away notification; each call moves to a longer delay level.
     */
    public static void configAlarmAwayNotification(Context context) {

        // Component, action and request code 2 must match the PendingIntent in
        // cancelAlarmAwayNotification, or the cancel would not find this alarm.
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction("show_connect_notification");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The level counts schedules since the last cancel: 0 gives 7 days, 1 gives 15 days, and
        // any higher value keeps the 30-day default.
        int level = PreferenceManager.getDefaultSharedPreferences(context).getInt("alarm_repeat_level", 0);

        // Computed as a long because 30 days is 2,592,000,000 ms, above the int maximum; the int
        // products for 7 days (604,800,000) and 15 days (1,296,000,000) fit.
        long delay = 1000L * 60 * 60 * 24 * 30;

        switch (level) {
            case 0: {
                delay = 1000 * 60 * 60 * 24 * 7;
                break;
            }
            case 1: {
                delay = 1000 * 60 * 60 * 24 * 15;
                break;
            }
            default: {
                break;
            }
        }

        // The elapsed-realtime alarm wakes the device, and FLAG_CANCEL_CURRENT makes a new
        // schedule replace any earlier pending one.
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (delay), pendingIntent);

        // Raising the level lengthens the next delay: 7, then 15, then 30 days.
        PreferenceManager.
                getDefaultSharedPreferences(context).
                edit()
                .putInt("alarm_repeat_level", level + 1).
                apply();

    }

    public void cancelAlarmAwayNotification() {
        // Builds an Intent equal to the one in configAlarmAwayNotification so the PendingIntent
        // matches and AlarmManager.cancel removes that alarm.
        Intent i = new Intent(getApplicationContext(), AlarmManagerBroadcastReceiver.class);
        i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        i.setAction("show_connect_notification");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);


        // Reset current level
        PreferenceManager.
                getDefaultSharedPreferences(getApplicationContext()).
                edit()
                .putInt("alarm_repeat_level", 0).
                apply();


    }

    @Override
    public boolean onUnbind(Intent intent) {
        MyLogs.t(" TrackerService onUnBind ");
        // Work waits 5 seconds so a bind in that window can remove the message first; returning
        // true makes the system call onRebind on the next bind.
        mServiceHandler.sendEmptyMessageDelayed(MESSAGE_APP_CLOSED, 1000*5);
        return true;
    }

    @Override
    public void onDestroy() {
        // Folds unsaved session times into the stored sum before the looper stops; quitSafely
        // still runs messages that are already due.
        concatGlobalTimes(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()), getApplicationContext());
        mServiceHandler.getLooper().quitSafely();
        MyLogs.t(" TrackerService destroyed ");
    }

    private final class ServiceHandler extends Handler implements Observer{

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_APP_CLOSED) {
                MyLogs.t(" TrackerService - Handler receive message ");

                // Arms the away notification each time the app closes, which also raises its delay
                // level.
                configAlarmAwayNotification(getApplicationContext());

                String currentTrackingArray = PreferenceManager.
                        getDefaultSharedPreferences(getApplicationContext()).
                        getString("tracking.courses.json.array", "");

                // Stored course tracking rows are enriched and given to a task with code 7 that
                // has this handler as observer and is counted in mTaskInQueue.
                if (!currentTrackingArray.isEmpty()) {
                    JsonArray buffer = new JsonParser().parse(currentTrackingArray).getAsJsonArray();
                    if (!buffer.toString().isEmpty()) {
                        mTaskInQueue++;
                        ObservableTask oT = new ObservableTask(getApplicationContext(), 7, getActivityTimerDataToPost(buffer.toString(),getApplicationContext()), null);
                        oT.addObserver(this);
                    }


                }

                SharedPreferences spr =
                        PreferenceManager.
                                getDefaultSharedPreferences(getApplicationContext());

                // Runs before the check below, so the stored sum already holds this session's
                // times.
                TrackerService.concatGlobalTimes(spr,getApplicationContext());

                // Checks the stored sum, not the return value of concatGlobalTimes, so sums left
                // from earlier runs are sent too.
                boolean inMemoryTrackingIsNotEmpty = !spr.getString("trackink.global.sum", "").equals("");

                String deletedNotIds = spr.getString("key_deleted_notifications_ids", "");
                String readedNotIds = spr.getString("key_readed_notifications_ids", "");

                boolean notificationsInMemory = !(deletedNotIds.isEmpty() && readedNotIds.isEmpty());

                //j'ajoute seulement si il y a un truc à pusher
                if (inMemoryTrackingIsNotEmpty) {
                    ObservableTask oT = new ObservableTask(getApplicationContext(), 9, getGlobalTimerDataToPost(spr,getApplicationContext()), null);
                    oT.addObserver(this);
                    mTaskInQueue++;
                }

                // The deleted and read notification ID strings go unchanged to tasks with codes 18
                // and 17.
                if(!deletedNotIds.isEmpty()){
                    mTaskInQueue++;
                    ObservableTask deleteOt =  new ObservableTask(getApplicationContext(), 18, deletedNotIds, null);
                    deleteOt.addObserver(this);
                }

                if(!readedNotIds.isEmpty()){
                    mTaskInQueue++;
                    ObservableTask readOt =  new ObservableTask(getApplicationContext(), 17, readedNotIds, null);
                    readOt.addObserver(this);
                }

                // With nothing to send, no task will call update, so the service stops here;
                // otherwise update stops it after the last task reports.
                if (currentTrackingArray.isEmpty() && !inMemoryTrackingIsNotEmpty && !notificationsInMemory) {
                    stopSelf();
                }

            }
        }



        @Override
        public void update(Observable observable, Object o) {
            // Runs on each notification from an observed task; stopSelf is called only when the
            // count reaches exactly 0.
            mTaskInQueue--;
            if(mTaskInQueue == 0){
                stopSelf();
            }
        }
    }
}
