/*
 * Checks TimeTextFormatter through its shared instance. formatYearMonthDay rewrites server text
 * with or without a time of day. The relative formatters compare a Date with the current day to
 * choose a today, yesterday or full-date form. The short form drops the clock time for older dates
 * while the long form keeps it. formatShortRelative parses the server's full pattern first and
 * gives an empty text for null.
 */
package com.melnodex.oldboy.ui.controller;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/**
 * The time texts the lists show: server dates turned into 年月日 text, and post times told as
 * today, yesterday, this year or an older year.
 */
public class ScreensTimeTextTest {

    private final TimeTextFormatter formatter = TimeTextFormatter.getInstance();

    @Test
    public void serverDatesBecomeYearMonthDay() {
        assertEquals("2013年09月16日", formatter.formatYearMonthDay("2013-09-16 11:15:00"));
        assertEquals("2013年09月16日", formatter.formatYearMonthDay("2013-09-16"));
        // text matching neither pattern comes back unchanged
        assertEquals("soon", formatter.formatYearMonthDay("soon"));
        assertEquals("", formatter.formatYearMonthDay(""));
    }

    @Test
    public void postTimesAreToldRelativeToToday() {
        Calendar cal = Calendar.getInstance();
        // Setting the clock to 00:05 keeps the date inside the current day whatever the hour of
        // the run, so the 今天 branch is taken.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 5);
        Date today = cal.getTime();
        assertEquals("今天 00:05", formatter.formatShortRelativeDate(today));

        // One day back from the same 00:05 falls on yesterday, which the long form marks as 昨天.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("昨天 00:05", formatter.formatLongRelativeDate(cal.getTime()));

        // A fixed year far from now picks the full-date branch: the short form shows only 年月日,
        // while the long form adds the clock time.
        cal.set(2013, Calendar.SEPTEMBER, 16, 11, 15);
        assertEquals("2013年09月16日", formatter.formatShortRelativeDate(cal.getTime()));
        assertEquals("2013年09月16日 11:15", formatter.formatLongRelativeDate(cal.getTime()));

        // Formatting today in the server's full pattern lets the String overload be checked
        // against the same result as the Date overload.
        String full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(today);
        assertEquals("今天 00:05", formatter.formatShortRelative(full));
        assertEquals("", formatter.formatShortRelative(null));
    }
}
