/*
 * Sends the messenger's HTTP calls for the action code fixed at construction and keeps local
 * copies of what comes back. send picks the request from mActionType. The two posting actions go
 * through sendThenRefresh, which fetches the conversation list again after a successful post.
 * saveConversations empties both tables before it inserts, so each successful fetch replaces the
 * stored set instead of merging into it. A response that ObservableTask.isError flags leaves every
 * stored copy as it was.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.Context;
import android.preference.PreferenceManager;

import com.draledex.R;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Conversation;
import com.draledex.lib.data.provider.Message;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.utils.SharedPreferenceKeys;
import com.draledex.lib.utils.UtilDate;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * The messenger requests, by action code: conversations and their messages are stored in the
 * provider, contacts in the users table and the school's official users in the preferences.
 */
public class ObservableTaskMessagerie extends AbstractObservableTask {

    /**
     * Action codes read by send; GET_CONVERSATIONS and GET_CONVERSATIONS_AT_LOGIN take the same
     * branch, so they differ only in the mActionType the task carries.
     */
    public static final int GET_CONVERSATIONS = 201;
    public static final int POST_NEW_CONVERSATION = 202;
    public static final int POST_MESSAGE = 203;
    public static final int POST_CONVERSATION_OPENED = 204;
    public static final int GET_CONTACTS = 205;
    public static final int GET_OFFICIAL_USERS = 206;
    public static final int GET_CONVERSATIONS_AT_LOGIN = 207;

    /**
     * mId is only read as the path argument of POST_MESSAGE and POST_CONVERSATION_OPENED; the
     * other actions ignore it.
     */
    public ObservableTaskMessagerie(Context context, int actionType, String dataToPost, String id, ArrayList<UploadableDocument> documentsToUpload) {
        super(context, actionType, dataToPost, id, documentsToUpload);
    }

    @Override
    void send(HttpRequestManager http) {
        // Every action reports under this one timing category.
        String category = mContext.getString(R.string.GA_TIMING_MESSENGER);
        switch (mActionType) {
            case GET_CONVERSATIONS:
            case GET_CONVERSATIONS_AT_LOGIN:
                fetchConversations(http, category);
                break;
            case POST_NEW_CONVERSATION:
                mRequestUrl = url(R.string.LMS_POST_NEW_CONVERSATION);
                sendThenRefresh(http, category);
                break;
            case POST_MESSAGE:
                mRequestUrl = url(R.string.LMS_POST_MESSAGE, mId);
                sendThenRefresh(http, category);
                break;
            case POST_CONVERSATION_OPENED:
                mRequestUrl = url(R.string.LMS_POST_CONVERSATION_OPENED, mId);
                // The opened mark is posted with an empty body and is not followed by a refresh,
                // so the stored lastMessageRead flags stay as they were until the next
                // conversation fetch.
                mResult = http.sendPostRequest(mContext, mRequestUrl, category, "");
                break;
            case GET_CONTACTS:
                mRequestUrl = url(R.string.LMS_GET_MESSENGER_CONTACTS);
                mResult = http.sendGetRequest(mContext, mRequestUrl, category);
                // A successful response must be a JSON array, since getAsJsonArray throws
                // IllegalStateException on any other element.
                if (!ObservableTask.isError(mResult))
                    User.Users.bulkInsert(mContext, User.buildListUserFromMessengerApi(JsonParser.parseString(mResult).getAsJsonArray()));
                break;
            case GET_OFFICIAL_USERS:
                mRequestUrl = url(R.string.LMS_GET_OFFICIAL_USERS);
                mResult = http.sendGetRequest(mContext, mRequestUrl, category);
                // The official users are kept as the raw response text, unparsed, and apply writes
                // them to disk asynchronously.
                if (!ObservableTask.isError(mResult))
                    PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).edit()
                            .putString(SharedPreferenceKeys.KEY_SHARED_PREF_SAVE_USERS_OFFICIAL, mResult).apply();
                break;
            default:
                throw new IllegalArgumentException("Unknown action " + mActionType);
        }
    }

    /** What was sent shows in the conversations at once; the send's own answer stays the result. */
    private void sendThenRefresh(HttpRequestManager http, String category) {
        // The post's answer is held in a local because fetchConversations overwrites mResult; it
        // is put back below, while mRequestUrl is left pointing at the conversations URL.
        String sent = http.sendPostRequest(mContext, mRequestUrl, category, mDataToPost);
        // The refresh runs only after a successful post, so a failed send leaves the stored
        // conversations untouched.
        if (!ObservableTask.isError(sent))
            fetchConversations(http, category);
        mResult = sent;
    }

    private void fetchConversations(HttpRequestManager http, String category) {
        mRequestUrl = url(R.string.LMS_GET_CONVERSATIONS);
        mResult = http.sendGetRequest(mContext, mRequestUrl, category);
        if (!ObservableTask.isError(mResult))
            saveConversations(mContext, JsonParser.parseString(mResult).getAsJsonArray());
    }

    /**
     * Replaces the stored conversations and messages; a conversation shows the other participants,
     * the first of them giving its picture.
     */
    static void saveConversations(Context context, JsonArray conversations) {
        // With no logged-in id, me is -1, so no participant is skipped unless one has that id.
        int me = UserLMS.getInstance(context).mId == null ? -1 : UserLMS.getInstance(context).mId;
        // Both tables are cleared first, so messages of conversations the server no longer returns
        // disappear with them.
        Conversation.Conversations.clearTable(context);
        Message.Messages.clearTable(context);
        for (JsonElement element : conversations) {
            JsonObject json = element.getAsJsonObject();
            Conversation conversation = new Conversation();
            conversation.mId = json.get("id").getAsString();
            conversation.mSubject = json.get("subject").getAsString();
            // The ISO date becomes a timestamp string that is then parsed as a long; messages keep
            // that same string form unparsed.
            conversation.mDate = Long.parseLong(UtilDate.getTimeStampStringFromIsoServer(json.get("date").getAsString(), context));
            conversation.mLastMessageRead = json.get("lastMessageRead").getAsBoolean();
            StringBuilder pseudos = new StringBuilder();
            for (JsonElement userElement : json.getAsJsonArray("users")) {
                JsonObject user = userElement.getAsJsonObject();
                // The current user is recognised by numeric id and left out of the names.
                if (user.get("id").getAsInt() == me)
                    continue;
                // The first participant other than me sets mUserId and mUrlImg. For example, users
                // 5 (me), 7 "ana" and 9 "bob" give mUserId "7", ana's picture and mUsersPseudo
                // "ana, bob".
                if (pseudos.length() == 0) {
                    conversation.mUserId = user.get("id").getAsString();
                    conversation.mUrlImg = text(user, "profilePicture");
                } else {
                    pseudos.append(", ");
                }
                pseudos.append(user.get("pseudo").getAsString());
            }
            conversation.mUsersPseudo = pseudos.toString();
            context.getContentResolver().insert(Conversation.Conversations.CONTENT_URI, conversation.getContentValues());

            for (JsonElement messageElement : json.getAsJsonArray("messages")) {
                JsonObject message = messageElement.getAsJsonObject();
                // A message without "files" is stored with "[]".
                JsonArray files = message.has("files") ? message.getAsJsonArray("files") : new JsonArray();
                Message.Messages.saveMessageInDb(context, new Message(
                        message.get("id").getAsString(),
                        message.get("senderId").getAsString(),
                        message.get("content").getAsString(),
                        conversation.mId,
                        UtilDate.getTimeStampStringFromIsoServer(message.get("date").getAsString(), context),
                        files.toString(),
                        text(message, "senderPicture")));
            }
        }
    }

    /**
     * Returns "" when the key is absent or holds JSON null, so optional pictures never become
     * null.
     */
    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
