/*
 * Holds the signed-in user as one process-wide instance, loaded lazily from a JSON text in the
 * default shared preferences and written back with Gson after each change. getInstance calls init,
 * so the first access reads the preferences and later accesses reuse the object in memory.
 * disconnect swaps in an empty user and removes the stored text. parseAndSaveUserInfos merges a
 * profile answer into the object while keeping the token and the credentials that
 * getJSONLoginString sends.
 */
package com.draledex.lib.data.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draledex.lib.data.provider.Promotion;
import com.draledex.lib.data.wall.UserType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user, kept as JSON under the preference user_lms_data_v2 with the session token
 * and the credentials used to sign in again.
 */
public class UserLMS {

    public static final String PREF_USER = "user_lms_data_v2";
    public static final String PREF_CONNECTED = "am_I_connected";
    private static final String PLATFORM_LMS = "LMS";
    private static final String TYPE_PROSPECT = "PROSPECT";
    private static final String TYPE_FORMATEUR = "FORMATEUR";

    /**
     * Null until the first init. disconnect replaces it rather than clearing it.
     */
    private static UserLMS sInstance;

    @Expose
    @SerializedName("userId")
    public Integer mId;

    @Expose
    @SerializedName("token")
    public String mToken = "";

    @Expose
    @SerializedName("email")
    public String mEmail = "";

    @Expose
    @SerializedName("password")
    public String mPassword = "";

    @Expose
    @SerializedName("pseudo")
    public String mPseudo = "";

    @Expose
    @SerializedName("firstName")
    public String mFirstName = "";

    @Expose
    @SerializedName("lastName")
    public String mLastName = "";

    @Expose
    @SerializedName("profilePicture")
    public String mProfilePicture = "";

    @Expose
    @SerializedName("coverPicture")
    public String mCoverPicture = "";

    @Expose
    @SerializedName("platform")
    public String mPlatform = PLATFORM_LMS;

    @Expose
    @SerializedName("internal")
    public boolean mIsInterne;

    @Expose
    @SerializedName("userType")
    public UserType mUserType;

    @Expose
    @SerializedName("promotions")
    public ArrayList<Promotion> mPromotions = new ArrayList<>();

    @Expose
    @SerializedName("workgroups")
    public List<Workgroup> mWorkgroups = new ArrayList<>();

    /** Loads the saved user once; later calls keep the one in memory. */
    public static synchronized void init(Context context) {
        // The loaded user is kept, so preferences changed after the first load are not read again.
        if (sInstance != null)
            return;
        String json = prefs(context).getString(PREF_USER, "");
        // An empty text, whether stored or absent, gives a new user with no id and an empty token,
        // which isConnected reports as false.
        sInstance = json.isEmpty() ? new UserLMS() : new Gson().fromJson(json, UserLMS.class);
    }

    /** Never null: an empty, disconnected user when nobody signed in. */
    public static synchronized UserLMS getInstance(Context context) {
        init(context);
        return sInstance;
    }

    public static synchronized void disconnect(Context context) {
        sInstance = new UserLMS();
        // commit writes synchronously, so the next start of the app already sees no user and
        // am_I_connected set to false.
        prefs(context).edit().remove(PREF_USER).putBoolean(PREF_CONNECTED, false).commit();
    }

    /** The promotion ids joined by ";", or "" without promotions. */
    public static String getListPromoIdToString(List<Promotion> promotions) {
        StringBuilder ids = new StringBuilder();
        if (promotions != null) {
            for (Promotion promotion : promotions) {
                // Null entries and null ids are skipped. For example, promotions with ids 4, null
                // and 7 give "4;7", because the separator is added only before the second and
                // later ids.
                if (promotion == null || promotion.mPromotionId == null)
                    continue;
                if (ids.length() > 0)
                    ids.append(';');
                ids.append(promotion.mPromotionId);
            }
        }
        return ids.toString();
    }

    public boolean isConnected() {
        // Both an id and a non-empty token are needed. A user that has an id from the profile but
        // no token is not connected.
        return mId != null && mToken != null && !mToken.isEmpty();
    }

    /** Prospects only see the demonstration content. */
    public boolean hasAcces() {
        // A user with no user type is not a prospect, so that user has access.
        return !isProspect();
    }

    public boolean isProspect() {
        return mUserType != null && TYPE_PROSPECT.equals(mUserType.mCode);
    }

    public boolean isFormateur() {
        return mUserType != null && TYPE_FORMATEUR.equals(mUserType.mCode);
    }

    /** Body of the login call. */
    public String getJSONLoginString() {
        JsonObject login = new JsonObject();
        login.addProperty("email", mEmail);
        login.addProperty("password", mPassword);
        return login.toString();
    }

    public void setNewToken(Context context, String token) {
        mToken = token;
        // The token is saved at once so that the new session survives a restart.
        save(context);
    }

    /**
     * Takes the profile from the private profile call (the session and the credentials stay), saves
     * it and marks the user as connected.
     */
    public void parseAndSaveUserInfos(String json, Context context) {
        // The parsed object serves only as a source. mToken and mPassword are never copied from
        // it, so the session and the credentials for the next login stay.
        UserLMS profile = new Gson().fromJson(json, UserLMS.class);
        mId = profile.mId;
        mPseudo = profile.mPseudo;
        mFirstName = profile.mFirstName;
        mLastName = profile.mLastName;
        mProfilePicture = profile.mProfilePicture;
        mCoverPicture = profile.mCoverPicture;
        mIsInterne = profile.mIsInterne;
        mUserType = profile.mUserType;
        // A missing list in the answer becomes an empty list, so readers never see null here.
        mPromotions = profile.mPromotions != null ? profile.mPromotions : new ArrayList<>();
        mWorkgroups = profile.mWorkgroups != null ? profile.mWorkgroups : new ArrayList<>();
        // An absent or empty email keeps the one that was used to sign in.
        if (profile.mEmail != null && !profile.mEmail.isEmpty())
            mEmail = profile.mEmail;
        save(context);
        // The flag is set after save, so it is never true before the user text is stored.
        prefs(context).edit().putBoolean(PREF_CONNECTED, true).commit();
    }

    private void save(Context context) {
        // Serializes this object. init reads it back only in a new process, because the instance
        // already loaded is kept.
        prefs(context).edit().putString(PREF_USER, new Gson().toJson(this)).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }
}
