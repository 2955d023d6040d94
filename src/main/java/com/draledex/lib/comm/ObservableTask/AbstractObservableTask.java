package com.draledex.lib.comm.ObservableTask;

import android.content.Context;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.provider.UploadableDocument;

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

    abstract void execTask();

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
