/*
 * Shows a popup anchored below a given view that summarises one user: a name styled by role, the
 * first promotion, a photo, a button that opens the full profile and a contact button that opens a
 * new conversation. All the work happens in the constructor. It wires the details button, shows
 * the window, then fills the contents only when the user is non-null. Whether the contact button
 * appears depends on the roles of both the logged-in UserLMS and the shown user. Both buttons
 * start their activity from the application context and then dismiss the popup.
 */
package com.draledex.lib.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.ui.messagerie.NewConversationActivity;
import com.studilib.R;

public class ProfilePopup extends PopupWindow {

    private static final String MASKED = "Masqué";

    private final TextView pseudo;
    private final TextView promotion;
    private final ImageView photo;

    private int mWallType;
    private Activity mActivityStarter;
    private final ImageView buttonContact;
    private final ImageView buttonSeeDetailedProfile;

    public ProfilePopup(MyAbstractActivity activityStarter, int wallType, View popupView, int divWidth, int divHeight, User user, View view) {
        // The final true makes the window focusable; together with setOutsideTouchable below, the
        // popup can close when the user taps outside it.
        super(popupView, divWidth, divHeight, true);

        // Activities are started from this application context rather than from the activity,
        // which is why both intents add FLAG_ACTIVITY_NEW_TASK.
        Context c = activityStarter.getApplicationContext();
        mActivityStarter = activityStarter;
        mWallType = wallType;

        photo = popupView.findViewById(R.id.iv_popup_profile_info_photo);
        pseudo = popupView.findViewById(R.id.tv_popup_profile_info_firstname);
        promotion = popupView.findViewById(R.id.promo_name);
        buttonContact = popupView.findViewById(R.id.button_popup_profile_contact);
        buttonSeeDetailedProfile = popupView.findViewById(R.id.button_popup_profile_see_details);

        buttonSeeDetailedProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null user leaves nothing to open, so the button only closes the popup.
                if (user == null) {
                    dismiss();
                    return;
                }

                Intent openProfileDetail = new Intent(c, ProfileActivity.class);
                // The id travels as a String, and the whole user object goes alongside it.
                openProfileDetail.putExtra("arg_profileId", String.valueOf(user.mId));
                openProfileDetail.putExtra("arg_user", user);
                openProfileDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                c.startActivity(openProfileDetail);

                dismiss();
            }
        });

        this.setBackgroundDrawable(new BitmapDrawable(c.getResources(), ""));
        setOutsideTouchable(true);
        // The popup is shown before its fields are filled, and also when the user is null, in
        // which case the views keep their layout defaults.
        showAsDropDown(view);

        if (user != null) {

            // Checks run in order, so an internal user who is also a PROSPECT gets the secondary
            // colour, the literal {fa-star} token and the official label, not the invited suffix.
            if (user.mIsInterne) {
                pseudo.setTextColor(ContextCompat.getColor(mActivityStarter.getApplicationContext(), R.color.secondaryColor));
                pseudo.setText(user.mPseudo + "  {fa-star} " + c.getString(R.string.offical));
            } else if (user.mUserType != null && user.mUserType.mCode.equals("PROSPECT")) {
                pseudo.setTextColor(ContextCompat.getColor(mActivityStarter.getApplicationContext(), R.color.blue));
                pseudo.setText(user.mPseudo + " - " + c.getString(R.string.invited));
            } else {
                pseudo.setTextColor(ContextCompat.getColor(mActivityStarter.getApplicationContext(), R.color.blue));
                pseudo.setText(user.mPseudo);
            }

            // Only the first promotion is shown, as parcours name and session joined by a space;
            // with no promotions the view keeps its layout text.
            if (user.mPromotions != null && !user.mPromotions.isEmpty())
                promotion.setText( user.mPromotions.get(0).mParcoursName + " " + user.mPromotions.get(0).mSession);

            // Students and prospects may only contact other students and prospects
            boolean needProfileImage = true;
            boolean isLogged = false;

            // The viewer is restricted when not internal and of type null, ELEVE or PROSPECT. For
            // example, an ELEVE viewing an internal user gets needProfileImage false, so contact
            // is hidden. An internal viewer leaves needProfileImage true and sees contact for
            // anyone.
            isLogged = !UserLMS.getInstance(c).mIsInterne && (UserLMS.getInstance(c).mUserType == null || UserLMS.getInstance(c).mUserType.mCode.equals("ELEVE") || UserLMS.getInstance(c).mUserType.mCode.equals("PROSPECT"));
            if (isLogged)
                needProfileImage = !user.mIsInterne && user.mUserType != null && (user.mUserType.mCode.equals("ELEVE") || user.mUserType.mCode.equals("PROSPECT"));

            boolean visible = needProfileImage;

            if (visible) {

                buttonContact.setVisibility(View.VISIBLE);

                buttonContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String EVENT_TYPE = mActivityStarter.getString(R.string.GA_EVENT_OPEN_WALL);

                        Send_Ga_Timing.sendEvent(mActivityStarter,
                                mActivityStarter.getString(R.string.GA_CATEGORY_SOCIAL),
                                mActivityStarter.getString(R.string.GA_ACTION_MESSAGING),
                                EVENT_TYPE);

                        Intent intent = new Intent(mActivityStarter.getApplicationContext(), NewConversationActivity.class);
                        // Here the raw mId is sent under "ProfileId", unlike the String id the
                        // details button sends.
                        intent.putExtra("ProfileId", user.mId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivityStarter.getApplicationContext().startActivity(intent);
                        dismiss();
                    }
                });
            } else {
                buttonContact.setVisibility(View.GONE);
            }

            // mUrlProfileImg must be non-null here; when it is empty, the layout's photo stays.
            if (!user.mUrlProfileImg.isEmpty()) {

                // The same default drawable serves as both placeholder while loading and fallback
                // on error, and ALL caches both the source and the transformed image on disk.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_user_default_big)
                        .error(R.drawable.ic_user_default_big);

                Glide.with(activityStarter)
                        .load(user.mUrlProfileImg)
                        .apply(options)
                        .into(photo);
            }
        }
    }
}
