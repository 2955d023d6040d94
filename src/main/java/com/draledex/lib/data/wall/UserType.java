package com.draledex.lib.data.wall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Kind of account: ELEVE, PROSPECT, FORMATEUR, BLENDED-FORMATEUR, RESPONSABLE, ADMINISTRATEUR or
 * SUPER-ADMINISTRATEUR.
 */
public class UserType implements Serializable {
    @Expose
    @SerializedName("id")
    public Integer mId;

    @Expose
    @SerializedName("code")
    public String mCode = "";

    @Expose
    @SerializedName("libelle")
    public String mLibelle = "";
}
