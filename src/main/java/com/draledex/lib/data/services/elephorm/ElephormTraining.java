/*
 * Gson model of one catalogue course. When Gson builds it through its implicit constructor, text
 * fields missing from the JSON stay empty strings, while a missing publication date stays null and
 * a missing duration stays 0.
 */
package com.draledex.lib.data.services.elephorm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A course of the Elephorm catalogue; duration in seconds, publication date as
 * yyyy-MM-dd'T'HH:mm:ss.SSS.
 */
public class ElephormTraining {
    @Expose
    @SerializedName("title")
    public String mTitle = "";

    @Expose
    @SerializedName("subtitle")
    public String mSubtitle = "";

    @Expose
    @SerializedName("duration")
    public int mDuration;

    @Expose
    @SerializedName("image")
    public String mImageLink = "";

    @Expose
    @SerializedName("publishedDate")
    public String mPublishedDate;

    @Expose
    @SerializedName("ean13")
    public String mEan13 = "";
}
