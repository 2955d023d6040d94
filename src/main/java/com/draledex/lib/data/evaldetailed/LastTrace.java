package com.draledex.lib.data.evaldetailed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One attempt at an evaluation, with ISO begin and end dates.
 */
public class LastTrace {
    @Expose
    @SerializedName("beginDate")
    public String mBeginDate = "";

    @Expose
    @SerializedName("endDate")
    public String mEndDate = "";
}
