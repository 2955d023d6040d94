/*
 * Fetches the service catalogue off the main thread. execTask starts DoAsyncTask on the thread
 * pool. doInBackground builds the URL for mActionType and sends a GET only when the network is
 * connected. onPostExecute then notifies observers with the action code, whether or not a request
 * was made.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.Context;
import android.os.AsyncTask;

import com.draledex.lib.comm.HttpRequestManager;
import com.studilib.R;

/**
 * The requests of the school's complementary services (the Elephorm catalogue), by action code:
 * 602 the categories with their sub-categories, 601 the courses of the sub-category given as id.
 */
public class ObservableTaskServices extends AbstractObservableTask {

    public static final int GET_ELEPHORM_COURSES = 601;
    public static final int GET_ELEPHORM_CATEGORIES = 602;

    /**
     * Both actions are GETs, so dataToPost is carried but never sent.
     */
    public ObservableTaskServices(Context context, int actionType, String dataToPost, String id) {
        super(context, actionType, dataToPost, id, null);
    }

    @Override
    void execTask() {
        new DoAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class DoAsyncTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            if (HttpRequestManager.isNetworkConnected(mContext)) {
                String prefix = mContext.getString(R.string.PREFIX_LMS_URL);
                switch (mActionType) {
                    case GET_ELEPHORM_CATEGORIES:
                        mRequestUrl = prefix + mContext.getString(R.string.LMS_GET_ELEPHORM_CATEGORIES);
                        break;
                    case GET_ELEPHORM_COURSES:
                        // mId fills the sub-category slot of the courses path; the categories path
                        // takes no argument.
                        mRequestUrl = prefix + mContext.getString(R.string.LMS_GET_ELEPHORM_COURSES, mId);
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown action " + mActionType);
                }
                // Both actions share one timing category.
                mResult = new HttpRequestManager().sendGetRequest(mContext, mRequestUrl, mContext.getString(R.string.GA_TIMING_GET_ELEPHORM));
            }
            // Offline, mResult comes back as it stood before the task ran.
            return mResult;
        }

        @Override
        protected void onPostExecute(String result) {
            setChanged();
            notifyObservers(mActionType);
        }
    }
}
