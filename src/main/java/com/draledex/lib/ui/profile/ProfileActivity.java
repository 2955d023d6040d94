package com.draledex.lib.ui.profile;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Promotion;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.utils.StringUtils;
import com.studilib.R;

import java.util.List;

/**
 * A user's profile: photo, cover, pseudo and promotion. The user is the one handed in arg_user,
 * else the one of arg_profileId in the users table, the signed-in user being read from the profile.
 */
public class ProfileActivity extends MyAbstractActivity {

    public static final String ARG_PROFILE_ID = "arg_profileId";
    public static final String ARG_USER = "arg_user";

    protected User mUser;
    protected boolean mIsOwnProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String id = getIntent().getStringExtra(ARG_PROFILE_ID);
        UserLMS me = UserLMS.getInstance(this);
        mIsOwnProfile = me.mId != null && String.valueOf(me.mId).equals(id);
        mUser = (User) getIntent().getSerializableExtra(ARG_USER);
        if (mIsOwnProfile) {
            mUser = User.Users.getUserFromUserLms(me);
            mUser.mPromotions = me.mPromotions;
        } else if (mUser == null || mUser.mPseudo == null || mUser.mPseudo.isEmpty()) {
            mUser = id == null ? null : User.Users.getUserFromId(this, id);
        }
        if (mUser != null) {
            showUser();
        }
    }

    protected void showUser() {
        ((TextView) findViewById(R.id.tv_profile_pseudo)).setText(mUser.mPseudo);
        List<Promotion> promotions = mUser.mPromotions;
        if ((promotions == null || promotions.isEmpty()) && mUser.mListPromotionsId != null) {
            promotions = User.Users.getPromoFromIds(this, mUser.mListPromotionsId);
        }
        if (promotions != null && !promotions.isEmpty() && promotions.get(0) != null) {
            ((TextView) findViewById(R.id.tv_profile_promotion)).setText(promotions.get(0).mParcoursName + " " + promotions.get(0).mSession);
        }
        Glide.with(this).load(StringUtils.getSmallImageUrl(mUser.mUrlProfileImg))
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_user_default_big).error(R.drawable.ic_user_default_big))
                .into((ImageView) findViewById(R.id.iv_profile_picture));
        Glide.with(this).load(mUser.mUrlCoverImg).into((ImageView) findViewById(R.id.iv_profile_cover));
    }

    @Override
    public boolean onSupportNavigateUp() {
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
