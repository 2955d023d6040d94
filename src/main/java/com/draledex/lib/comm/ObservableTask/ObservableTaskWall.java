package com.draledex.lib.comm.ObservableTask;

import android.content.Context;

import com.draledex.R;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.provider.UploadableDocument;

import java.util.ArrayList;

/**
 * The wall's requests, by action code. The feed and a single post come back as
 * {"items": {"posts": [...], "users": [...]}}; the result is read by the observers.
 */
public class ObservableTaskWall extends AbstractObservableTask {

    /** The feed; the data to post is its query ("filter=all&workgroup="). */
    public static final int GET_POSTS = 400;
    /** A new post, with a PostEntity as body. */
    public static final int POST_NEW_POST = 401;
    public static final int LIKE_POST = 402;
    public static final int UNLIKE_POST = 403;
    public static final int POST_COMMENT = 404;
    public static final int LIKE_COMMENT = 405;
    public static final int UNLIKE_COMMENT = 406;
    public static final int GET_POST = 410;
    /** The members of the workgroup of the given id, or of all the user's workgroups for "". */
    public static final int GET_WORKGROUP_MEMBERS = 411;

    public ObservableTaskWall(Context context, int actionType, String dataToPost, String id, ArrayList<UploadableDocument> documentsToUpload) {
        super(context, actionType, dataToPost, id, documentsToUpload);
    }

    @Override
    void send(HttpRequestManager http) {
        String category = mContext.getString(R.string.GA_TIMING_WALL);
        String body = mDataToPost == null ? "" : mDataToPost;
        switch (mActionType) {
            case GET_POSTS:
                mResult = http.sendGetRequest(mContext, mRequestUrl = url(R.string.LMS_GET_WALL_POSTS, body), category);
                break;
            case GET_POST:
                mResult = http.sendGetRequest(mContext, mRequestUrl = url(R.string.LMS_GET_WALL_POST, mId), category);
                break;
            case GET_WORKGROUP_MEMBERS:
                mResult = http.sendGetRequest(mContext, mRequestUrl = url(R.string.LMS_GET_WORKGROUP_MEMBERS, mId == null ? "" : mId), category);
                break;
            case POST_NEW_POST:
                mResult = http.sendPostRequest(mContext, mRequestUrl = url(R.string.LMS_POST_WALL_POST), category, body);
                break;
            case LIKE_POST:
            case UNLIKE_POST:
                mRequestUrl = url(R.string.LMS_POST_WALL_POST_LIKE, mId, mActionType == LIKE_POST ? "like" : "unlike");
                mResult = http.sendPostRequest(mContext, mRequestUrl, category, body);
                break;
            case POST_COMMENT:
                mResult = http.sendPostRequest(mContext, mRequestUrl = url(R.string.LMS_POST_WALL_COMMENT, mId), category, body);
                break;
            case LIKE_COMMENT:
            case UNLIKE_COMMENT:
                mRequestUrl = url(R.string.LMS_POST_WALL_COMMENT_LIKE, mId, mActionType == LIKE_COMMENT ? "like" : "unlike");
                mResult = http.sendPostRequest(mContext, mRequestUrl, category, body);
                break;
            default:
                throw new IllegalArgumentException("Unknown action " + mActionType);
        }
    }
}
