/*
 * Sends one live or campus-event request off the main thread and notifies observers when it ends.
 * execTask starts DoAsyncTask, whose doInBackground calls request only while the network is
 * connected. request maps mActionType to a path resource and a timing category and sends the call
 * through get or post; both store the URL in mRequestUrl and the response in mResult.
 * onPostExecute then notifies with the action code, even when nothing was sent.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.utils.SharedPreferenceKeys;
import com.studilib.R;

/**
 * The requests of the lives and the campus events, by action code, for the live or event of the
 * given id: 300 a live's participation, 303 its detail, 304 whether its meeting runs, 305 the
 * address to join it, 306/307/308 the lives of my formation, of my school and all of them (kept as
 * the list to show offline), 310/311 a live marked or unmarked favourite; 312 the campus events,
 * 313/314 taking part in one or not, 315 its detail, 316 a participant's attendance.
 */
public class ObservableTaskPlanningEvent extends AbstractObservableTask {

    public static final int POST_LIVE_PARTICIPATION = 300;
    public static final int GET_LIVE_DETAIL = 303;
    public static final int POST_MEETING_STATE = 304;
    public static final int POST_MEETING_JOIN = 305;
    public static final int GET_LIVES_FORMATION = 306;
    public static final int GET_LIVES_SCHOOL = 307;
    public static final int GET_LIVES_ALL = 308;
    public static final int POST_LIVE_FAVORITE = 310;
    public static final int POST_LIVE_UNFAVORITE = 311;
    public static final int GET_CAMPUS_EVENTS = 312;
    public static final int POST_CAMPUS_PARTICIPATE = 313;
    public static final int POST_CAMPUS_DECLINE = 314;
    public static final int GET_CAMPUS_EVENT = 315;
    public static final int POST_CAMPUS_ATTENDANCE = 316;

    /**
     * The int id is kept as a string because it only serves as a URL format argument; no documents
     * are attached.
     */
    public ObservableTaskPlanningEvent(Context context, int actionType, int id, String dataToPost) {
        super(context, actionType, dataToPost, String.valueOf(id), null);
    }

    @Override
    void execTask() {
        // Runs on the thread pool executor, so it does not wait behind other AsyncTasks on the
        // default serial executor.
        new DoAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * mId is passed as the only format argument of the path resource, then the prefix is added. A
     * pattern with one placeholder and an id of 42 yields the prefix followed by the pattern with
     * 42 filled in; a path without a placeholder ignores the id.
     */
    private String url(int pathRes) {
        return mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(pathRes, mId);
    }

    private void get(HttpRequestManager http, int pathRes, int categoryRes) {
        mRequestUrl = url(pathRes);
        mResult = http.sendGetRequest(mContext, mRequestUrl, mContext.getString(categoryRes));
    }

    private void post(HttpRequestManager http, int pathRes, int categoryRes) {
        mRequestUrl = url(pathRes);
        // A null body is posted as an empty string.
        mResult = http.sendPostRequest(mContext, mRequestUrl, mContext.getString(categoryRes), mDataToPost == null ? "" : mDataToPost);
    }

    private void request(HttpRequestManager http) {
        switch (mActionType) {
            case POST_LIVE_PARTICIPATION:
                post(http, R.string.LMS_POST_LIVE_PARTICIPATION, R.string.GA_TIMING_POST_LIVE_PARTICIPATION);
                break;
            case GET_LIVE_DETAIL:
                get(http, R.string.LMS_GET_LIVE_DETAIL, R.string.GA_TIMING_GET_LIVE);
                break;
            case POST_MEETING_STATE:
                // The meeting state and join requests are POSTs, yet they report under the
                // live-detail timing category.
                post(http, R.string.LMS_POST_LIVE_MEETING_STATE, R.string.GA_TIMING_GET_LIVE);
                break;
            case POST_MEETING_JOIN:
                post(http, R.string.LMS_POST_LIVE_MEETING_JOIN, R.string.GA_TIMING_GET_LIVE);
                break;
            case GET_LIVES_FORMATION:
            case GET_LIVES_SCHOOL:
            case GET_LIVES_ALL:
                get(http, mActionType == GET_LIVES_FORMATION ? R.string.LMS_GET_LIVES_FORMATION
                        : mActionType == GET_LIVES_SCHOOL ? R.string.LMS_GET_LIVES_SCHOOL : R.string.LMS_GET_LIVES_ALL, R.string.GA_TIMING_GET_LIVE_LIST);
                // All three lists overwrite the same preference key, so the offline copy is
                // whichever list last succeeded.
                if (!ObservableTask.isError(mResult))
                    PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).edit()
                            .putString(SharedPreferenceKeys.KEY_SHARED_PREF_STORE_EVENTS, mResult).apply();
                break;
            case POST_LIVE_FAVORITE:
                post(http, R.string.LMS_POST_LIVE_FAVORITE, R.string.GA_TIMING_POST_FAVORITE);
                break;
            case POST_LIVE_UNFAVORITE:
                post(http, R.string.LMS_POST_LIVE_UNFAVORITE, R.string.GA_TIMING_POST_FAVORITE);
                break;
            case GET_CAMPUS_EVENTS:
                get(http, R.string.LMS_GET_CAMPUS_EVENTS, R.string.GA_TIMING_GET_EVENT_LIST);
                break;
            case POST_CAMPUS_PARTICIPATE:
                post(http, R.string.LMS_POST_CAMPUS_PARTICIPATE, R.string.GA_TIMING_EVENT_LIST);
                break;
            case POST_CAMPUS_DECLINE:
                post(http, R.string.LMS_POST_CAMPUS_DECLINE, R.string.GA_TIMING_EVENT_NOT_PARTICIPATE);
                break;
            case GET_CAMPUS_EVENT:
                get(http, R.string.LMS_GET_CAMPUS_EVENT, R.string.GA_TIMING_EVENT_DETAIL);
                break;
            case POST_CAMPUS_ATTENDANCE:
                post(http, R.string.LMS_POST_CAMPUS_ATTENDANCE, R.string.GA_TIMING_POST_EVENT_ATTENDANCE);
                break;
            default:
                throw new IllegalArgumentException("Unknown action " + mActionType);
        }
    }

    private class DoAsyncTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            // With no connection nothing is sent and mResult is returned as it already stood.
            if (HttpRequestManager.isNetworkConnected(mContext))
                request(new HttpRequestManager());
            return mResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // setChanged must come first, because notifyObservers reaches observers only while the
            // changed flag is set; this runs on the main thread.
            setChanged();
            notifyObservers(mActionType);
        }
    }
}
