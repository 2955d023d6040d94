/*
 * Sends one LMS request chosen by its action code on the thread pool, then stores what comes back
 * where the screens read it: the profile through UserLMS, courses and notifications as provider
 * rows, school info and pending tracking or notification changes in the default preferences.
 * request picks the path, timing category and body for each code. A RuntimeException while sending
 * or parsing becomes an {"ERROR":...} result. The three progress actions are sent even offline,
 * and when they end in an error they are handed to TaskFailedExecutor for a later replay.
 * Observers then get the action code on the main thread.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.draledex.R;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Matiere;
import com.draledex.lib.data.provider.Module;
import com.draledex.lib.data.provider.Notification;
import com.draledex.lib.data.provider.Parcours;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.Theme;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument.DownloadableDocuments;
import com.draledex.lib.utils.UtilDate;
import com.draledex.module_features_base.utils.MyLogs;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The LMS requests of the session, the courses, the notifications and the school, by action code.
 * What comes back is stored where the screens read it: provider rows or preferences.
 */
public class ObservableTask extends AbstractObservableTask {

    /**
     * Action codes switched on by request; a code with no case there falls to the default branch,
     * whose exception becomes an error result.
     */
    public static final int LOGIN = 1;
    public static final int GET_PROFILE = 3;
    public static final int GET_COURSES = 4;
    public static final int POST_COURSES_TRACKING = 7;
    public static final int GET_QUIZ_ATTEMPTS = 8;
    public static final int POST_GLOBAL_TRACKING = 9;
    public static final int POST_DEVICE = 11;
    public static final int POST_PROSPECT = 13;
    public static final int POST_PROGRESS_TODO = 14;
    public static final int POST_PROGRESS_DOING = 15;
    public static final int POST_PROGRESS_DONE = 16;
    public static final int POST_NOTIFICATIONS_READ = 17;
    public static final int POST_NOTIFICATIONS_DELETED = 18;
    public static final int GET_NOTIFICATIONS = 19;
    public static final int GET_SCHOOL_INFO = 25;
    public static final int POST_RESOURCE_FAVORITE = 26;
    /** The user's new profile or cover picture: a ProfileEntity with the upload's guuid; answers {"url"}. */
    public static final int POST_PROFILE_PICTURE = 27;
    public static final int POST_COVER_PICTURE = 28;

    /**
     * Actions sent even without a network and saved for a replay when they fail.
     */
    private static final Integer[] LIST_ACTION_TYPE_TO_SAVE = {POST_PROGRESS_TODO, POST_PROGRESS_DOING, POST_PROGRESS_DONE};

    /**
     * The two notification keys hold the unsent payload of read or deleted notifications until a
     * post succeeds.
     */
    static final String PREF_READ_NOTIFICATIONS = "key_readed_notifications_ids";
    static final String PREF_DELETED_NOTIFICATIONS = "key_deleted_notifications_ids";
    /**
     * Removed once the matching tracking post succeeds.
     */
    private static final String PREF_COURSES_TRACKING = "tracking.courses.json.array";
    private static final String PREF_GLOBAL_TRACKING = "trackink.global.sum";
    private static final String PREF_PEDAGOGY_CONTACT = "key_pedago";
    private static final String PREF_MEDIA_LIBRARY = "mediatheque_service";

    /** Reads the course tree into the row classes: a JSON key is a field name without its "m". */
    private static final Gson COURSE_GSON = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(java.lang.reflect.Field field) {
            String name = field.getName();
            // An "m" followed by a capital is dropped and the next letter lowercased, e.g.
            // mParcoursOrder reads the key parcoursOrder and mId reads id; names such as "mode"
            // are used as they are.
            return name.length() > 1 && name.charAt(0) == 'm' && Character.isUpperCase(name.charAt(1))
                    ? Character.toLowerCase(name.charAt(1)) + name.substring(2) : name;
        }
    }).create();

    public ObservableTask(Context context, int actionType, String dataToPost, String id) {
        super(context, actionType, dataToPost, id, null);
    }

    @Override
    void execTask() {
        // Runs this class's own task in place of the base request task, adding the offline rule
        // and the replay queue.
        new DoAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static boolean isError(String result) {
        // A null result, or one starting with the prefix this class writes on failure, is an
        // error; any other text counts as success.
        return result == null || result.startsWith("{\"ERROR\":");
    }

    private class DoAsyncTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Online, or a savable progress action, which is tried offline so that its failure is
            // queued; otherwise mResult keeps its initial value.
            if (HttpRequestManager.isNetworkConnected(mContext) || !isNetworkRequired(LIST_ACTION_TYPE_TO_SAVE, mActionType)) {
                try {
                    request(new HttpRequestManager());
                } catch (RuntimeException e) {
                    // A response the app cannot read is reported like any other failure.
                    MyLogs.e("ObservableTask " + mActionType + " - " + e);
                    // Starts with the prefix isError looks for, so observers and the replay check
                    // both treat it as a failure.
                    mResult = "{\"ERROR\":\" " + e.getMessage() + "\"}";
                }
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only a savable action with an error result is queued, as a TaskFailed built from
            // this task.
            if (isError(mResult) && !isNetworkRequired(LIST_ACTION_TYPE_TO_SAVE, mActionType))
                TaskFailedExecutor.getInstance().saveTask(new TaskFailed(ObservableTask.this), mContext);
            // java.util.Observable skips notifyObservers unless setChanged was called first.
            setChanged();
            notifyObservers(mActionType);
        }
    }

    /**
     * Unlike the base url, the path resource is used as it is, with no format arguments.
     */
    private String url(int pathRes) {
        return mContext.getString(R.string.PREFIX_LMS_URL) + mContext.getString(pathRes);
    }

    private void get(HttpRequestManager http, int pathRes, int categoryRes) {
        // The address and the response are both kept on the task, readable after the observers are
        // told.
        mRequestUrl = url(pathRes);
        mResult = http.sendGetRequest(mContext, mRequestUrl, mContext.getString(categoryRes));
    }

    private void post(HttpRequestManager http, String requestUrl, int categoryRes, String body) {
        mRequestUrl = requestUrl;
        mResult = http.sendPostRequest(mContext, mRequestUrl, mContext.getString(categoryRes), body);
    }

    private void request(HttpRequestManager http) {
        // Runs on the background thread; GET responses are parsed and stored here, so the stores
        // are filled before observers are notified.
        switch (mActionType) {
            case LOGIN:
                post(http, url(R.string.LMS_LOGIN), R.string.GA_TIMING_EMAIL_AUTH, mDataToPost);
                break;
            case GET_PROFILE:
                get(http, R.string.LMS_GET_PRIVATE_PROFILE_INFO, R.string.GA_TIMING_GET_MY_INFO);
                // Stored only on success, so an error leaves the previous profile in place.
                if (!isError(mResult))
                    UserLMS.getInstance(mContext).parseAndSaveUserInfos(mResult, mContext);
                break;
            case GET_COURSES:
                get(http, R.string.LMS_GET_PARCOURS, R.string.GA_TIMING_GET_PARCOURS);
                if (!isError(mResult))
                    saveCourses(mContext, JsonParser.parseString(mResult).getAsJsonArray());
                break;
            case POST_COURSES_TRACKING:
                post(http, url(R.string.LMS_POST_TRACKING_COURSES), R.string.GA_TIMING_POST_TRACKING, mDataToPost);
                if (!isError(mResult))
                    prefs().edit().remove(PREF_COURSES_TRACKING).apply();
                break;
            case GET_QUIZ_ATTEMPTS:
                post(http, url(R.string.LMS_POST_QUIZ_ATTEMPTS), R.string.GA_TIMING_GET_QUIZ_ATTEMPTS, mDataToPost);
                break;
            case POST_GLOBAL_TRACKING:
                post(http, url(R.string.LMS_POST_TRACKING_GLOBAL), R.string.GA_TIMING_POST_TRACKING, mDataToPost);
                if (!isError(mResult))
                    prefs().edit().remove(PREF_GLOBAL_TRACKING).apply();
                break;
            case POST_DEVICE:
                post(http, url(R.string.LMS_POST_DEVICE_INFOS), R.string.GA_TIMING_POST_DEVICE, mDataToPost);
                break;
            case POST_PROSPECT:
                post(http, url(R.string.LMS_POST_PROSPECT), R.string.GA_TIMING_POST_PROSPECT, mDataToPost);
                break;
            case POST_PROFILE_PICTURE:
            case POST_COVER_PICTURE:
                // The two picture actions share a timing category and differ only in the path.
                post(http, url(mActionType == POST_PROFILE_PICTURE ? R.string.LMS_POST_PROFILE_PICTURE : R.string.LMS_POST_COVER_PICTURE),
                        R.string.GA_TIMING_PROFILE_PICTURE, mDataToPost);
                break;
            case POST_PROGRESS_TODO:
                post(http, url(R.string.LMS_POST_PROGRESS_TODO), R.string.GA_TIMING_POST_PROGRESS, mDataToPost);
                break;
            case POST_PROGRESS_DOING:
                post(http, url(R.string.LMS_POST_PROGRESS_DOING), R.string.GA_TIMING_POST_PROGRESS, mDataToPost);
                break;
            case POST_PROGRESS_DONE:
                post(http, url(R.string.LMS_POST_PROGRESS_DONE), R.string.GA_TIMING_POST_PROGRESS, mDataToPost);
                break;
            case POST_NOTIFICATIONS_READ:
                post(http, url(R.string.LMS_POST_NOTIFICATIONS_READ), R.string.GA_TIMING_POST_NOTIFICATIONS, mDataToPost);
                // Runs whether the post succeeded or not; keepUntilSent decides from mResult.
                keepUntilSent(PREF_READ_NOTIFICATIONS);
                break;
            case POST_NOTIFICATIONS_DELETED:
                post(http, url(R.string.LMS_POST_NOTIFICATIONS_DELETED), R.string.GA_TIMING_POST_NOTIFICATIONS, mDataToPost);
                keepUntilSent(PREF_DELETED_NOTIFICATIONS);
                break;
            case GET_NOTIFICATIONS:
                get(http, R.string.LMS_GET_NOTIFICATIONS, R.string.GA_TIMING_GET_NOTIFICATIONS);
                if (!isError(mResult))
                    saveNotifications(mContext, JsonParser.parseString(mResult).getAsJsonArray());
                break;
            case GET_SCHOOL_INFO:
                get(http, R.string.LMS_GET_SCHOOL_INFO, R.string.GA_TIMING_GET_SCHOOL_INFO);
                if (!isError(mResult))
                    saveSchoolInfo(JsonParser.parseString(mResult).getAsJsonObject());
                break;
            case POST_RESOURCE_FAVORITE:
                // The payload is appended to the address and the body is empty.
                post(http, url(R.string.LMS_POST_RESOURCE_FAVORITE) + mDataToPost, R.string.GA_TIMING_POST_FAVORITE, "");
                break;
            default:
                // Caught in doInBackground, so an unknown code gives an error result and observers
                // are still told.
                throw new IllegalArgumentException("Unknown action " + mActionType);
        }
    }

    private SharedPreferences prefs() {
        // The default preferences of the application context, the same file whatever context the
        // task was given.
        return PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
    }

    /** Notification changes sent with success are forgotten; unsent ones wait in the preference. */
    private void keepUntilSent(String prefKey) {
        // Success removes the key; an error with a non-empty payload stores the payload; an error
        // with no payload leaves the key as it was.
        if (!isError(mResult))
            prefs().edit().remove(prefKey).apply();
        else if (mDataToPost != null && !mDataToPost.isEmpty())
            prefs().edit().putString(prefKey, mDataToPost).apply();
    }

    private void saveSchoolInfo(JsonObject school) {
        SharedPreferences.Editor editor = prefs().edit();
        JsonElement pedagogy = school.get("pedagogicalContact");
        // A missing or JSON null contact is stored as empty text, otherwise as its JSON text.
        editor.putString(PREF_PEDAGOGY_CONTACT, pedagogy == null || pedagogy.isJsonNull() ? "" : pedagogy.toString());
        JsonObject services = new JsonObject();
        // Stored as {"services":[...]}, with an empty array when the key is absent.
        services.add("services", school.has("services") ? school.get("services") : new JsonArray());
        editor.putString(PREF_MEDIA_LIBRARY, services.toString()).apply();
    }

    /**
     * Stores the notifications of the server in place of the local ones, with their senders; dates
     * become milliseconds, and an unread notification has an empty read date.
     */
    static void saveNotifications(Context context, JsonArray array) {
        Gson gson = new Gson();
        List<Notification> notifications = new ArrayList<>();
        ArrayList<User> senders = new ArrayList<>();
        for (JsonElement element : array) {
            Notification notification = gson.fromJson(element, Notification.class);
            // The ISO date from the server is replaced in place by its timestamp text.
            notification.mDate = UtilDate.getTimeStampStringFromIsoServer(notification.mDate, context);
            if (notification.mReadDate == null)
                notification.mReadDate = "";
            if (notification.mSender != null) {
                // The row keeps its sender's id as text, the sender being stored with the users
                // below.
                notification.mSenderId = String.valueOf(notification.mSender.mId);
                senders.add(notification.mSender);
            }
            notifications.add(notification);
        }
        // Skipped when no notification has a sender.
        if (!senders.isEmpty())
            User.Users.bulkInsertOnly(context, senders);
        // The table is emptied then refilled, so an empty array from the server leaves no
        // notifications.
        Notification.Notifications.clearTable(context);
        Notification.Notifications.bulkInsert(context, notifications);
    }

    /**
     * Stores the course tree parcours → matières → modules → themes → resources → documents. A row
     * keeps the server id as _id, but a resource's is "<parcours _id>_<server id>", the form its
     * rating reads its parcours from; rows the server no longer sends are removed, and the download
     * state of the documents kept stays as it was.
     */
    static void saveCourses(Context context, JsonArray parcoursArray) {
        ArrayList<Parcours> parcoursList = new ArrayList<>();
        ArrayList<Matiere> matieres = new ArrayList<>();
        ArrayList<Module> modules = new ArrayList<>();
        ArrayList<Theme> themes = new ArrayList<>();
        ArrayList<Resource> resources = new ArrayList<>();
        List<ContentValues> documents = new ArrayList<>();

        for (JsonElement parcoursElement : parcoursArray) {
            JsonObject parcoursJson = parcoursElement.getAsJsonObject();
            Parcours parcours = COURSE_GSON.fromJson(parcoursJson, Parcours.class);
            // mDbId is the row key; at every level above resources it equals the server id.
            parcours.mDbId = parcours.mId;
            JsonArray matiereArray = children(parcoursJson, "matieres");
            // Child counts are taken from the JSON lists, so a missing list counts as zero.
            parcours.mNumberOfMatiere = matiereArray.size();
            parcoursList.add(parcours);

            for (JsonElement matiereElement : matiereArray) {
                JsonObject matiereJson = matiereElement.getAsJsonObject();
                Matiere matiere = COURSE_GSON.fromJson(matiereJson, Matiere.class);
                matiere.mDbId = matiere.mId;
                matiere.mParcoursId = parcours.mDbId;
                // Each matière repeats its parcours' order.
                matiere.mParcoursOrder = parcours.mParcoursOrder;
                JsonArray moduleArray = children(matiereJson, "modules");
                matiere.mNumberOfModules = moduleArray.size();
                // Adds each matière's modules to the parcours' count, e.g. matières with 3 and 4
                // modules add 7.
                parcours.mNumberOfModules += moduleArray.size();
                matieres.add(matiere);

                for (JsonElement moduleElement : moduleArray) {
                    JsonObject moduleJson = moduleElement.getAsJsonObject();
                    Module module = COURSE_GSON.fromJson(moduleJson, Module.class);
                    module.mDbId = module.mId;
                    module.mMatiereId = matiere.mDbId;
                    module.mMatiereName = matiere.mTitle;
                    JsonArray themeArray = children(moduleJson, "themes");
                    module.mNumberOfThemes = themeArray.size();
                    modules.add(module);

                    for (JsonElement themeElement : themeArray) {
                        JsonObject themeJson = themeElement.getAsJsonObject();
                        Theme theme = COURSE_GSON.fromJson(themeJson, Theme.class);
                        theme.mDbId = theme.mId;
                        theme.mModuleId = module.mDbId;
                        // Lowers the module's date to the earliest theme availability date seen,
                        // e.g. themes at 200 and 100 leave it at most 100.
                        module.mLowestThemeAvailabilityDate = Math.min(module.mLowestThemeAvailabilityDate, theme.mAvailabilityDate);
                        JsonArray resourceArray = children(themeJson, "resources");
                        // Counts resources across all the module's themes.
                        module.mResourceCount += resourceArray.size();
                        themes.add(theme);

                        for (JsonElement resourceElement : resourceArray) {
                            JsonObject resourceJson = resourceElement.getAsJsonObject();
                            Resource resource = COURSE_GSON.fromJson(resourceJson, Resource.class);
                            // The parcours prefix makes a resource listed in two parcours two
                            // rows, e.g. parcours 12 and resource 7 give "12_7".
                            resource.mDbId = parcours.mDbId + "_" + resource.mId;
                            resource.mThemeId = theme.mDbId;
                            JsonArray documentArray = children(resourceJson, "documents");
                            // The theme's document count sums the documents of all its resources.
                            theme.mNumberOfDocs += documentArray.size();
                            resources.add(resource);

                            for (JsonElement documentElement : documentArray) {
                                JsonObject documentJson = documentElement.getAsJsonObject();
                                ContentValues document = new ContentValues();
                                // The server document id is both the row key and the download id;
                                // a missing key throws here, which the task reports as an error.
                                document.put(DownloadableDocuments._ID, documentJson.get("id").getAsString());
                                document.put(DownloadableDocuments.DOWNLOAD_ID, documentJson.get("id").getAsString());
                                // Documents point at the composite resource key, not at the server
                                // resource id.
                                document.put(DownloadableDocuments.DOWNLOAD_RESOURCE_DB_ID, resource.mDbId);
                                document.put(DownloadableDocuments.DOWNLOAD_NAME, documentJson.get("name").getAsString());
                                document.put(DownloadableDocuments.DOWNLOAD_TYPE, documentJson.get("type").getAsString());
                                document.put(DownloadableDocuments.DOWNLOAD_URL, documentJson.get("url").getAsString());
                                documents.add(document);
                            }
                        }
                    }
                }
            }
        }

        // Each level is inserted, then its rows whose _id is not in this response are deleted,
        // parents before children.
        ContentResolver resolver = context.getContentResolver();
        Parcours.ParcoursM.bulkInsert(context, parcoursList);
        // An empty response leaves every kept set empty, so all course rows are removed.
        removeOthers(resolver, Parcours.ParcoursM.CONTENT_URI, dbIds(parcoursList, p -> p.mDbId));
        Matiere.Matieres.bulkInsert(context, matieres);
        removeOthers(resolver, Matiere.Matieres.CONTENT_URI, dbIds(matieres, m -> m.mDbId));
        Module.Modules.bulkInsert(context, modules);
        removeOthers(resolver, Module.Modules.CONTENT_URI, dbIds(modules, m -> m.mDbId));
        Theme.Themes.bulkInsert(context, themes);
        removeOthers(resolver, Theme.Themes.CONTENT_URI, dbIds(themes, t -> t.mDbId));
        Resource.Resources.bulkInsert(context, resources);
        removeOthers(resolver, Resource.Resources.CONTENT_URI, dbIds(resources, r -> r.mDbId));
        // Documents go straight to the resolver as ContentValues, unlike the row classes of the
        // levels above.
        resolver.bulkInsert(DownloadableDocuments.CONTENT_URI, documents.toArray(new ContentValues[0]));
        removeOthers(resolver, DownloadableDocuments.CONTENT_URI, dbIds(documents, d -> d.getAsString(DownloadableDocuments._ID)));
    }

    private static JsonArray children(JsonObject parent, String key) {
        JsonElement children = parent.get(key);
        // A missing or JSON null list counts as empty, so leaves without children still get zero
        // counts.
        return children == null || children.isJsonNull() ? new JsonArray() : children.getAsJsonArray();
    }

    private interface DbId<T> {
        String of(T row);
    }

    /**
     * Collects the keys kept at one level; the set gives constant-time lookups in removeOthers.
     */
    private static <T> Set<String> dbIds(List<T> rows, DbId<T> id) {
        Set<String> ids = new HashSet<>();
        for (T row : rows)
            ids.add(id.of(row));
        return ids;
    }

    private static void removeOthers(ContentResolver resolver, Uri uri, Set<String> kept) {
        List<String> stale = new ArrayList<>();
        // Reads every _id at this level; try-with-resources closes the cursor, and a null cursor
        // means nothing is deleted.
        try (Cursor cursor = resolver.query(uri, new String[]{"_id"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (!kept.contains(cursor.getString(0)))
                    stale.add(cursor.getString(0));
            }
        }
        // Ids are gathered first and deleted after the cursor is closed, one delete per stale row.
        for (String id : stale)
            resolver.delete(uri, "_id = ?", new String[]{id});
    }
}
