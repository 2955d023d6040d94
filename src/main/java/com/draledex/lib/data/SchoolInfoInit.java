/*
 * Holds the school's phone number and email addresses; each field is filled from its JSON key and
 * stays null when that key is absent.
 */
package com.draledex.lib.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The school's contacts, sent by the school information call.
 */
public class SchoolInfoInit {
    @Expose
    @SerializedName("telephone")
    public String telephone;

    @Expose
    @SerializedName("emailPedagogie")
    public String emailPedagogie;

    @Expose
    @SerializedName("emailAdv")
    public String emailAdv;

    @Expose
    @SerializedName("emailCompta")
    public String emailCompta;
}
