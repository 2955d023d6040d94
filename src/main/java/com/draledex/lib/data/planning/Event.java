package com.draledex.lib.data.planning;

/**
 * An event of the planning, with ISO dates.
 */
public class Event {
    public String mTitle = "";
    public String mStartDate;
    public String mEndDate;
}
