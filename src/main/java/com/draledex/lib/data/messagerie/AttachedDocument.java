package com.draledex.lib.data.messagerie;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A file attached to a message: its name and its address.
 */
public class AttachedDocument {
    @Expose
    @SerializedName("name")
    public String name = "";

    @Expose
    @SerializedName("urlPath")
    public String urlPath = "";
}
