/*
 * Gson model of one live session sent by the server, filled from the JSON keys named by
 * @SerializedName. Dates stay as text and are not parsed here. isAttachedToParcours tests
 * membership in the parcours id list.
 */
package com.draledex.lib.data.live;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A live session of the planning; dates are ISO texts.
 */
public class Live {
    @Expose
    @SerializedName("id")
    public int mId;

    @Expose
    @SerializedName("title")
    public String mTitle = "";

    @Expose
    @SerializedName("description")
    public String mDescription = "";

    @Expose
    @SerializedName("startDate")
    public String mStartDate;

    @Expose
    @SerializedName("endDate")
    public String mEndDate;

    @Expose
    @SerializedName("image")
    public String mImage = "";

    @Expose
    @SerializedName("serverUrl")
    public String mServerUrl = "";

    @Expose
    @SerializedName("ownerUserId")
    public Integer mOwnerUserId;

    @Expose
    @SerializedName("participation")
    public ParticipationStatus mParticipation;

    @Expose
    @SerializedName("replayAvailable")
    public boolean mReplayAvailable;

    @Expose
    @SerializedName("viewed")
    public boolean mViewed;

    public boolean mCurrentlyOnline;

    @Expose
    @SerializedName("type")
    public int mType;

    @Expose
    @SerializedName("parcours")
    public List<Integer> mParcours;

    @Expose
    @SerializedName("matieres")
    public List<Integer> mMatiereIdList = new ArrayList<>();

    /** True when the live belongs to the parcours of that id. */
    public boolean isAttachedToParcours(Integer parcoursId) {
        // This is false when the JSON had no parcours list. contains compares by equals, so an id
        // of 7 matches an element 7 even when the Integer instances differ.
        return mParcours != null && mParcours.contains(parcoursId);
    }
}
