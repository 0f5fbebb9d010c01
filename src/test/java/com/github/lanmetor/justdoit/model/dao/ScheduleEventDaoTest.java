/*
 * Tests ScheduleEventDao against the app's database. It checks which events getEventOfToday
 * returns and in what order, and that delete removes an event together with its records or removes
 * nothing. The helper complete marks an event done and writes it back with replace.
 */
package com.github.lanmetor.justdoit.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.github.lanmetor.justdoit.AppTestCase;
import com.github.lanmetor.justdoit.model.pojo.EventRecord;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.DateRepeatUtil;
import com.github.lanmetor.justdoit.util.sql.DbUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleEventDaoTest extends AppTestCase {

    private static ScheduleEvent complete(ScheduleEvent event) {
        event.isComplete = true;
        ScheduleEventDao.replace(event);
        return event;
    }

    @Test
    public void eventsOfTodayKeepTodaysAndOpenOnesInStartOrder() {
        // Cleared so the five events stored below are the only ones the query can see.
        DbUtil.clearTable(ScheduleEvent.class);
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        complete(store("今天做完", today() + 2 * 3600000, false, 0));
        // Completed an hour before today's start, so it must not be returned.
        complete(store("昨天做完", today() - 3600000, false, 0));
        // Still open from thirty days back, so it is kept.
        store("很早以前", today() - 30 * DAY, false, 0);
        store("今天每月", today() - 40 * DAY, true, DateRepeatUtil.getMonthlyRepeatFlag(0, dayOfMonth, true));
        // dayOfMonth % 28 + 1 never equals dayOfMonth: 28 wraps to 1, 31 gives 4 and smaller days
        // add one. This habit is therefore not due today.
        store("别天每月", today() - 40 * DAY, true, DateRepeatUtil.getMonthlyRepeatFlag(0, dayOfMonth % 28 + 1, true));

        List<String> names = new ArrayList<>();
        for (ScheduleEvent event : ScheduleEventDao.getEventOfToday()) {
            names.add(event.name);
        }
        // Start order: the habit began 40 days back, the open event 30 days back, and the finished
        // one 2 hours after today's start.
        List<String> expected = new ArrayList<>();
        expected.add("今天每月");
        expected.add("很早以前");
        expected.add("今天做完");
        assertEquals(expected, names);
    }

    @Test
    public void deleteRemovesTheEventWithItsRecordsOrNothing() {
        ScheduleEvent event = store("删除", today(), true, DateRepeatUtil.getWeeklyAlldayFlag(true));
        ScheduleEvent other = store("留下", today(), true, DateRepeatUtil.getWeeklyAlldayFlag(true));
        // Two records for the event and one for the other event, so the test can see that a delete
        // touches only its own event's records.
        RecordDao.replace(new EventRecord(2026, 0, 1, event.id));
        RecordDao.replace(new EventRecord(2026, 0, 2, event.id));
        RecordDao.replace(new EventRecord(2026, 0, 1, other.id));

        // Without the record table the second delete fails and the first is rolled back.
        DbUtil.getDb().execSQL("drop table " + DbUtil.getTableName(EventRecord.class));
        ScheduleEventDao.delete(event);
        assertNotNull(ScheduleEventDao.getById(event.id));
        // The table is rebuilt and given fresh records so the second delete can succeed.
        DbUtil.createTable(EventRecord.class);
        RecordDao.replace(new EventRecord(2026, 0, 1, event.id));
        RecordDao.replace(new EventRecord(2026, 0, 1, other.id));

        ScheduleEventDao.delete(event);
        assertNull(ScheduleEventDao.getById(event.id));
        assertEquals(0, RecordDao.getList(event.id).size());
        // The other event's record survives the delete.
        assertEquals(1, RecordDao.getList(other.id).size());
    }
}
