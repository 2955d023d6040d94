/*
 * Holds a code and its label, each defaulting to an empty string when the JSON omits it.
 */
package com.draledex.lib.data.evaldetailed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Type {
    @Expose
    @SerializedName("code")
    public String mCode = "";

    @Expose
    @SerializedName("libelle")
    public String mLibelle = "";
}
