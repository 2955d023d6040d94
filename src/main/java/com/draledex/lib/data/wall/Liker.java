/*
 * Describes one user who liked a wall item, filled by Gson from keys such as userId and pseudo,
 * and Serializable so it can be passed whole between components. Every field is a boxed or
 * reference type, so any key absent from the JSON leaves its field null; the constructor only
 * assigns all seven fields.
 */
package com.draledex.lib.data.wall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.lib.data.provider.Promotion;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class Liker implements Serializable{

    @SerializedName("userId")
    @Expose
    public Integer mId;

    @SerializedName("pseudo")
    @Expose
    public String mPseudo;

    @SerializedName("profilePicture")
    @Expose
    public String mProfilePicture;

    @SerializedName("internal")
    @Expose
    public Boolean mIsInterne;

    @SerializedName("coverPicture")
    @Expose
    public String mCoverPicture;

    @SerializedName("userType")
    @Expose
    public UserType mUserType;

    @SerializedName("promotions")
    @Expose
    public List<Promotion> promotions = null;

    public Liker(Integer mId, String mPseudo, String mProfilePicture, Boolean mIsInterne, String mCoverPicture, UserType mUserType, List<Promotion> promotions) {
        this.mId = mId;
        this.mPseudo = mPseudo;
        this.mProfilePicture = mProfilePicture;
        this.mIsInterne = mIsInterne;
        this.mCoverPicture = mCoverPicture;
        this.mUserType = mUserType;
        this.promotions = promotions;
    }
}
