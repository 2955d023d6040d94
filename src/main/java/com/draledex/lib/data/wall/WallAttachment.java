/*
 * Pairs a file name with its display label for a wall item, filled by Gson from the filename and
 * label keys and Serializable for passing between components.
 */
package com.draledex.lib.data.wall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class WallAttachment implements Serializable {

    @SerializedName("filename")
    @Expose
    public String mFilename;

    @SerializedName("label")
    @Expose
    public String mLabel;

    public WallAttachment(String mFilename, String mLabel) {
        this.mFilename = mFilename;
        this.mLabel = mLabel;
    }
}
