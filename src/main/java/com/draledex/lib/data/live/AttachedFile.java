package com.draledex.lib.data.live;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A file attached to an event; filename is its address.
 */
public class AttachedFile implements Serializable {
    @Expose
    @SerializedName("filename")
    public String filename = "";

    @Expose
    @SerializedName("label")
    public String label = "";

    @Expose
    @SerializedName("type")
    public String type = "";
}
