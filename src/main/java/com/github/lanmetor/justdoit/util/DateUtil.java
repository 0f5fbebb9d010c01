/*
 * Calendar-based date helpers for schedule events, all in the default time zone and locale. The
 * relative-day checks read year, month and day for now, then move the same Calendar to the given
 * millis shifted by whole days and compare the fields. Start-of-day values come from clearHms,
 * which zeroes the hour through the millisecond. getAlarmTime puts an event's alarm hour and
 * minute on its start day, or on today if the event started earlier. getAlarmTimeStr formats that
 * time as a Chinese day label, a part-of-day word and a 12-hour clock. Other helpers step a time
 * forward within its week or month, and getTotalMatchedDayNum counts past days that DateRepeatUtil
 * matches.
 */
package com.github.lanmetor.justdoit.util;

import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 86,400,000 ms, which fits in int arithmetic before widening. Every shift by this constant
     * treats a day as exactly 24 hours.
     */
    public static final long DAY_MILISECOND = 1000 * 60 * 60 * 24;
    /**
     * Shared static SimpleDateFormat, so it must not be used from several threads at once; its
     * output looks like "03月07号".
     */
    private static SimpleDateFormat sdfMonthDay = new SimpleDateFormat("MM月dd号");

    //  是否是今天
    public static boolean isToday(long time) {
        Calendar calendar = Calendar.getInstance();
        // Today's fields are read before setTimeInMillis moves the same Calendar to the given
        // time.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(time);
        return (year == calendar.get(Calendar.YEAR)) && (month == calendar.get(Calendar.MONTH)) && (day == calendar.get(Calendar.DAY_OF_MONTH));
    }

    //  是否是明天
    public static boolean isTomorrow(long time) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Moving the time back one day: if that lands on today, the given time is tomorrow.
        calendar.setTimeInMillis(time - DAY_MILISECOND);
        return (year == calendar.get(Calendar.YEAR)) && (month == calendar.get(Calendar.MONTH)) && (day == calendar.get(Calendar.DAY_OF_MONTH));
    }

    //  是否是后天
    public static boolean isTheDayAfterTomorrow(long time) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(time - 2 * DAY_MILISECOND);
        return (year == calendar.get(Calendar.YEAR)) && (month == calendar.get(Calendar.MONTH)) && (day == calendar.get(Calendar.DAY_OF_MONTH));
    }

    //  是否是昨天
    public static boolean isYestoday(long time) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Moving the time forward one day: if that lands on today, the given time was yesterday.
        calendar.setTimeInMillis(time + DAY_MILISECOND);
        return (year == calendar.get(Calendar.YEAR)) && (month == calendar.get(Calendar.MONTH)) && (day == calendar.get(Calendar.DAY_OF_MONTH));
    }

    //  是否是这周
    public static boolean isThisWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        // Weeks run from Monday to Sunday, the week's last day (isTheLastDayOfWeek), whatever the
        // locale's first day.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // The week number also depends on the locale's minimal days in the first week, and it is
        // compared together with YEAR.
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);
        // The Monday first-day setting stays in effect after setTimeInMillis, so both week numbers
        // use it.
        calendar.setTimeInMillis(time);
        return (currentWeek == calendar.get(Calendar.WEEK_OF_YEAR)) && (currentYear == calendar.get(Calendar.YEAR));
    }

    public static boolean isThisMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        return (year == calendar.get(Calendar.YEAR)) && (month == calendar.get(Calendar.MONTH));
    }

    //  时间距离今天,0表示今天，-1表示明天，1是昨天
    public static int dayOffsetFromNow(long time) {
        //  today time
        Calendar calendar = Calendar.getInstance();
        clearHms(calendar);
        long todayStartTime = calendar.getTimeInMillis();
        calendar.setTimeInMillis(time);
        clearHms(calendar);
        long theGivenDayStartTime = calendar.getTimeInMillis();

        // Both times are midnights. For example, a time yesterday gives (today - yesterday) / day
        // = 1, and a time tomorrow gives -1.
        return (int) ((todayStartTime - theGivenDayStartTime) / (DAY_MILISECOND));
    }

    //  是否早于昨天
    public static boolean isBeforeYestoday(long time) {
        Calendar calendar = Calendar.getInstance();
        clearHms(calendar);
        // The boundary is yesterday's midnight, so only days two or more before today return true.
        return time < (calendar.getTimeInMillis() - DAY_MILISECOND);
    }

    //  是过去时间
    public static boolean isBeforeToday(long time) {
        Calendar calendar = Calendar.getInstance();
        clearHms(calendar);
        return time < calendar.getTimeInMillis();
    }

    //  是将来的时间
    public static boolean isAfterToday(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the built date is midnight. month is the 0-based
        // Calendar.MONTH. Only tomorrow or later returns true.
        calendar.clear();
        calendar.set(year, month, day);
        return (getTodayStartTime() + DAY_MILISECOND) <= calendar.getTimeInMillis();
    }

    //  取得事件的Alerm time
    public static long getAlarmTime(ScheduleEvent scheduleEvent) {
        Calendar calendar = Calendar.getInstance();
        // An event that started before today gets its alarm on today's date.
        if (scheduleEvent.startTime < getTodayStartTime()) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar.setTimeInMillis(scheduleEvent.startTime);
        }
        clearHms(calendar);
        // clearHms has already zeroed seconds and milliseconds. For example, an hour of 7 and
        // minute of 30 give 07:30:00.000 on the chosen day.
        calendar.set(Calendar.HOUR_OF_DAY, scheduleEvent.alermHour);
        calendar.set(Calendar.MINUTE, scheduleEvent.alermMinute);
        return calendar.getTimeInMillis();
    }

    //  取得周几
    public static String getWeekDay(long time) {
        String weekDay = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // The default branch covers SUNDAY.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                weekDay = "星期一";
                break;
            case Calendar.TUESDAY:
                weekDay = "星期二";
                break;
            case Calendar.WEDNESDAY:
                weekDay = "星期三";
                break;
            case Calendar.THURSDAY:
                weekDay = "星期四";
                break;
            case Calendar.FRIDAY:
                weekDay = "星期五";
                break;
            case Calendar.SATURDAY:
                weekDay = "星期六";
                break;
            default:
                weekDay = "星期日";
                break;
        }
        return weekDay;
    }

    //  取得月日
    public static String getMonthDay(long time) {
        return sdfMonthDay.format(time);
    }

    /**
     * Gives the same value as getDayStartTime(long).
     */
    public static long clearHmsm(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        clearHms(calendar);
        return calendar.getTimeInMillis();
    }

    public static long getTodayStartTime() {
        Calendar calendar = Calendar.getInstance();
        clearHms(calendar);
        return calendar.getTimeInMillis();
    }

    public static long getDayStartTime(int year, int month, int day) {
        // The Calendar starts at now, and only year, month (0-based) and day are replaced. An
        // out-of-range day rolls over on the default lenient calendar, for example month 1 day 30
        // becomes early March.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        clearHms(calendar);
        return calendar.getTimeInMillis();
    }

    public static long getDayStartTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        clearHms(calendar);
        return calendar.getTimeInMillis();
    }

    //  是否是月的最后一天
    public static boolean isTheLastDayOfMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // getActualMaximum follows month length and leap years, so 29 February is the last day
        // only in a leap year.
        return dayOfMonth == calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    //  是否是周的最后一天
    public static boolean isTheLastDayOfWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        final int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday is the last day, matching the Monday-start weeks used elsewhere in this class.
        return dayOfWeek == Calendar.SUNDAY;
    }

    public static String getAlarmTimeStr(ScheduleEvent scheduleEvent) {
        long time = getAlarmTime(scheduleEvent);
        String timeFragmentStr = " ";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The hour bands are 0–4, 5–7, 8–11, 12–17, 18–22 and 23.
        if (hour < 5) {
            timeFragmentStr = " 凌晨 ";
        } else if (hour < 8) {
            timeFragmentStr = " 早上 ";
        } else if (hour < 12) {
            timeFragmentStr = " 上午 ";
        } else if (hour < 18) {
            timeFragmentStr = " 下午 ";
        } else if (hour < 23) {
            timeFragmentStr = " 晚上 ";
        } else {
            timeFragmentStr = " 深夜 ";
        }
        // Relative labels are used only up to the day after tomorrow. Later dates are shown as
        // yyyy-MM-dd.
        String dayStr = null;
        if (isToday(time)) {
            dayStr = "今天";
        } else if (isTomorrow(time)) {
            dayStr = "明天";
        } else if (isTheDayAfterTomorrow(time)) {
            dayStr = "后天";
        } else {
            dayStr = getYearMontDay(time);
        }

        // hh is the 12-hour clock, so 19:05 prints as 07:05 and the 晚上 part-of-day word tells it
        // apart from the morning.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
        String hms = sdf.format(time);
        return dayStr + timeFragmentStr + hms;
    }

    private static void clearHms(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static String getYearMontDay(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(time);
    }

    public static long getTimeLaterInThisMonth(long startTime){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        final int month = calendar.get(Calendar.MONTH);

        // For example, a start on 20 Jan gives 27 Jan at the same time of day. A start on 28 Jan
        // lands on 4 Feb, so the result becomes 31 Jan at 00:00.
        calendar.setTimeInMillis(startTime + 7 * DateUtil.DAY_MILISECOND);
        final int monthAfter7Day = calendar.get(Calendar.MONTH);

        if (month == monthAfter7Day) {
            //  one week later
            return calendar.getTimeInMillis();
        } else {
            //  month end
            calendar.setTimeInMillis(startTime);
            // Resets to the start month's last day, then clears the time to midnight.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            DateUtil.clearHms(calendar);
            return calendar.getTimeInMillis();
        }
    }

    public static long getTimeLaterInThisWeek(long startTime){
        Calendar calendar = Calendar.getInstance();
        // Weeks run from Monday to Sunday, as in isThisWeek.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(startTime);
        final int week = calendar.get(Calendar.WEEK_OF_YEAR);

        // For example, a Monday gives Thursday at the same time of day. A Friday lands on the next
        // Monday, which is in a new week, so the week-end branch runs.
        calendar.setTimeInMillis(startTime + 3 * DateUtil.DAY_MILISECOND);
        final int weekAfter3Day = calendar.get(Calendar.WEEK_OF_YEAR);

        if (week == weekAfter3Day) {
            //  three days later
            return calendar.getTimeInMillis();
        } else {
            //  week end
            calendar.setTimeInMillis(startTime);
            final int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (dayOfWeek != Calendar.SUNDAY) {
                // SATURDAY is 7, so a Friday (6) moves 2 days ahead to Sunday midnight, the week's
                // last day. A Sunday start is returned unchanged.
                calendar.setTimeInMillis(startTime + (Calendar.SATURDAY + 1 - dayOfWeek) * DateUtil.DAY_MILISECOND);
                DateUtil.clearHms(calendar);
            }
            return calendar.getTimeInMillis();
        }
    }

    /**
     * Walks day by day from the event's start-day midnight while that midnight is before now,
     * counting the days its repeatFlag matches. Today counts, because its midnight has passed. A
     * start in the future returns 0. The loop runs once per elapsed day.
     */
    public static int getTotalMatchedDayNum(ScheduleEvent scheduleEvent){
        // One Date is reused for every day checked.
        Date date = new Date();
        long startTime = getDayStartTime(scheduleEvent.startTime);
        int num = 0;
        while (startTime < System.currentTimeMillis()){
            date.setTime(startTime);
            if(DateRepeatUtil.matchTheDay(scheduleEvent.repeatFlag,date)){
                num ++ ;
            }
            startTime += DAY_MILISECOND;
        }
        return num;
    }
}
