/*
 * Gson model of a live returned together with its people: the host and the participants as User
 * objects, the replay and server addresses, and the user's own participation. A field absent from
 * the JSON keeps its default, which is the empty text for title and description and null for the
 * rest.
 */
package com.draledex.lib.data.live;

import com.draledex.lib.data.provider.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A live with its host, its participants and its replay.
 */
public class LiveDetailed {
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
    @SerializedName("replayUrl")
    public String mReplayUrl;

    @Expose
    @SerializedName("serverUrl")
    public String mServerUrl;

    @Expose
    @SerializedName("host")
    public User mHost;

    @Expose
    @SerializedName("participatingUsers")
    public List<User> mParticipatingUsers;

    @Expose
    @SerializedName("participation")
    public ParticipationStatus mParticipation;
}
