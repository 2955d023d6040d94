package com.draledex.lib.data.planning;

import java.util.Date;

/**
 * An event found in the device's calendar.
 */
public class EventCalendar {
    public String mName = "";
    public Date mStartDate;
    public Date mEndDate;
}
