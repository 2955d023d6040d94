package com.draledex.lib.utils;

import android.content.Context;

import com.studilib.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Dates exchanged with the LMS server are ISO 8601 texts in the server's time zone (unless they
 * carry an offset); the app keeps them as milliseconds since the epoch, often as decimal text.
 */
public final class UtilDate {

    private static final String ISO_API = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String[] ISO_SERVER = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", ISO_API, "yyyy-MM-dd"
    };

    private UtilDate() {
    }

    public static TimeZone getCurrentServerTimezone(Context context) {
        return TimeZone.getTimeZone(context.getString(R.string.server_timezone));
    }

    /** Milliseconds as text, written as an ISO date for the server. */
    public static String getIsoForApiFromTimeStamp(String timeStamp, Context context) {
        SimpleDateFormat format = new SimpleDateFormat(ISO_API, Locale.US);
        format.setTimeZone(getCurrentServerTimezone(context));
        return format.format(new Date(Long.parseLong(timeStamp)));
    }

    /** Milliseconds as text, written as a local ISO date. */
    public static String getIsoForDisplayFromTimeStamp(String timeStamp) {
        return new SimpleDateFormat(ISO_API, Locale.US).format(new Date(Long.parseLong(timeStamp)));
    }

    /** @throws ParseException when the text is in none of the server's ISO forms */
    public static long getTimeStampFromIsoServer(String iso, Context context) throws ParseException {
        for (String pattern : ISO_SERVER) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(getCurrentServerTimezone(context));
            format.setLenient(false);
            try {
                return format.parse(iso).getTime();
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        throw new ParseException("Not an ISO date: " + iso, 0);
    }

    /** @throws IllegalArgumentException when the text is in none of the server's ISO forms */
    public static String getTimeStampStringFromIsoServer(String iso, Context context) {
        try {
            return String.valueOf(getTimeStampFromIsoServer(iso, context));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** A duration as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String getFormatedTimerString(long durationMs, Context context) {
        long hours = TimeUnit.MILLISECONDS.toHours(durationMs);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs) % 60;
        return hours > 0
                ? String.format(Locale.FRANCE, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.FRANCE, "%02d:%02d", minutes, seconds);
    }

    /** The time of day when the date is today, else the short date. */
    public static String getFormattedDate(long timeStamp, Context context) {
        DateFormat day = getShortFormater();
        Date date = new Date(timeStamp);
        return day.format(date).equals(day.format(new Date())) ? getHourFormater(context).format(date) : day.format(date);
    }

    public static DateFormat getHourFormater(Context context) {
        return new SimpleDateFormat("HH:mm", Locale.FRANCE);
    }

    public static DateFormat getShortFormater() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
    }
}
