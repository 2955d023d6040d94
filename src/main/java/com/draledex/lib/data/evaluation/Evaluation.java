package com.draledex.lib.data.evaluation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An evaluation of the user's planning; dates are ISO texts and the mark is null until graded.
 */
public class Evaluation {
    @Expose
    @SerializedName("id")
    public int mEvaluationId;

    @Expose
    @SerializedName("title")
    public String mTitle = "";

    @Expose
    @SerializedName("startDate")
    public String mStartDate;

    @Expose
    @SerializedName("endDate")
    public String mEndDate;

    @Expose
    @SerializedName("moduleDate")
    public String mModuleDate;

    @Expose
    @SerializedName("mark")
    public Number mMark;
}
