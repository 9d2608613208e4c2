/*
 * Checks the text and date helpers used for bookings: emptiness, parsing that gives null on bad
 * input, lead-time labels, the year label, and the night and same-day checks.
 */
package com.galriro.maitexi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class TextDateUtilTest {

    @Test
    public void textIsEmptyOnlyForNullOrNoCharacters() {
        assertTrue(TextUtil.isEmpty(null));
        assertTrue(TextUtil.isEmpty(""));
        // Whitespace is not trimmed, so a single space counts as text.
        assertFalse(TextUtil.isEmpty(" "));
    }

    @Test
    public void bookingTimeParsesOrGivesNull() {
        Date d = DateUtil.parse("2031-12-31 23:45", "yyyy-MM-dd HH:mm");
        assertEquals("2031-12-31 23:45", DateUtil.format(d, "yyyy-MM-dd HH:mm"));
        assertNull(DateUtil.parse(null, "yyyy-MM-dd HH:mm"));
        assertNull(DateUtil.parse("", "yyyy-MM-dd HH:mm"));
        assertNull(DateUtil.parse("tomorrow", "yyyy-MM-dd HH:mm"));
    }

    @Test
    public void leadTimeIsShownInDaysHoursMinutes() {
        // Zero parts are left out. 1501 minutes is one day, one hour and one minute, yet the
        // expected label ends at hours once a day is shown.
        assertEquals("45m", DateUtil.formatMin(45));
        assertEquals("1h", DateUtil.formatMin(60));
        assertEquals("2h5m", DateUtil.formatMin(125));
        assertEquals("1d", DateUtil.formatMin(1440));
        assertEquals("1d1h", DateUtil.formatMin(1501));
    }

    @Test
    public void pickerRangeNightAndSameDay() {
        Calendar c = Calendar.getInstance();
        c.set(2023, Calendar.MARCH, 1, 12, 0);
        // The expected year is two ahead of the calendar's year.
        assertEquals("2025", DateUtil.format2Year(c.getTimeInMillis()));
        // Times before 07:00 count as in range, and an unparsable string gives false rather than
        // an error.
        assertTrue(DateUtil.inTime("2023-03-01 00:00"));
        assertTrue(DateUtil.inTime("2023-03-01 06:59"));
        assertFalse(DateUtil.inTime("2023-03-01 07:00"));
        assertFalse(DateUtil.inTime("bad"));
        // Compares only the date part, so any time on 1 March matches and midnight on 2 March does
        // not.
        assertTrue(DateUtil.isSameDate(c.getTime(), "2023-03-01 23:59"));
        assertFalse(DateUtil.isSameDate(c.getTime(), "2023-03-02 00:00"));
    }
}
