package com.github.lanmetor.justdoit.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.github.lanmetor.justdoit.model.pojo.EventRecord;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.DateRepeatUtil;
import com.github.lanmetor.justdoit.util.DateUtil;
import com.github.lanmetor.justdoit.util.sql.DbUtil;
import com.github.lanmetor.justdoit.util.sql.SqlUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Data access for ScheduleEvent rows. It looks events up by id and lists repeating events,
 * unfinished one-off events and the events due today. It also provides replace, and a delete that
 * removes the event's records too. Boolean columns are compared with the strings 'true' and
 * 'false' in the SQL.
 */
public class ScheduleEventDao {

    public static ScheduleEvent getById(long id) {
        return DbUtil.getItem(id, ScheduleEvent.class);
    }

    public static List<ScheduleEvent> getRountineScheduleEvents() {
        List<ScheduleEvent> events;
        try {
            SQLiteDatabase db = DbUtil.getDb();

            String sql = SqlUtil.getSqlForSelectWithCondition(ScheduleEvent.class, "_isRepeat = 'true'");
            Cursor cursor = db.rawQuery(sql, null);
            events = DbUtil.getItemList(ScheduleEvent.class, cursor);
        } catch (Exception e) {
            e.printStackTrace();
            events = new ArrayList<>();
        }
        return events;
    }

    public static void delete(ScheduleEvent event) {
        SQLiteDatabase db = DbUtil.getDb();
        try {
            String sqlForDeleteHabit = SqlUtil.getSqlForDelete(event);
            String sqlForDeleteRecord = SqlUtil.getSqlForDeleteByCondition(EventRecord.class, "_eventId = " + event.id);
            // Both deletes run in one transaction. setTransactionSuccessful is reached only if
            // both execSQL calls succeed; otherwise endTransaction rolls back, and the event and
            // its records stay together.
            db.beginTransaction();
            db.execSQL(sqlForDeleteHabit);
            db.execSQL(sqlForDeleteRecord);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }


    public static void replace(ScheduleEvent event) {
        DbUtil.replace(event);
    }

    public static List<ScheduleEvent> getEventOfToday() {

        SQLiteDatabase db = DbUtil.getDb();


        long dayStartTime = DateUtil.getTodayStartTime();
        // dayEndTime is the last millisecond of today, so the window is from today's midnight to
        // one millisecond before tomorrow's.
        long dayEndTime = DateUtil.getTodayStartTime() + DateUtil.DAY_MILISECOND - 1;
        // AND binds tighter than OR in SQL, so a row matches if it is unfinished and starts before
        // today ends, or if it starts at any point today. An unfinished event that started three
        // days ago is included, and so is a finished one that starts today.
        String sqlForScheduleEvent = SqlUtil.getSqlForSelectWithCondition(ScheduleEvent.class, "_isComplete='false' and  _startTime < " + dayEndTime + " or _startTime between " + dayStartTime + " and " + dayEndTime + " order by _startTime asc");

        Cursor cursor = db.rawQuery(sqlForScheduleEvent, null);
        List<ScheduleEvent> events = DbUtil.getItemList(ScheduleEvent.class, cursor);
        List<ScheduleEvent> todayEvents = new ArrayList<>();
        Date today = Calendar.getInstance().getTime();

        // One-off events are kept as returned. Repeating ones are kept only when their repeatFlag
        // matches today's date according to matchTheDay.
        for (ScheduleEvent event : events) {
            if (!event.isRepeat) {
                todayEvents.add(event);
            } else {
                if (DateRepeatUtil.matchTheDay(event.repeatFlag, today)) {
                    todayEvents.add(event);
                }
            }
        }

        return todayEvents;
    }

    public static List<ScheduleEvent> getAllUncompleteEvent() {

        SQLiteDatabase db = DbUtil.getDb();
        // Unfinished one-off events only, with the earliest start first.
        String sqlForScheduleEvent = SqlUtil.getSqlForSelectWithCondition(ScheduleEvent.class, "_isComplete='false' and  _isRepeat='false' order by _startTime asc");
        Cursor cursor = db.rawQuery(sqlForScheduleEvent, null);
        return DbUtil.getItemList(ScheduleEvent.class, cursor);
    }


    public static List<ScheduleEvent> getRepeatEvent() {
        SQLiteDatabase db = DbUtil.getDb();
        // Repeating events, oldest first. For the two seeded events, the one created two days back
        // comes before the one created a day back.
        String sqlForScheduleEvent = SqlUtil.getSqlForSelectWithCondition(ScheduleEvent.class, "_isRepeat='true' order by _createTime asc");
        Cursor cursor = db.rawQuery(sqlForScheduleEvent, null);
        return DbUtil.getItemList(ScheduleEvent.class, cursor);
    }
}
