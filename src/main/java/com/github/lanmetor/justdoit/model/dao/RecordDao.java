/*
 * Reads and writes EventRecord rows through DbUtil. Each query is raw SQL built by joining the
 * numeric arguments into the string. The rows it returns are mapped back to objects by
 * DbUtil.getItemList.
 */
package com.github.lanmetor.justdoit.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.github.lanmetor.justdoit.model.pojo.EventRecord;
import com.github.lanmetor.justdoit.util.sql.DbUtil;
import com.github.lanmetor.justdoit.util.sql.SqlUtil;

import java.util.List;

public class RecordDao {

    public static List<EventRecord> getList(int year, int month, long habbitId) {
        SQLiteDatabase db = DbUtil.getDb();
        // Records are matched by event, month and year, so one call returns that event's records
        // for one month.
        String sql = "select * from " + SqlUtil.getTableName(EventRecord.class) + " where _eventId = " + habbitId + " and _month = " + month + " and _year = " + year;
        Cursor cursor = db.rawQuery(sql, null);
        return DbUtil.getItemList(EventRecord.class, cursor);
    }

    public static List<EventRecord> getListOfDay(int year, int month, int day) {
        SQLiteDatabase db = DbUtil.getDb();
        // No event filter is applied, so this returns the records of every event on that calendar
        // day.
        String sql = "select * from " + SqlUtil.getTableName(EventRecord.class) + " where _day = " + day + " and _month = " + month + " and _year = " + year;
        Cursor cursor = db.rawQuery(sql, null);
        return DbUtil.getItemList(EventRecord.class, cursor);
    }

    public static List<EventRecord> getList(long habbitId) {
        SQLiteDatabase db = DbUtil.getDb();

        // Returns all records of one event, ordered by the _id key column.
        String sql = SqlUtil.getSqlForSelectWithCondition(EventRecord.class, "_eventId = " + habbitId + " order by _id asc");
        Cursor cursor = db.rawQuery(sql, null);
        return DbUtil.getItemList(EventRecord.class, cursor);
    }

    public static void replace(EventRecord record) {
        DbUtil.replace(record);
    }

    public static void delete(EventRecord record) {
        DbUtil.delete(record);
    }
}
