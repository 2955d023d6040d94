/*
 * Shows a user's pseudo, first promotion, round profile picture and cover. On the signed-in user's
 * own profile, either picture can be replaced in asynchronous steps. choosePicture records the
 * type and opens the picker, and onNewDocumentReadyForUpload uploads the file through the
 * controller. onUploadManagerDone posts the uploaded guuid with an ObservableTask, and update
 * reads the returned url and redraws. mChangedType carries the chosen type across these steps.
 */
package com.draledex.lib.ui.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draledex.lib.abstracts.MyAbstractUploadableActivity;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Promotion;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.ui.common.uploadableController.UploadableControllerWithContainer;
import com.draledex.lib.ui.profile.entities.ProfileEntity;
import com.draledex.lib.utils.StringUtils;
import com.draledex.module_communication.uploaderManager.presentation.UploadFileValidity;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.studilib.R;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import module_communication.loaderManager.tasks.LoaderTask;

/**
 * A user's profile: photo, cover, pseudo and promotion. The user is the one handed in arg_user,
 * else the one of arg_profileId in the users table, the signed-in user being read from the profile.
 * On one's own profile the photo and the cover can be changed: the picture is uploaded, set on the
 * server, and handed back to the caller as the result's data, typed "profile" or "cover".
 */
public class ProfileActivity extends MyAbstractUploadableActivity implements Observer, UploadableControllerWithContainer.Listener {

    /**
     * Extras: ARG_PROFILE_ID holds the profile id as a String, and ARG_USER holds a serialized
     * User.
     */
    public static final String ARG_PROFILE_ID = "arg_profileId";
    public static final String ARG_USER = "arg_user";
    /**
     * Types of the picture being replaced; each also serves as the MIME type of the result Intent.
     */
    public static final String TYPE_PROFILE = "profile";
    public static final String TYPE_COVER = "cover";

    protected User mUser;
    protected boolean mIsOwnProfile;
    /**
     * Set by choosePicture and read once the upload and the server call finish, choosing both the
     * request and where the url goes.
     */
    private String mChangedType;
    /**
     * Created only on one's own profile, so it is null otherwise.
     */
    private UploadableControllerWithContainer mUploadableController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String id = getIntent().getStringExtra(ARG_PROFILE_ID);
        UserLMS me = UserLMS.getInstance(this);
        // True only when the signed-in id, as a string, equals the extra; a missing extra or a
        // missing id gives false.
        mIsOwnProfile = me.mId != null && String.valueOf(me.mId).equals(id);
        mUser = (User) getIntent().getSerializableExtra(ARG_USER);
        if (mIsOwnProfile) {
            // On one's own profile, a handed-in user is ignored and the signed-in data, promotions
            // included, is used.
            mUser = User.Users.getUserFromUserLms(me);
            mUser.mPromotions = me.mPromotions;
            mUploadableController = new UploadableControllerWithContainer(this);
            mUploadableController.setListener(this);
            mUploadableController.bindContainerView((LinearLayout) findViewById(R.id.ll_profile_upload));
            findViewById(R.id.ll_profile_change_pictures).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_change_profile_picture).setOnClickListener(v -> choosePicture(TYPE_PROFILE));
            findViewById(R.id.bt_change_cover_picture).setOnClickListener(v -> choosePicture(TYPE_COVER));
        } else if (mUser == null || mUser.mPseudo == null || mUser.mPseudo.isEmpty()) {
            // A handed-in user without a pseudo counts as missing and is looked up by id; with no
            // id, mUser becomes null and nothing is shown.
            mUser = id == null ? null : User.Users.getUserFromId(this, id);
        }
        if (mUser != null) {
            showUser();
        }
    }

    protected void showUser() {
        ((TextView) findViewById(R.id.tv_profile_pseudo)).setText(mUser.mPseudo);
        List<Promotion> promotions = mUser.mPromotions;
        // Promotions are looked up by id only when none are loaded and ids are present.
        if ((promotions == null || promotions.isEmpty()) && mUser.mListPromotionsId != null) {
            promotions = User.Users.getPromoFromIds(this, mUser.mListPromotionsId);
        }
        // Only the first promotion is shown, as its mParcoursName and mSession joined by a space.
        if (promotions != null && !promotions.isEmpty() && promotions.get(0) != null) {
            ((TextView) findViewById(R.id.tv_profile_promotion)).setText(promotions.get(0).mParcoursName + " " + promotions.get(0).mSession);
        }
        // The profile picture goes through StringUtils' small image URL and a circle crop, with
        // the default user icon both while loading and on error; the cover below is loaded as is.
        Glide.with(this).load(StringUtils.getSmallImageUrl(mUser.mUrlProfileImg))
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_user_default_big).error(R.drawable.ic_user_default_big))
                .into((ImageView) findViewById(R.id.iv_profile_picture));
        Glide.with(this).load(mUser.mUrlCoverImg).into((ImageView) findViewById(R.id.iv_profile_cover));
    }

    private void choosePicture(String type) {
        // Must be stored before the picker opens, since every later step reads it.
        mChangedType = type;
        startDocumentIntent(true);
    }

    @Override
    public void onNewDocumentReadyForUpload(File file) {
        // Clearing first keeps this file as the only document, the one onUploadManagerDone reads
        // at index 0.
        mUploadableController.clear();
        mUploadableController.uploadFile(file);
    }

    @Override
    public void onUploadManagerDone(int successes, int failures, int added, int deleted) {
        List<UploadableDocument> documents = mUploadableController.getListUploadableDocuments();
        // Stops unless something succeeded and the first document has a non-empty guuid; for
        // example, successes of 0 after a failed upload stops here.
        if (successes == 0 || documents.isEmpty() || documents.get(0).getGuuid().isEmpty()) {
            return;
        }
        String body = new Gson().toJson(new ProfileEntity(documents.get(0).getGuuid()));
        // Any type other than "profile" posts the cover, so "cover" selects POST_COVER_PICTURE;
        // the task reports back through update.
        new ObservableTask(this, TYPE_PROFILE.equals(mChangedType) ? ObservableTask.POST_PROFILE_PICTURE : ObservableTask.POST_COVER_PICTURE, body, null)
                .addObserver(this);
    }

    @Override
    public void update(Observable observable, Object code) {
        // A result that arrives while the activity is closing is dropped.
        if (isFinishing()) {
            return;
        }
        mUploadableController.clear();
        String result = ((ObservableTask) observable).getmResult();
        // A result starting with an ERROR object only shows a toast; the user and the activity
        // result stay unchanged.
        if (result.startsWith("{\"ERROR\":")) {
            Toast.makeText(this, R.string.profile_picture_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Otherwise the body is a JSON object whose "url" member holds the new picture's address.
        String url = JsonParser.parseString(result).getAsJsonObject().get("url").getAsString();
        if (TYPE_PROFILE.equals(mChangedType)) {
            mUser.mUrlProfileImg = url;
        } else {
            mUser.mUrlCoverImg = url;
        }
        showUser();
        // The caller gets the url as data and "profile" or "cover" as type once the activity
        // finishes; a later change replaces it.
        setResult(RESULT_OK, new Intent().setDataAndType(Uri.parse(url), mChangedType));
    }

    @Override
    public void onUploadManagerStart() {
    }

    @Override
    public void onUploadRejected(String key, UploadFileValidity.UploadRejectionCause cause, UploadableDocument doc) {
        Toast.makeText(this, R.string.profile_picture_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUploadCanceled(String key, UploadableDocument doc) {
    }

    @Override
    public void onUploadFailed(String key, LoaderTask.TaskFailureCause cause, UploadableDocument doc) {
        Toast.makeText(this, R.string.profile_picture_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUploadRemovedByUser(String key, UploadableDocument doc) {
    }

    @Override
    protected void onDestroy() {
        if (mUploadableController != null) {
            mUploadableController.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing rather than navigating up returns any result set above to the caller.
        finish();
        return true;
    }

    @Override
    public String getPageNameForAnalytics() {
        return null;
    }

    @Override
    public void isConnected() {
    }

    @Override
    public void notConnected() {
    }

    @Override
    public void userDataUpdated() {
    }
}
