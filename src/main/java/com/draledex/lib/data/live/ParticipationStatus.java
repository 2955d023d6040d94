package com.draledex.lib.data.live;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's answer to an event: 0 no, 1 yes, 3 maybe, null not answered; and whether it is a
 * favourite.
 */
public class ParticipationStatus implements Serializable {
    @Expose
    @SerializedName("participation")
    public Integer mParticipation;

    @Expose
    @SerializedName("favorited")
    public boolean mFavorited;

    public ParticipationStatus() {
    }
}
