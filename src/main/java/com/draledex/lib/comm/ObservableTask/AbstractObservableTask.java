package com.draledex.lib.comm.ObservableTask;

import android.content.Context;
import android.os.AsyncTask;

import com.draledex.R;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.module_features_base.utils.MyLogs;

import java.util.ArrayList;
import java.util.Observable;

/**
 * One request to the LMS server, started as soon as it is built. Observers are notified on the main
 * thread with the action type; the response, or an {"ERROR":...} text, is then in getmResult().
 */
public abstract class AbstractObservableTask extends Observable {

    final Context mContext;
    final int mActionType;
    final String mDataToPost;
    final String mId;
    final ArrayList<UploadableDocument> mDocumentsToUpload;
    String mRequestUrl = "";
    String mResult = HttpRequestManager.NONE_CONNECTION_FOUND;

    AbstractObservableTask(Context context, int actionType, String dataToPost, String id, ArrayList<UploadableDocument> documentsToUpload) {
        mContext = context;
        mActionType = actionType;
        mDataToPost = dataToPost;
        mId = id;
        mDocumentsToUpload = documentsToUpload;
        execTask();
    }

    /** Runs {@link #send} in the background; the tasks with their own request task override it. */
    void execTask() {
        new RequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** For the tasks that run {@link #send}: the request as its action code makes it. */
    void send(HttpRequestManager http) {
        throw new IllegalArgumentException("Unknown action " + mActionType);
    }

    /** The address of a request: the LMS prefix and the path resource filled with [args]. */
    String url(int pathRes, Object... args) {
        return mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(pathRes), args);
    }

    /**
     * Runs {@link #send} in the background when online, a failure becoming an {"ERROR":...}
     * result, then tells the observers.
     */
    class RequestTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            if (HttpRequestManager.isNetworkConnected(mContext)) {
                try {
                    send(new HttpRequestManager());
                } catch (RuntimeException e) {
                    MyLogs.e(getClass().getSimpleName() + " " + mActionType + " - " + e);
                    mResult = "{\"ERROR\":\" " + e.getMessage() + "\"}";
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

    /**
     * Savable actions are sent even without a network, so that they fail and are queued for a
     * replay; the others need the network.
     */
    boolean isNetworkRequired(Integer[] savableActionTypes, int actionType) {
        for (Integer savable : savableActionTypes) {
            if (savable == actionType)
                return false;
        }
        return true;
    }

    public String getmResult() {
        return mResult;
    }

    public String getmId() {
        return mId;
    }

    public String getmDataToPost() {
        return mDataToPost;
    }

    public int getmActionType() {
        return mActionType;
    }
}
