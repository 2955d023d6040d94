package com.draledex.lib.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A service of the media library (ELEPHORM, SCHOLARVOX, ANNALES-DCG, ANNALES-DSCG...).
 */
public class Service {
    @Expose
    @SerializedName("code")
    public String mCode = "";

    @Expose
    @SerializedName("libelle")
    public String mLibelle = "";

    @Expose
    @SerializedName("url")
    public String mUrl = "";

    @Expose
    @SerializedName("vignette")
    public String mVignette = "";
}
