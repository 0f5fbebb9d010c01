/*
 * Checks the int repeat flags built by DateRepeatUtil. A flag made for one weekday or one day of
 * the month must match exactly that day, both by number and through matchTheDay on a real date.
 * Clearing one day from a flag must leave its other days set, and only weekly flags report
 * isWeeklyRepeat.
 */
package com.github.lanmetor.justdoit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class DateRepeatUtilTest {

    @Test
    public void weeklyFlagMatchesTheDayTheEditorShows() {
        // 7 December 2026 is a Monday.
        Calendar calendar = Calendar.getInstance();
        for (int day = 1; day <= 7; day++) {
            int flag = DateRepeatUtil.getWeeklyRepeatFlag(0, day, true);
            assertTrue(DateRepeatUtil.isWeeklyRepeat(flag));
            for (int other = 1; other <= 7; other++) {
                assertEquals(day == other, DateRepeatUtil.isDayOfWeekMatch(other, flag));
                // 6 + other walks from the 7th to the 13th, so weekday numbers here run from 1 for
                // Monday to 7 for Sunday.
                calendar.set(2026, Calendar.DECEMBER, 6 + other);
                assertEquals(day == other, DateRepeatUtil.matchTheDay(flag, calendar.getTime()));
            }
        }
        int allDays = DateRepeatUtil.getWeeklyAlldayFlag(true);
        assertEquals(254, allDays);
        // Passing false clears day 7 from the all-days flag and leaves day 6 set.
        int noSunday = DateRepeatUtil.getWeeklyRepeatFlag(allDays, 7, false);
        assertFalse(DateRepeatUtil.isDayOfWeekMatch(7, noSunday));
        assertTrue(DateRepeatUtil.isDayOfWeekMatch(6, noSunday));
    }

    @Test
    public void monthlyFlagMatchesTheDayTheEditorShows() {
        Calendar calendar = Calendar.getInstance();
        // The first day, a middle day and the last possible day. December has 31 days, so every
        // inner date is real.
        for (int day : new int[]{1, 15, 31}) {
            int flag = DateRepeatUtil.getMonthlyRepeatFlag(0, day, true);
            assertFalse(DateRepeatUtil.isWeeklyRepeat(flag));
            for (int other = 1; other <= 31; other++) {
                assertEquals(day == other, DateRepeatUtil.isDayOfMonthMatch(other, flag));
                calendar.set(2026, Calendar.DECEMBER, other);
                assertEquals(day == other, DateRepeatUtil.matchTheDay(flag, calendar.getTime()));
            }
        }
        // A flag for days 2 and 20. Clearing 2 below leaves 20.
        int both = DateRepeatUtil.getMonthlyRepeatFlag(DateRepeatUtil.getMonthlyRepeatFlag(0, 2, true), 20, true);
        assertFalse(DateRepeatUtil.isDayOfMonthMatch(2, DateRepeatUtil.getMonthlyRepeatFlag(both, 2, false)));
        assertTrue(DateRepeatUtil.isDayOfMonthMatch(20, DateRepeatUtil.getMonthlyRepeatFlag(both, 2, false)));
    }
}
