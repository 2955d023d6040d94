package com.draledex.lib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import com.draledex.lib.data.live.Live;

/**
 * What the device's calendar holds.
 */
public final class UtilityCalendar {

    private UtilityCalendar() {
    }

    /**
     * Whether the calendar holds an event with the live's title, start and end; false when the
     * app may not read the calendar.
     */
    public static boolean isLiveEventInCalendar(Context context, Live live) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
            return false;
        String[] args = {live.mTitle, UtilDate.getTimeStampStringFromIsoServer(live.mStartDate, context),
                UtilDate.getTimeStampStringFromIsoServer(live.mEndDate, context)};
        try (Cursor events = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DTSTART + " = ? AND " + CalendarContract.Events.DTEND + " = ?",
                args, null)) {
            return events != null && events.getCount() > 0;
        }
    }
}
