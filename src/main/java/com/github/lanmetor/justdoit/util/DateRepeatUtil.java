/*
 * Encodes a repeat schedule in one int bitmask and tests dates against it. Bit 31 selects the
 * mode. When it is set, the repeat is monthly and bits 0 to 30 stand for days 1 to 31 of the
 * month. When it is clear, the repeat is weekly and bits 1 to 7 are Calendar.DAY_OF_WEEK values
 * (Sunday=1 to Saturday=7). The builders take Monday-based day numbers and convert them.
 * matchTheDay reads a flag against a date in the default time zone. The mode setters change only
 * bit 31 and one day bit, so day bits from the other mode stay in the flag.
 */
package com.github.lanmetor.justdoit.util;

import java.util.Calendar;
import java.util.Date;

public class DateRepeatUtil {

    public static boolean matchToday(int repeatFlag) {
        Date today = Calendar.getInstance().getTime();
        return matchTheDay(repeatFlag, today);
    }

    public static boolean matchTheDay(int repeatFlag, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Bit 31 is the sign bit. It still reads true because getBit shifts with >>>.
        if (getBit(repeatFlag, 31)) {//month repeat
            // For example, the 15th of the month reads bit 14.
            return getBit(repeatFlag, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        } else {//week repeat
            // DAY_OF_WEEK is 1 to 7, so bit 0 is never read in weekly mode.
            return getBit(repeatFlag, calendar.get(Calendar.DAY_OF_WEEK));
        }
    }

    public static int getWeeklyRepeatFlag(int flag, int dayOfWeek, boolean on) {
        flag = setBit(flag, 31, false);
        // dayOfWeek counts from Monday: 1..6 map to bits 2..7 and 7 (Sunday) to bit 1, which is
        // Calendar.DAY_OF_WEEK, the bit matchTheDay reads.
        dayOfWeek = (dayOfWeek + 1 == 8) ? 1 : dayOfWeek + 1;
        return setBit(flag, dayOfWeek, on);
    }

    public static int getWeeklyAlldayFlag(boolean alldayFlag){
        // Starting from zero, true sets bits 1 to 7, giving 254 (0xFE), and false gives 0.
        int flag = 0;
        for (int i = 1; i < 8; i++) {
            flag = getWeeklyRepeatFlag(flag, i, alldayFlag);
        }
        return flag;
    }

    public static int getMonthlyRepeatFlag(int flag, int dayOfMonth, boolean on) {
        flag = setBit(flag, 31, true);
        // Days 1 to 31 map to bits 0 to 30. A day of 32 would land on the mode bit.
        flag = setBit(flag, dayOfMonth - 1, on);

        return flag;
    }
    //  no 32nd bit,is weekly repeat.
    public static boolean isWeeklyRepeat(int flag) {
        return !getBit(flag, 31);
    }

    // day of week:1(Monday)-7(Sunday)
    public static boolean isDayOfWeekMatch(int dayOfWeek, int flag) {
        // Uses the same Monday-based mapping as getWeeklyRepeatFlag. The mode bit is not checked.
        return getBit(flag, (dayOfWeek + 1 == 8) ? 1 : dayOfWeek + 1);
    }

    //  day of month:1-31
    public static boolean isDayOfMonthMatch(int dayOfMonth, int flag) {
        // The mode bit is not checked here.
        return getBit(flag, dayOfMonth - 1);
    }

    public static boolean isMonthlyRepeat(int dayOfMonth, int flag) {
        // dayOfMonth is not used, so the result depends only on bit 31.
        return getBit(flag, 31);
    }

    private static int setBit(int num, int bitIndex, boolean flag) {
        if (flag) {
            return  (1 << bitIndex) | num;
        } else {
           // XOR with all ones inverts the single-bit mask. For bitIndex 3, the AND clears bit 3
           // and keeps every other bit.
           return (0xffffffff ^ (1 << bitIndex)) & num;
        }
    }

    private static boolean getBit(int num, int bitIndex) {
        // The unsigned shift brings bit 31 down to 1. A signed >> would give -1, and the test
        // would be false.
        return (num & (1 << bitIndex)) >>> bitIndex == 1;
    }
}
