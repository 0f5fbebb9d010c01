/*
 * Runs once per process start. It opens the database and creates the tables for ScheduleEvent and
 * EventRecord, then initializes the static config, toast and broadcast helpers. On the first
 * launch it seeds two repeating events. The order matters: DbUtil must be ready before the tables
 * are created and before ScheduleEventDao.replace writes the seeds, and AppConfig must be
 * initialized before isFirstTime reads its preferences.
 */
package com.github.lanmetor.justdoit.common;

import com.github.lanmetor.justdoit.common.config.AppConfig;
import com.github.lanmetor.justdoit.common.config.Colors;
import com.github.lanmetor.justdoit.model.BroadcastHelper;
import com.github.lanmetor.justdoit.model.dao.ScheduleEventDao;
import com.github.lanmetor.justdoit.model.pojo.EventRecord;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.DateRepeatUtil;
import com.github.lanmetor.justdoit.util.DateUtil;
import com.github.lanmetor.justdoit.util.sql.DbUtil;
import com.ralnozo.template.base.BaseApplication;
import com.ralnozo.template.base.util.ToastUtil;

import java.util.Calendar;

public class App extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        // DbUtil is initialized first, because createTable and every DAO call below use the
        // database it opens.
        DbUtil.init(this);
        DbUtil.createTable(ScheduleEvent.class);
        DbUtil.createTable(EventRecord.class);

        AppConfig.init(this);
        ToastUtil.init(this);
        BroadcastHelper.init(this);

        // This is true on a fresh install, because the preference defaults to true until it is
        // written.
        if (AppConfig.isFirstTime()) {
            ScheduleEvent habit = new ScheduleEvent();
            habit.name = "每天15000步";
            habit.color = Colors.BLUE;
            habit.isRepeat = true;
            habit.repeatFlag = DateRepeatUtil.getWeeklyAlldayFlag(true);
            // The event dates from one day before now.
            habit.createTime = System.currentTimeMillis() - DateUtil.DAY_MILISECOND;

            // The time is cut to midnight of the creation day in the device's default time zone.
            // That gives startTime its day boundary.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(habit.createTime);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // The id is the creation timestamp in ms. The two seeds are a day apart, so their keys
            // differ. Each starts at its creation day's midnight.
            habit.id = habit.createTime;
            habit.startTime = calendar.getTimeInMillis();
            ScheduleEventDao.replace(habit);
            ScheduleEvent habit2 = new ScheduleEvent();
            habit2.name = "周五给家打电话";
            habit2.color = Colors.RED;
            habit2.isRepeat = true;
            habit2.repeatFlag = DateRepeatUtil.getWeeklyRepeatFlag(0, 5, true);
            // The second dates from two days before now.
            habit2.createTime = System.currentTimeMillis() - 2 * DateUtil.DAY_MILISECOND;

            // The same Calendar is reused, and every field from hour down to millisecond is reset,
            // so nothing carries over from the first seed.
            calendar.setTimeInMillis(habit2.createTime);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            habit2.id = habit2.createTime;
            habit2.startTime = calendar.getTimeInMillis();
            ScheduleEventDao.replace(habit2);
            // The flag is cleared only after both replace calls return, so a crash before this
            // point leaves it true.
            AppConfig.setIsFirstTime(false);
        }
    }
}
