/*
 * Wraps a Calendar that starts at the current moment and that setTime can move to another Date.
 * getInstance returns a new object on each call, not a shared one.
 */
package com.ralnozo.template.base.util;

import java.util.Calendar;
import java.util.Date;

public class CalUtil {
    private Calendar calendar;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

    public CalUtil(){
        calendar = Calendar.getInstance();
    }

    public void setTime(Date time) {
        calendar.setTime(time);
    }


    public static CalUtil getInstance() {
        return  new CalUtil();
    }
}
