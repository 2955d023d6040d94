/*
 * Holds a forum question whose field names are the JSON keys themselves, so only mIsHandled needs
 * a SerializedName. The boxed Integer and Boolean fields stay null when their key is missing,
 * while the primitive mIsHandled and isInterne fall back to false.
 */
package com.draledex.lib.data.forum;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A forum question as the forum API sends it (PascalCase keys, ISO dates; Tags joined by ";").
 */
public class QuestionDetailed implements Serializable {
    public Integer Id;
    public String Title = "";
    public String Body = "";
    public String CreationDate;
    public String UpdateDate;
    public Integer Score;
    public Integer ViewCount;
    public Integer AnswersCount;
    public Integer AcceptedAnswerId;
    public Boolean IsCertified;
    public Boolean IsFavorited;
    public String Tags;
    public Owner OwnerUser;
    /**
     * Lower-case, unlike the other fields, so it is filled only from the key "category".
     */
    public Category category;
    @SerializedName("IsHandled")
    public boolean mIsHandled;

    public static class Owner implements Serializable {
        public String pseudo = "";
        public boolean isInterne;
    }

    public static class Category implements Serializable {
        public int id;
        public String code = "";
    }
}
