/*
 * Pins the DateModelUtils rules without Android. A time range includes its start and excludes its
 * end, also when the range wraps past midnight. getDate steps back one day, across a month end, a
 * leap February and a year end. The thirty-day grid begins at the chosen date.
 */
package com.welsatix.hotel.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welsatix.hotel.table.DateInfo;

import java.util.List;

import org.junit.Test;

public class DateModelUtilsTest {

    @Test
    public void earlyMorningRangeIncludesItsStartAndExcludesItsEnd() {
        assertTrue(DateModelUtils.isInTime(TravellerInfo.sourceTime, "0:0"));
        assertTrue(DateModelUtils.isInTime(TravellerInfo.sourceTime, "5:59"));
        assertFalse(DateModelUtils.isInTime(TravellerInfo.sourceTime, "6:0"));
        assertTrue(DateModelUtils.isInTime("22:00-06:00", "23:30"));
        assertFalse(DateModelUtils.isInTime("22:00-06:00", "12:0"));
    }

    @Test
    public void anEarlyMorningCheckInCountsForThePreviousNight() throws Exception {
        assertEquals("2024-02-29", DateModelUtils.getDate("2024-03-01"));
        assertEquals("2023-12-31", DateModelUtils.getDate("2024-01-01"));
    }

    @Test
    public void theGridShowsThirtyDaysFromTheChosenDate() {
        // Starting two days before the year ends puts the new year's first day at index 2. The
        // last entry, index 29, lies 29 days after the start.
        List<DateInfo> days = DateModelUtils.getDateInfoListFind("2024-12-30");
        assertEquals(30, days.size());
        assertEquals("2024-12-30", days.get(0).getYear());
        assertEquals("01-01", days.get(2).getDate());
        assertEquals("周三", days.get(2).getWeek());
        assertEquals("2025-01-28", days.get(29).getYear());
    }
}
