package com.draledex.lib.data.wall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A comment of a wall post; mUser is its author's id and mLikers the ids of the users who like it.
 */
public class Comment implements Serializable {
    @Expose
    @SerializedName("id")
    public int mId;

    @Expose
    @SerializedName("user")
    public int mUser;

    @Expose
    @SerializedName("content")
    public String mContent = "";

    @Expose
    @SerializedName("creationDate")
    public String mCreationDate;

    @Expose
    @SerializedName("attachments")
    public List<WallAttachment> mAttachments = new ArrayList<>();

    @Expose
    @SerializedName("likers")
    public List<Integer> mLikers = new ArrayList<>();

    @Expose
    @SerializedName("isLiked")
    public boolean mLiked;
}
