/*
 * Checks that DuoDate parses date-time text, moves it by a Calendar field, compares instants and
 * prints them back in the same format.
 */
package com.melnodex.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class DuoDateTest {

    @Test
    public void anExpiryMovedOnByACalendarFieldIsWrittenAndReadBack() {
        DuoDate now = new DuoDate("2024-03-01 10:00:00");
        // Adds 2 in Calendar.DATE units, that is two days, keeping the time of day.
        DuoDate expiry = new DuoDate("2024-03-01 10:00:00").increase(2, Calendar.DATE);
        assertEquals("2024-03-03 10:00:00", expiry.toDateTimeString());
        assertTrue(now.before(expiry));
        // Printing and parsing again give back the same instant.
        assertEquals(expiry.getTime(), new DuoDate(expiry.toDateTimeString()).getTime());
    }
}
