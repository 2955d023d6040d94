package com.draledex.lib.comm.ObservableTask;

import android.content.Context;
import android.os.AsyncTask;

import com.draledex.lib.comm.HttpRequestManager;
import com.studilib.R;

/**
 * The requests of the lives and the campus events, by action code, for the live or event of the
 * given id: 303 a live's detail.
 */
public class ObservableTaskPlanningEvent extends AbstractObservableTask {

    public static final int GET_LIVE_DETAIL = 303;

    public ObservableTaskPlanningEvent(Context context, int actionType, int id, String dataToPost) {
        super(context, actionType, dataToPost, String.valueOf(id), null);
    }

    @Override
    void execTask() {
        new DoAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String url(int pathRes) {
        return mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(pathRes, mId);
    }

    private class DoAsyncTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            if (HttpRequestManager.isNetworkConnected(mContext)) {
                HttpRequestManager http = new HttpRequestManager();
                switch (mActionType) {
                    case GET_LIVE_DETAIL:
                        mRequestUrl = url(R.string.LMS_GET_LIVE_DETAIL);
                        mResult = http.sendGetRequest(mContext, mRequestUrl, mContext.getString(R.string.GA_TIMING_GET_LIVE));
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown action " + mActionType);
                }
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(String result) {
            setChanged();
            notifyObservers(mActionType);
        }
    }
}
