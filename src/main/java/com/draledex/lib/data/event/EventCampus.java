/*
 * Holds one campus event as read from JSON, with its host, participants, attachments and campus.
 * The nested Campus and Address classes, like the event, implement Serializable, so a whole event
 * can be written with Java serialization. That works only if every referenced object, such as the
 * User host and participants, is serializable too.
 */
package com.draledex.lib.data.event;

import com.draledex.lib.data.live.AttachedFile;
import com.draledex.lib.data.live.ParticipationStatus;
import com.draledex.lib.data.provider.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An event held on a campus; dates are ISO texts.
 */
public class EventCampus implements Serializable {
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

    /**
     * Kept beside mHost, which may be absent while this id defaults to 0.
     */
    @Expose
    @SerializedName("ownerUserId")
    public int mOwnerUserId;

    @Expose
    @SerializedName("host")
    public User mHost;

    /**
     * Missing counts read as 0, so an absent participantsMax cannot be told apart from a limit of
     * zero.
     */
    @Expose
    @SerializedName("participantsCount")
    public int mParticipantsCount;

    @Expose
    @SerializedName("participantsMax")
    public int mParticipantsMax;

    @Expose
    @SerializedName("participation")
    public ParticipationStatus mParticipation;

    /**
     * Stays null when absent, unlike mAttachedFiles, which starts as an empty list.
     */
    @Expose
    @SerializedName("participants")
    public List<User> mParticipants;

    @Expose
    @SerializedName("attachedFiles")
    public ArrayList<AttachedFile> mAttachedFiles = new ArrayList<>();

    /**
     * 0 when the key is missing.
     */
    @Expose
    @SerializedName("campusId")
    public int mCampusId;

    /** In an event's detail; the list links each event to its campus by mCampusId. */
    @Expose
    @SerializedName("campus")
    public Campus mCampus;

    public static class Campus implements Serializable {
        @Expose
        @SerializedName("id")
        public int mId;

        @Expose
        @SerializedName("name")
        public String mName = "";

        @Expose
        @SerializedName("address")
        public Address mAddress;
    }

    public static class Address implements Serializable {
        @Expose
        @SerializedName("address")
        public String mAddress = "";

        @Expose
        @SerializedName("complement")
        public String mComplement = "";

        /**
         * The JSON key "postalCode" fills mPostal.
         */
        @Expose
        @SerializedName("postalCode")
        public String mPostal = "";

        @Expose
        @SerializedName("city")
        public String mCity = "";

        /**
         * Boxed Double, so a missing coordinate stays null instead of reading as 0.0.
         */
        @Expose
        @SerializedName("latitude")
        public Double mLat;

        @Expose
        @SerializedName("longitude")
        public Double mLng;
    }
}
