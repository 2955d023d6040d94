/*
 * Sends forum requests to the server on a background thread, picking the request from an integer
 * action type fixed at construction. execTask starts a DoAsyncTask on the shared thread pool. Its
 * doInBackground maps the action type to a timing label, a URL and either a GET or a POST, and
 * writes the URL and response into the inherited mRequestUrl and mResult fields. Back on the main
 * thread, onPostExecute stores a failed vote, favorite or handled action through
 * TaskFailedExecutor when the response carries the error prefix. It then notifies observers with
 * the action type. mContext, mActionType, mId and mDataToPost come from the base constructor and
 * are only read here.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draledex.R;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.provider.UploadableDocument;

import java.util.ArrayList;

/***File with commands used for Forum's operations***/

public class ObservableTaskForum  extends AbstractObservableTask {

    /**
     * Action type codes that callers pass to the constructor and that the switch in doInBackground
     * dispatches on. They are not in numeric order (the comment votes use 102 and 103). Each value
     * must stay distinct, since two equal codes would give duplicate case labels and the switch
     * would not compile.
     */
    public static final int GET_FORUM_ALL_QUESTIONS_PAGE_NUMBER = 104;
    public static final int GET_FORUM_QUESTION = 105;
    public static final int POST_FORUM_ADD_ANSWER_ON_QUESTION = 108;
    public static final int POST_FORUM_DOWNVOTE_QUESTION = 110;
    public static final int POST_FORUM_UNDO_DOWNVOTE_QUESTION = 111;
    public static final int POST_FORUM_UPVOTE_QUESTION = 112;
    public static final int POST_FORUM_UNDO_UPVOTE_QUESTION = 113;
    public static final int POST_FORUM_SET_AS_FAVORITE_QUESTION = 115;
    public static final int POST_FORUM_UNDO_SET_AS_FAVORITE_QUESTION = 116;
    public static final int POST_FORUM_ADD_COMMENT_ON_POST = 117;
    public static final int POST_FORUM_ACCEPT_ANSWER = 120;
    public static final int POST_FORUM_ASK_QUESTION = 121;
    public static final int POST_FORUM_UNDO_ACCEPT_ANSWER = 122;
    public static final int POST_FORUM_DOWNVOTE_ANSWER = 125;
    public static final int POST_FORUM_UNDO_DOWNVOTE_ANSWER = 126;
    public static final int POST_FORUM_UPVOTE_ANSWER = 127;
    public static final int POST_FORUM_UNDO_UPVOTE_ANSWER = 128;
    public static final int POST_FORUM_CERTIFY_ANSWER = 129;
    public static final int POST_FORUM_UNDO_CERTIFY_ANSWER = 130;
    public static final int POST_FORUM_UPVOTE_COMMENT = 102;
    public static final int POST_FORUM_UNDO_UPVOTE_COMMENT = 103;
    public static final int GET_FORUM_TAGS = 131;
    public static final int GET_FORUM_CATEGORY = 132;
    public static final int GET_FORUM_FORMATEUR = 133;
    public static final int POST_MARK_HANDLED_POST_FORMATEUR = 135;
    public static final int POST_UNDO_MARK_HANDLED_POST_FORMATEUR = 136;

    /**
     * Action types whose failed responses are saved as TaskFailed entries in onPostExecute. The
     * same list is passed to isNetworkRequired before any request is made. Adding a code here
     * makes its failures recorded for later; leaving one out means a failure is only reported to
     * observers.
     */
    private static final Integer LIST_ACTION_TYPE_TO_SAVE[] = {POST_FORUM_UPVOTE_QUESTION, POST_FORUM_UNDO_UPVOTE_QUESTION, POST_FORUM_DOWNVOTE_QUESTION, POST_FORUM_UNDO_DOWNVOTE_QUESTION,
            POST_FORUM_UPVOTE_ANSWER, POST_FORUM_UNDO_UPVOTE_ANSWER, POST_FORUM_DOWNVOTE_ANSWER, POST_FORUM_UNDO_DOWNVOTE_ANSWER, POST_FORUM_UPVOTE_COMMENT, POST_FORUM_UNDO_UPVOTE_COMMENT,
            POST_FORUM_SET_AS_FAVORITE_QUESTION, POST_FORUM_UNDO_SET_AS_FAVORITE_QUESTION, POST_MARK_HANDLED_POST_FORMATEUR, POST_UNDO_MARK_HANDLED_POST_FORMATEUR};

    /**
     * Passes every argument straight to the base class, which keeps them in the fields the inner
     * task reads.
     */
    public ObservableTaskForum (Context context, int actionType, String id, String dataToPost, ArrayList<UploadableDocument> documentsToUpload) {
        super(context, actionType, id, dataToPost, documentsToUpload);
    }

    /**
     * Uses the thread pool executor rather than AsyncTask's default serial one, so several forum
     * tasks can be in flight at once instead of queuing behind each other.
     */
    @Override
    void execTask() {
        new DoAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private final String SOURCE_FORUM = "forum;content";
    private final String SOURCE_AUDIO_FORMATEUR = "audio/webm;liveVideo";

    private final String SOURCE = SOURCE_FORUM;

    /**
     * Inner, non-static class, so it reads and writes the enclosing task's fields. doInBackground
     * fills mResult off the main thread, and onPostExecute reads it back on the main thread.
     */
    public class DoAsyncTask extends AsyncTask<Void, Integer, String> {

        /**
         * Label handed to HttpRequestManager with each request. Every case in the switch
         * overwrites it before sending, so this initial value is only what remains when no case
         * matches.
         */
        public String mCategory=mContext.getResources().getString(R.string.GA_TIMING_GET_CONTACTS);

        @Override
        protected String doInBackground(Void... params) {

            // The request is made when the device is connected, or when isNetworkRequired returns
            // false for this action type and the savable list. Otherwise nothing is sent, and the
            // method returns whatever mResult already holds.
            if (HttpRequestManager.isNetworkConnected(mContext) || !isNetworkRequired(LIST_ACTION_TYPE_TO_SAVE, mActionType)) {
                HttpRequestManager httpRequestManager = new HttpRequestManager();

                // An action type with no matching case sends nothing and leaves mRequestUrl and
                // mResult unchanged.
                switch (mActionType) {
                    case GET_FORUM_ALL_QUESTIONS_PAGE_NUMBER:
                    {
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_GET_ALL_QUESTIONS_PAGE_FORUM);
                        // Base path for the question list. Filters from mDataToPost are appended
                        // to it as query text.
                        String detailedRequest = mContext.getString(R.string.LMS_GET_LIST_QUESTION_FORUM_TEST);
                        if( mDataToPost != null ){
                            // mDataToPost must be a JSON object, since getAsJsonObject throws on
                            // any other JSON value. Every key read below must also be present, as
                            // a value or as JSON null, because get returns null for an absent key
                            // and the chained call on it would throw.
                            JsonObject params1 = new JsonParser().parse(mDataToPost).getAsJsonObject();
                            if(!params1.isJsonNull()) {
                                // The date segment is the only one added without a leading
                                // ampersand, so it sits directly after the base path. Every later
                                // segment starts with an ampersand. An empty date still adds
                                // "start=" with no value; only a JSON null date omits it.
                                detailedRequest = detailedRequest+ (params1.get("date").isJsonNull()?"":"start="+(params1.get("date").getAsString().isEmpty()?"":params1.get("date").getAsString()));
                                // An empty sort falls back to "new", so {"sort":""} appends
                                // "&sort=new", while {"sort":"top"} appends "&sort=top".
                                detailedRequest = detailedRequest+ (params1.get("sort").isJsonNull()?"":"&sort="+(params1.get("sort").getAsString().isEmpty()?"new":params1.get("sort").getAsString()));
                                // An empty category omits the parameter entirely. The value "0"
                                // keeps the key but drops the value, giving "&category=".
                                detailedRequest = detailedRequest+ ((params1.get("category").isJsonNull()||(params1.get("category").getAsString().isEmpty()))?"":"&category="+(params1.get("category").getAsString().equals("0")?"":params1.get("category").getAsString()));
                                // From here on, each filter is skipped when it is JSON null or an
                                // empty string. Otherwise its text is appended as given, without
                                // URL encoding.
                                detailedRequest = detailedRequest+((params1.get("module").isJsonNull()||(params1.get("module").getAsString().isEmpty()))?"":"&module="+params1.get("module").getAsString());
                                detailedRequest = detailedRequest+((params1.get("matiere").isJsonNull()||(params1.get("matiere").getAsString().isEmpty()))?"":"&matiere="+params1.get("matiere").getAsString());
                                detailedRequest = detailedRequest+((params1.get("parcours").isJsonNull()||(params1.get("parcours").getAsString().isEmpty()))?"":"&parcours="+params1.get("parcours").getAsString());
                                detailedRequest = detailedRequest+((params1.get("accepted").isJsonNull()||(params1.get("accepted").getAsString().isEmpty()))?"":"&accepted="+params1.get("accepted").getAsString());
                                detailedRequest = detailedRequest+((params1.get("certified").isJsonNull()||(params1.get("certified").getAsString().isEmpty()))?"":"&certified="+params1.get("certified").getAsString());
                                detailedRequest = detailedRequest+((params1.get("pageSize").isJsonNull()||(params1.get("pageSize").getAsString().isEmpty()))?"":"&pageSize="+params1.get("pageSize").getAsString());
                                detailedRequest = detailedRequest+((params1.get("PageUrl").isJsonNull()||(params1.get("PageUrl").getAsString().isEmpty()))?"":"&PageUrl="+params1.get("PageUrl").getAsString());
                                detailedRequest = detailedRequest+((params1.get("ressourceObjectId").isJsonNull()||(params1.get("ressourceObjectId").getAsString().isEmpty()))?"":"&ressourceObjectId="+params1.get("ressourceObjectId").getAsString());
                                // listTag is only used when it is a JSON array with at least one
                                // element, and it is then sent as the array's JSON text. For
                                // example, ["a","b"] appends &tags=["a","b"], while [] or a
                                // non-array value appends nothing.
                                detailedRequest = detailedRequest+(params1.get("listTag").isJsonNull()?"":(params1.get("listTag").isJsonArray()?(params1.get("listTag").getAsJsonArray().size()==0?"":"&tags="+params1.get("listTag").getAsJsonArray().toString()):""));
                                // Unlike the other filters, searchTerms is percent-encoded with
                                // Uri.encode, so "a b" is sent as "a%20b".
                                detailedRequest = detailedRequest+((params1.get("searchTerms").isJsonNull()||(params1.get("searchTerms").getAsString().isEmpty()))?"":"&searchTerms="+android.net.Uri.encode(params1.get("searchTerms").getAsString()));

                            }
                        }
                        // Every request URL is the PREFIX_LMS_URL resource followed by the
                        // action's own path.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + detailedRequest;
                        mResult = httpRequestManager.sendGetRequest(mContext,mRequestUrl ,mCategory);
                    }
                    break;
                    case GET_FORUM_QUESTION:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_GET_A_QUESTIONS_FORUM);
                        // The path resource is a format pattern, and String.format fills its
                        // placeholder with mId. With a pattern such as "questions/%s" and mId
                        // "42", the result is "questions/42". The same scheme is used by every
                        // case below that formats with mId.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_GET_DETAIL_QUESTION_FORUM), mId);
                        mResult = httpRequestManager.sendGetRequest(mContext,mRequestUrl ,mCategory);
                        break;
                    case POST_FORUM_ADD_ANSWER_ON_QUESTION:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_POST_AN_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_SEND_ANSWER_FORUM), mId);
                        // For the POST cases, mDataToPost is sent as the request body and mId only
                        // shapes the URL.
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_DOWNVOTE_QUESTION:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_DOWNVOTE_QUESTION_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_DONWVOTE_QUESTION_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UNDO_DOWNVOTE_QUESTION:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_UNDO_DOWNVOTE_QUESTION_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_DONWVOTE_QUESTION_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UPVOTE_QUESTION:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_UPVOTE_QUESTION_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UPVOTE_QUESTION_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UNDO_UPVOTE_QUESTION:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_UNDO_UPVOTE_QUESTION_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_UPVOTE_QUESTION_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_SET_AS_FAVORITE_QUESTION:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_SET_AS_FAVORITE_QUESTION_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_SET_FAVORITE_QUESTION_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UNDO_SET_AS_FAVORITE_QUESTION:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_UNDO_SET_AS_FAVORITE_QUESTION_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_SET_FAVORITE_QUESTION_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_ADD_COMMENT_ON_POST:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_POST_A_COMMENT_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_SEND_COMMENT_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_ACCEPT_ANSWER:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_ACCEPT_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_ACCEPT_ANSWER_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_ASK_QUESTION:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_SEND_QUESTION_FORUM);
                        // Asking a question needs no id, so this path resource is used as is and
                        // mId is ignored.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_POST_ASK_QUESTION_FORUM_TEST);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UNDO_ACCEPT_ANSWER:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_UNDO_ACCEPT_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_ACCEPT_ANSWER_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_DOWNVOTE_ANSWER:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_DOWNVOTE_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_DONWVOTE_ANSWER_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UNDO_DOWNVOTE_ANSWER:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_UNDO_DOWNVOTE_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_DONWVOTE_ANSWER_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UPVOTE_ANSWER:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_UPVOTE_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UPVOTE_ANSWER_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UNDO_UPVOTE_ANSWER:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_UNDO_UPVOTE_ANSWER_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_UPVOTE_ANSWER_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_CERTIFY_ANSWER:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_CERTIFY_ANSWER);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_CERTIFY_ANSWER_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UNDO_CERTIFY_ANSWER:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_UNDO_CERTIFY_ANSWER);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_CERTIFY_ANSWER_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext,mRequestUrl, mCategory, mDataToPost);
                        break;
                    case GET_FORUM_TAGS:
                        mCategory=mContext.getResources().getString(R.string.GA_TIMING_GET_TAGS_FORUM);
                        // Tags and categories are fetched from fixed paths with no id or body.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_TAGS_FORUM);
                        mResult = httpRequestManager.sendGetRequest(mContext,mRequestUrl ,mCategory);
                        break;
                    case POST_FORUM_UPVOTE_COMMENT:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UPVOTE_COMMENT_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UPVOTE_COMMENT_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_FORUM_UNDO_UPVOTE_COMMENT:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_UNDO_UPVOTE_COMMENT_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_UNDO_UPVOTE_COMMENT_FORUM), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case GET_FORUM_CATEGORY:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_CATEGORY_FORUM);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_CATEGORY_FORUM);
                        mResult = httpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        // Enregistrement
                        if( !mResult.startsWith("{\"ERROR\":\"")) {
                            // The category list is cached in the default shared preferences under
                            // "shared_pref_category_forum", but only when the response does not
                            // start with the error prefix. An error therefore keeps the previously
                            // cached list. apply writes the value asynchronously.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                            editor.putString("shared_pref_category_forum", mResult).apply();
                        }
                        break;
                    case GET_FORUM_FORMATEUR:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_FORUM_FORMATEUR);
                        // Here mDataToPost is appended to the URL as raw text rather than sent as
                        // a body, so it must already be a valid query tail. Java string
                        // concatenation would append the text "null" if it were null.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(R.string.LMS_GET_FORUM_FORMATEUR) + mDataToPost;
                        mResult = httpRequestManager.sendGetRequest(mContext, mRequestUrl, mCategory);
                        break;
                    case POST_MARK_HANDLED_POST_FORMATEUR:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_SEND_HANDLED);
                        // Marking a post as handled and undoing it are POSTs keyed by mId. Both
                        // are in the savable list, so failures are stored for later.
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_POST_FORUM_FORMATEUR_HANDLED), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                    case POST_UNDO_MARK_HANDLED_POST_FORMATEUR:
                        mCategory = mContext.getResources().getString(R.string.GA_TIMING_GET_SEND_UNDO_HANDLED);
                        mRequestUrl = mContext.getString(R.string.PREFIX_LMS_URL) + String.format(mContext.getString(R.string.LMS_POST_FORUM_FORMATEUR_UNDO_HANDLED), mId);
                        mResult = httpRequestManager.sendPostRequest(mContext, mRequestUrl, mCategory, mDataToPost);
                        break;
                }
            }
            return mResult;
        }
        /**
         * Reads the same outer field that doInBackground writes. It only reflects this task's
         * response once the request has run.
         */
        public String getmResult(){
            return mResult;
        }
      @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Insertion de la tâche échouée
            for (Integer actionTypeToSave : LIST_ACTION_TYPE_TO_SAVE) {
                // Compares the current action type with each savable code. The break after the
                // first match ensures at most one TaskFailed is stored per run.
                if (actionTypeToSave == mActionType) {
                    // A failure is recognised only by the response text starting with {"ERROR":".
                    // Any other response, including an unexpected one, counts as success and is
                    // not stored.
                    if (mResult.startsWith("{\"ERROR\":\"")) {
                        // The TaskFailed is built from this outer task, so the saved entry is
                        // based on its action type, id and data.
                        TaskFailedExecutor.getInstance().saveTask(new TaskFailed(ObservableTaskForum.this), mContext);
                    }
                    break;
                }
            }

            // Runs for every action type, whether or not the request succeeded or a failure was
            // stored. Observers receive only the action type as the notification argument.
            setChanged();
            notifyObservers(mActionType);
        }

    }

}
