/*
 * Runs as a Firebase JobDispatcher job that, when stored user credentials exist, starts a task
 * with code 1 carrying the login JSON and handles its result in update. A token from that result
 * is saved, and if it is non-empty the job starts more tasks: code 4 with no payload, plus the
 * course tracking, global time sum and notification ID tasks that TrackerService builds with its
 * static helpers. mTaskInQueue counts tasks not yet reported, and jobFinished is called once it is
 * back to zero.
 */
package com.draledex.lib.services.stats;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.module_features_base.utils.MyLogs;

import java.util.Observable;
import java.util.Observer;

public class UpdateDataJob extends JobService implements Observer {

    /**
     * Kept from onStartJob because jobFinished must later be called from update with the same
     * parameters.
     */
    private JobParameters mJobParam;

    private int mTaskInQueue = 0;


    @Override
    public boolean onStartJob(JobParameters job) {
        mJobParam = job;

        MyLogs.d("Launching ObservableTask");

        //Send tracking

        if(UserLMS.getInstance(getApplicationContext()).mEmail != null &&
                !UserLMS.getInstance(getApplicationContext()).mEmail.isEmpty() &&
                UserLMS.getInstance(getApplicationContext()).mPassword != null &&
                !UserLMS.getInstance(getApplicationContext()).mPassword.isEmpty()){
            // Returning true tells the dispatcher the work goes on after this method; without both
            // email and password, false ends the job at once and no task starts.
            mTaskInQueue++;
            ObservableTask oT2 = new ObservableTask(getApplicationContext(), 1, UserLMS.getInstance(getApplicationContext()).getJSONLoginString(), null);
            oT2.addObserver(UpdateDataJob.this);
            return true;
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning false asks the dispatcher not to reschedule a job stopped before it finished.
        return false;
    }

    @Override
    public void update(Observable observable, Object o) {
        // Every notification lowers the count, so any follow-up tasks below are added after this
        // decrement.
        mTaskInQueue--;

        ObservableTask settedObservable = (ObservableTask) observable;
        String s = settedObservable.getmResult();
        // Only a code-1 result that does not start as an ERROR object leads to the follow-ups;
        // results of the other tasks only count down.
        if (1 == (Integer) o
                && !s.startsWith("{\"ERROR\":")) {

            JsonElement je = null;
            try {
                // A malformed response leaves je null, so no token is stored and no follow-up
                // starts.
                je = new JsonParser().parse(s);
            } catch (JsonSyntaxException e) {
                MyLogs.d("JsonSyntaxException: Json malformed! Server response for POST_USER_EMAIL_AUTH request -> " + s);
            }
            JsonObject insideToken;
            if (je != null) {
                insideToken = je.getAsJsonObject();
                if (insideToken.get("token") != null) {
                    // Quotes are stripped from the token; a response without a token stores an
                    // empty one, which skips the follow-ups below.
                    String userToken = insideToken.get("token").getAsString().replace("\"", "");
                    UserLMS.getInstance(UpdateDataJob.this).setNewToken(UpdateDataJob.this, userToken);
                } else {
                    UserLMS.getInstance(UpdateDataJob.this).setNewToken(UpdateDataJob.this, "");
                }


                if(!UserLMS.getInstance(getApplicationContext()).mToken.isEmpty()){
                    mTaskInQueue++;
                    ObservableTask fTracking = new ObservableTask(getApplicationContext(), 4, null, null);
                    fTracking.addObserver(this);

                    String currentTrackingArray = PreferenceManager.
                            getDefaultSharedPreferences(getApplicationContext()).
                            getString("tracking.courses.json.array", "");

                    if(currentTrackingArray != null && !currentTrackingArray.isEmpty()) {

                        JsonArray buffer = new JsonParser().parse(currentTrackingArray).getAsJsonArray();
                        if (!buffer.toString().isEmpty()) {
                            mTaskInQueue++;
                            ObservableTask oT = new ObservableTask(getApplicationContext(), 7, TrackerService.getActivityTimerDataToPost(buffer.toString(),getApplicationContext()), null);
                            oT.addObserver(this);
                        }
                    }

                    SharedPreferences spr =
                            PreferenceManager.
                                    getDefaultSharedPreferences(getApplicationContext());

                    // Here the condition is the return value of concatGlobalTimes, so the sum is
                    // sent only when this run folded new session times, unlike TrackerService,
                    // which checks the stored sum.
                    boolean inMemoryTrackingIsNotEmpty = TrackerService.concatGlobalTimes(spr,getApplicationContext());


                    String deletedNotIds = spr.getString("key_deleted_notifications_ids", "");
                    String readedNotIds = spr.getString("key_readed_notifications_ids", "");

                    //j'ajoute seulement si il y a un truc à pusher
                    if (inMemoryTrackingIsNotEmpty) {
                        mTaskInQueue++;
                        ObservableTask oT = new ObservableTask(getApplicationContext(), 9,
                                TrackerService.getGlobalTimerDataToPost(spr,getApplicationContext())
                                , null);
                        oT.addObserver(this);
                    }

                    if(deletedNotIds != null && !deletedNotIds.isEmpty()) {
                        mTaskInQueue++;
                        ObservableTask deleteOt = new ObservableTask(getApplicationContext(), 18, deletedNotIds, null);
                        deleteOt.addObserver(this);
                    }

                    if(readedNotIds != null && !readedNotIds.isEmpty()){
                        mTaskInQueue++;
                        ObservableTask readOt =  new ObservableTask(getApplicationContext(), 17, readedNotIds, null);
                        readOt.addObserver(this);
                    }
                }
            }

        }
        // Example: a login with a token and only course tracking stored leaves the count at 2
        // (codes 4 and 7); each later update lowers it and the second one ends the job without
        // rescheduling. A failed login reaches 0 here at once.
        if(mTaskInQueue == 0) {
            MyLogs.d("ObservableTask Done");
            jobFinished(mJobParam, false);
        }
    }
}
