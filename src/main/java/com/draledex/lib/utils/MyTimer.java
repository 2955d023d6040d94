/*
 * Measures how long the user spends between checkpoints, stores those spans as JSON arrays in the
 * default SharedPreferences, and runs an inactivity watchdog. All state is static: mLast marks the
 * start of the current span and mCurrent its end, and getDuration closes a span and opens the next
 * by moving mLast to now. resetDisconnectTimer cancels and re-posts the Runnable most recently
 * built by initDisconnectCallback on a Handler, delayed by DISCONNECT_TIMEOUT. When the Runnable
 * fires it shows a blocking dialog and can record a course span. It then calls stopTracking, which
 * saves the session and sets mStopTracking so the next getDuration returns 0 and restarts the
 * clock.
 */
package com.draledex.lib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.draledex.R;
import com.draledex.lib.services.stats.TrackerService;

import java.sql.Timestamp;
import java.util.Calendar;

public class MyTimer {

    /**
     * Start of the span being measured; null after reset(), in which case getDuration returns 0
     * and starts a fresh span.
     */
    private static Timestamp mLast;
    /**
     * End of the last measured span; getCurrentDuration does not read the clock, so callers set
     * mCurrent to now before calling it.
     */
    private static Timestamp  mCurrent;
    /**
     * Created during class initialisation, so the constructor seeds both timestamps before any
     * static method runs, even if getInstance is never called.
     */
    private final static MyTimer INSTANCE = new MyTimer();
    /**
     * Delay in milliseconds passed to postDelayed: 5,400,000 ms is 90 minutes.
     */
    private static final long DISCONNECT_TIMEOUT = 5400000;
    public static Runnable disconnectCallbackIdle;
    /**
     * Set by stopTracking; the next getDuration then returns 0 and clears it, so time spent while
     * stopped is not counted.
     */
    private static boolean mStopTracking = false;
    /**
     * A Handler built with no Looper argument binds to the thread that initialises this class, and
     * the idle Runnable runs on that thread.
     */
    private static Handler disconnectHandler = new Handler();



    private MyTimer(){
        mCurrent = new Timestamp(System.currentTimeMillis());
        mLast = new Timestamp(System.currentTimeMillis());
    }

    public static MyTimer getInstance() {
        return INSTANCE;
    }

    /**
     * Returns milliseconds since mLast and restarts the span, e.g. mLast at 1,000 and now 4,500
     * gives 3,500. mLast is then set from a second clock read, so it can be a millisecond past
     * mCurrent. With mLast null or tracking stopped, it returns 0, clears the flag and starts a
     * new span.
     */
    public static long getDuration() {
        if(mLast != null && !mStopTracking) {
            mCurrent = new Timestamp(System.currentTimeMillis());
            long duration = mCurrent.getTime()-mLast.getTime();
            mLast = new Timestamp(System.currentTimeMillis());
            return duration;
        }
        mStopTracking = false;
        mLast = new Timestamp(System.currentTimeMillis());
        return 0;
    }

    /**
     * Throws NullPointerException if reset() has made mLast null.
     */
    public static long getCurrentDuration() {
        return mCurrent.getTime()-mLast.getTime();
    }

    /**
     * An instance method, but it clears the shared static mLast, which affects every caller.
     */
    public void reset(){
        mLast = null;
    }

    /**
     * Saves the span from mLast to now into the global array, then sets mStopTracking last; mLast
     * is not moved here.
     */
    public static void stopTracking(Context context){
        mCurrent = new Timestamp(System.currentTimeMillis());
        saveSessionTimer(getCurrentDuration(), context);

        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        TrackerService.concatGlobalTimes(sharedpreferences, context);
        mStopTracking = true;
    }

    /**
     * Zero durations are skipped. The stored string is parsed and appended to, or a new array is
     * started when it is empty, and the result is written back with commit, which is synchronous.
     * If the stored value is not a JSON array, getAsJsonArray throws.
     */
    public static void saveSessionTimer(long duration, Context context) {
        if(duration != 0){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            String myJsonChargedObject = prefs.getString(SharedPreferenceKeys.TRACKER_SHARED_PREFERENCE_GLOBAL_JSON_CONTAINER, "");
            JsonArray jsonChargedObject;
            JsonElement jsonDateObject = createJsonElementForGlobalReport(duration, context);
            if (!myJsonChargedObject.equals("")) {
                JsonParser parser = new JsonParser();
                jsonChargedObject = parser.parse(myJsonChargedObject).getAsJsonArray();
                jsonChargedObject.add(jsonDateObject);
            } else {
                jsonChargedObject = new JsonArray();
                jsonChargedObject.add(jsonDateObject);
            }
            editor.putString(SharedPreferenceKeys.TRACKER_SHARED_PREFERENCE_GLOBAL_JSON_CONTAINER, jsonChargedObject.toString()).commit();
            Log.e("saveSessionTimer", jsonChargedObject.toString());
        }
    }

    /**
     * Builds the object by string concatenation; date is UtilDate's formatting of the current time
     * in milliseconds, passed as a string.
     */
    private static JsonElement createJsonElementForGlobalReport(long duration, Context context) {
        String jsonStringReprensation = "{" +
                "\"time\": " + duration + "," +
                " \"date\": " + "\"" + UtilDate.getIsoForApiFromTimeStamp(String.valueOf(System.currentTimeMillis()), context) + "\"" +
                "}";

        JsonParser parser = new JsonParser();
        return parser.parse(jsonStringReprensation);
    }

    /**
     * Only builds the Runnable, which captures the activity and the three ids; nothing is
     * scheduled until resetDisconnectTimer is called.
     */
    public static void initDisconnectCallback(Activity activity, boolean isReport, String ressourceId, String ressourceObjectId, String ressourceVersionId) {
        disconnectCallbackIdle = new Runnable() {
            @Override
            public void run() {
                // A Dialog needs a live window, so nothing is shown once the activity is finishing
                // or destroyed.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
                    dialog.setContentView(R.layout.inactivity_detected_dialog);
                    // With both cancel paths disabled, only the cancel button closes the dialog.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    Button cancelBtn = dialog.findViewById(R.id.cancel_disconnect);

                    dialog.show();
                    // Records the course span from mLast to now before stopTracking runs.
                    if(isReport){
                        long timeStamp = System.currentTimeMillis();
                        mCurrent = new Timestamp(timeStamp);
                        reportCoursesTimer(getCurrentDuration(), activity.getApplicationContext(),ressourceId, ressourceObjectId,ressourceVersionId);
                    }
                    // Leaves mStopTracking true, so the button's getDuration returns 0 and
                    // restarts timing instead of counting the idle period again.
                    stopTracking(activity);
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDuration();
                            // Re-arms the watchdog for another full timeout.
                            resetDisconnectTimer();
                            dialog.cancel();
                        }
                    });
                }
            }
        };
    }

    /**
     * removeCallbacks matches by identity, so it cancels only pending posts of the current
     * disconnectCallbackIdle; afterwards exactly one post of it is pending.
     */
    public static void resetDisconnectTimer() {
        disconnectHandler.removeCallbacks(disconnectCallbackIdle);
        disconnectHandler.postDelayed(disconnectCallbackIdle, DISCONNECT_TIMEOUT);
    }

    public static void stopDisconnectTimer() {
        disconnectHandler.removeCallbacks(disconnectCallbackIdle);
    }

    /**
     * Cancels the watchdog and records the course span. When stopping, getDuration measures the
     * same span again for the global array and restarts it. Example: mLast 10,000 and now 70,000
     * gives 60,000 to the course array and about 60,000 to the global array.
     */
    public static void reportTimerCourses(Context context, boolean isStoppingSession, String ressourceId, String ressourceObjectId, String ressourceVersionId){
        stopDisconnectTimer();
        long timeStamp = System.currentTimeMillis();
        mCurrent = new Timestamp(timeStamp);
        reportCoursesTimer(getCurrentDuration(), context, ressourceId,ressourceObjectId,ressourceVersionId);
        if(isStoppingSession)
            saveSessionTimer(getDuration(), context);
    }

    /**
     * Uses the same read, parse, append and write steps as saveSessionTimer, but on the courses
     * key; zero durations are kept, and the write uses apply, which is asynchronous.
     */
    private static void reportCoursesTimer(long duration, Context context, String ressourceId, String ressourceObjectId, String ressourceVersionId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        String myJsonChargedObject = prefs.getString(SharedPreferenceKeys.TRACKER_SHARED_PREFERENCE_COURSES_JSON_CONTAINER, "");
        JsonArray jsonChargedObject;
        JsonElement jsonDateObject = createJsonElementCoursesReport(duration, ressourceId,ressourceObjectId,ressourceVersionId, context);
        if (!myJsonChargedObject.equals("")) {
            JsonParser parser = new JsonParser();
            jsonChargedObject = parser.parse(myJsonChargedObject).getAsJsonArray();
            jsonChargedObject.add(jsonDateObject);
        } else {
            jsonChargedObject = new JsonArray();
            jsonChargedObject.add(jsonDateObject);
        }
        editor.putString(SharedPreferenceKeys.TRACKER_SHARED_PREFERENCE_COURSES_JSON_CONTAINER, jsonChargedObject.toString()).apply();
        Log.e("reportCoursesTimer", jsonChargedObject.toString());
    }
    /**
     * The ids are inserted unquoted, so each must already be a JSON value such as 42, and a null
     * id becomes JSON null. date_create is now minus duration, the span's start: at 70,000 with
     * duration 60,000 it is 10,000. ecole_user_device_id is fixed at 0.
     */
    private static JsonElement createJsonElementCoursesReport(long duration, String ressourceId , String ressourceObjectId, String ressourceVersionId, Context context) {
        String jsonStringReprensation = "{" +
                "\"duree\": " + duration + "," +
                " \"ecole_user_device_id\": " + "0" + "," +
                " \"ressource_id\": " + ressourceId + "," +
                " \"ressource_object_id\": " + ressourceObjectId+ "," +
                " \"ressource_version_id\": " + ressourceVersionId+ "," +
                " \"date_create\": \"" + UtilDate.getIsoForApiFromTimeStamp(String.valueOf(Calendar.getInstance().getTimeInMillis()-duration), context) + "\"" +
                "}";

        JsonParser parser = new JsonParser();
        return parser.parse(jsonStringReprensation);
    }
}
