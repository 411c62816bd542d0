/*
 * Extends Date with in-place arithmetic by Calendar field and with conversion to and from a fixed
 * "yyyy-MM-dd HH:mm:ss" text. Both directions use Locale.US and the default time zone, so text
 * written in one zone and read in another shifts the instant.
 */
package com.melnodex.core.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** A date that can be moved on by a Calendar field and written and read as "yyyy-MM-dd HH:mm:ss". */
public class DuoDate extends Date {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public DuoDate() {
        super();
    }

    /** Reads a date written by toDateTimeString; an unreadable text gives the current time. */
    public DuoDate(String dateTime) {
        // super() sets the current time first, and that time stays if parsing fails or the text is
        // null.
        super();
        try {
            // SimpleDateFormat is not thread-safe, so each call builds its own.
            setTime(new SimpleDateFormat(PATTERN, Locale.US).parse(dateTime).getTime());
        } catch (ParseException | NullPointerException e) {
            // keeps the current time
        }
    }

    /** Adds length units of the Calendar field type (Calendar.HOUR, Calendar.DATE ...); returns this. */
    public DuoDate increase(int length, int type) {
        // Calendar handles carries and negative lengths. For example, increase(90,
        // Calendar.MINUTE) on 10:45:00 gives 12:15:00.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this);
        calendar.add(type, length);
        setTime(calendar.getTimeInMillis());
        // This object itself is changed, and it is returned only to allow chaining.
        return this;
    }

    public String toDateTimeString() {
        return new SimpleDateFormat(PATTERN, Locale.US).format(this);
    }
}
