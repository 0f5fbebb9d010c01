/*
 * Pins down DateUtil's day arithmetic: day labels relative to today, weekday and month-day
 * strings, week and month bounds, reminder times, and the steps later in this week or month.
 * Relative checks work from getTodayStartTime plus whole hours and days. Fixed checks use at,
 * which builds a moment in December 2026 in the default time zone.
 */
package com.github.lanmetor.justdoit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

public class DateUtilTest {
    private static final long DAY = DateUtil.DAY_MILISECOND;
    private static final long HOUR = 3600000L;

    /**
     * clear() drops the current time's seconds and milliseconds, which getInstance would otherwise
     * carry, so results compare exactly.
     */
    private static long at(int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void dayLabelsCountFromToday() {
        long today = DateUtil.getTodayStartTime();
        // 23 hours after the start of today is still today.
        assertTrue(DateUtil.isToday(today + 23 * HOUR));
        assertTrue(DateUtil.isTomorrow(today + DAY + HOUR));
        assertTrue(DateUtil.isTheDayAfterTomorrow(today + 2 * DAY + HOUR));
        assertTrue(DateUtil.isYestoday(today - HOUR));
        assertFalse(DateUtil.isTomorrow(today + HOUR));
        // Past days count as positive: three days back gives 3, and tomorrow gives -1.
        assertEquals(3, DateUtil.dayOffsetFromNow(today - 3 * DAY + HOUR));
        assertEquals(-1, DateUtil.dayOffsetFromNow(today + DAY + HOUR));
        assertTrue(DateUtil.isBeforeToday(today - 1));
        assertFalse(DateUtil.isBeforeToday(today));
        // An hour before today's start is yesterday, so it is not before yesterday. An hour before
        // yesterday's start is.
        assertFalse(DateUtil.isBeforeYestoday(today - HOUR));
        assertTrue(DateUtil.isBeforeYestoday(today - DAY - HOUR));
        Calendar tomorrow = Calendar.getInstance();
        // Today itself is not after today, and tomorrow is.
        assertFalse(DateUtil.isAfterToday(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE)));
        tomorrow.add(Calendar.DATE, 1);
        assertTrue(DateUtil.isAfterToday(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE)));

        assertEquals("星期一", DateUtil.getWeekDay(at(Calendar.DECEMBER, 14, 10)));
        assertEquals("星期日", DateUtil.getWeekDay(at(Calendar.DECEMBER, 20, 10)));
        assertEquals("12月05号", DateUtil.getMonthDay(at(Calendar.DECEMBER, 5, 10)));
        assertTrue(DateUtil.isTheLastDayOfWeek(at(Calendar.DECEMBER, 20, 10)));
        assertTrue(DateUtil.isTheLastDayOfMonth(at(Calendar.DECEMBER, 31, 10)));
        assertFalse(DateUtil.isTheLastDayOfMonth(at(Calendar.DECEMBER, 30, 10)));
        // This week runs from Monday to Sunday, whichever day today is.
        long monday = today - ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7) * DAY + 12 * HOUR;
        for (int day = 0; day < 7; day++) {
            assertTrue(DateUtil.isThisWeek(monday + day * DAY));
        }
        assertFalse(DateUtil.isThisWeek(monday - DAY));
        assertFalse(DateUtil.isThisWeek(monday + 7 * DAY));

        // An overdue event's reminder falls on today.
        ScheduleEvent event = new ScheduleEvent();
        event.startTime = today - 5 * DAY;
        event.alermHour = 15;
        event.alermMinute = 5;
        // The reminder uses today's date instead of the start date: today's start plus 15 h 5 min.
        assertEquals(today + 15 * HOUR + 5 * 60000, DateUtil.getAlarmTime(event));
        // The string shows the hour in 12-hour form with an afternoon marker.
        assertEquals("今天 下午 03:05", DateUtil.getAlarmTimeStr(event));
    }

    @Test
    public void laterInThisWeekAndMonthStayInsideThem() {
        // In a locale whose weeks start on Sunday too, Thursday 17 December moves three days on,
        // to Sunday; Friday and Saturday stop at Sunday's start, the week's last day.
        Locale locale = Locale.getDefault();
        // The original default locale is saved above and restored after these four checks.
        Locale.setDefault(Locale.US);
        // Three days on keeps the hour: the 17th at 10:00 gives the 20th at 10:00, and the 15th
        // gives the 18th.
        assertEquals(at(Calendar.DECEMBER, 20, 10), DateUtil.getTimeLaterInThisWeek(at(Calendar.DECEMBER, 17, 10)));
        assertEquals(at(Calendar.DECEMBER, 18, 10), DateUtil.getTimeLaterInThisWeek(at(Calendar.DECEMBER, 15, 10)));
        // From the 18th or the 19th, three days would pass Sunday, so the result is the 20th at
        // 00:00.
        assertEquals(at(Calendar.DECEMBER, 20, 0), DateUtil.getTimeLaterInThisWeek(at(Calendar.DECEMBER, 18, 10)));
        assertEquals(at(Calendar.DECEMBER, 20, 0), DateUtil.getTimeLaterInThisWeek(at(Calendar.DECEMBER, 19, 10)));
        Locale.setDefault(locale);

        // The month step is seven days, so the 10th gives the 17th at the same hour.
        assertEquals(at(Calendar.DECEMBER, 17, 10), DateUtil.getTimeLaterInThisMonth(at(Calendar.DECEMBER, 10, 10)));
        // From the 28th, seven days would leave December, so the result is the 31st at 00:00.
        assertEquals(at(Calendar.DECEMBER, 31, 0), DateUtil.getTimeLaterInThisMonth(at(Calendar.DECEMBER, 28, 10)));
    }
}
