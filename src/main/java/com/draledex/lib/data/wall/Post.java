/*
 * Gson model of one wall post, holding its author's id, text, attachments, comments and likers. It
 * is Serializable, so the nested WallAttachment and Comment objects must be Serializable too for
 * it to serialize.
 */
package com.draledex.lib.data.wall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A wall post with its comments; mLikers holds the ids of the users who like it.
 */
public class Post implements Serializable {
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

    /**
     * Starts as an empty list, so code can iterate it even when the JSON has no comments key.
     */
    @Expose
    @SerializedName("comments")
    public List<Comment> mCommentList = new ArrayList<>();

    @Expose
    @SerializedName("likers")
    public List<Integer> mLikers = new ArrayList<>();

    @Expose
    @SerializedName("isLiked")
    public boolean mIsLiked;
}
