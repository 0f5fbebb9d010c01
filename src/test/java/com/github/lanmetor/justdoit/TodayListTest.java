/*
 * Drives the main screen's today list through Robolectric. Each test stores events with the
 * inherited store helper, starts MainActivity, acts on rows with clickInRow and then checks both
 * the visible list and what ScheduleEventDao or RecordDao read back. A row is looked up by its
 * event name, and assertNull on row is how these tests check that an event is not listed. One-off
 * events keep their done state on the event itself, while a habit's done state for the day is an
 * EventRecord, which recordOfToday finds.
 */
package com.github.lanmetor.justdoit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lanmetor.justdoit.common.config.EventState;
import com.github.lanmetor.justdoit.model.dao.RecordDao;
import com.github.lanmetor.justdoit.model.dao.ScheduleEventDao;
import com.github.lanmetor.justdoit.model.pojo.EventRecord;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.DateRepeatUtil;
import com.github.lanmetor.justdoit.util.DateUtil;
import com.github.lanmetor.justdoit.util.sql.DbUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class TodayListTest extends AppTestCase {

    /**
     * Every test reads its rows from this recyclerView of the started main screen.
     */
    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /**
     * Started nine days back, with a weekly flag built from an empty flag with only today's
     * weekday set, so the habit is due today and on no other day of the week.
     */
    private static ScheduleEvent habitOfToday(String name) {
        return store(name, today() - 9 * DAY, true, DateRepeatUtil.getWeeklyRepeatFlag(0, todayFromMonday(), true));
    }

    /**
     * Calendar.MONTH is zero-based and is passed on unchanged. Returns the first of the day's
     * records whose eventId matches, or null when there is none.
     */
    private static EventRecord recordOfToday(ScheduleEvent event) {
        Calendar now = Calendar.getInstance();
        for (EventRecord record : RecordDao.getListOfDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE))) {
            if (record.eventId == event.id) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void listShowsTodaysEventsAndTheAllDoneText() {
        // 3600000 ms is one hour after today(), so the event falls on today whatever the time of
        // day.
        store("今天的事", today() + 3600000, false, 0);
        // An open event from yesterday stays on the list, with the overdue suffix checked below.
        store("昨天的事", today() - DAY, false, 0);
        store("明天的事", today() + DAY, false, 0);
        habitOfToday("今天的习惯");
        // If todayFromMonday counts 1 to 7, then % 7 + 1 gives the next weekday, with 7 wrapping
        // to 1, so this habit is never due today.
        store("别天的习惯", today() - 9 * DAY, true, DateRepeatUtil.getWeeklyRepeatFlag(0, todayFromMonday() % 7 + 1, true));
        MainActivity activity = startMain();
        RecyclerView list = list(activity);

        assertNotNull(row(list, "今天的事"));
        assertEquals("昨天的事[已延期]", ((TextView) row(list, "昨天的事").findViewById(R.id.tv_name)).getText().toString());
        assertNotNull(row(list, "今天的习惯"));
        assertNull(row(list, "明天的事"));
        assertNull(row(list, "别天的习惯"));
        // The all-done text stays hidden while any row is listed. Once the table is cleared, a
        // newly started main screen shows it.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_complete).getVisibility());

        DbUtil.clearTable(ScheduleEvent.class);
        assertEquals(View.VISIBLE, startMain().findViewById(R.id.tv_complete).getVisibility());
    }

    @Test
    public void doneAndUndoStoreTheStateAndMoveTheRow() {
        // Cleared first so the three events stored here are the whole list and their positions run
        // from 0 to 2.
        DbUtil.clearTable(ScheduleEvent.class);
        ScheduleEvent habit = habitOfToday("习惯");
        ScheduleEvent first = store("第一件", today() + 3600000, false, 0);
        store("第二件", today() + 7200000, false, 0);
        RecyclerView list = list(startMain());

        clickInRow(list, "第一件", R.id.btn_done);
        assertTrue(ScheduleEventDao.getById(first.id).isComplete);
        // A completed one-off event moves to the last position of the three.
        assertEquals(2, list.getChildAdapterPosition(row(list, "第一件")));
        clickInRow(list, "习惯", R.id.btn_done);
        // For a habit, done writes today's record with state COMPLETE and leaves the event itself
        // as it was.
        assertEquals(EventState.COMPLETE, recordOfToday(habit).state);
        assertEquals(2, list.getChildAdapterPosition(row(list, "习惯")));

        clickInRow(list, "习惯", R.id.btn_undo);
        assertNull(recordOfToday(habit));
        // Undo removes today's record outright and puts the habit back at the top.
        assertEquals(0, list.getChildAdapterPosition(row(list, "习惯")));
        clickInRow(list, "第一件", R.id.btn_undo);
        assertEquals(false, ScheduleEventDao.getById(first.id).isComplete);
    }

    @Test
    public void deleteTakesTheSnackbarsConfirmation() {
        ScheduleEvent habit = habitOfToday("要删的");
        Calendar now = Calendar.getInstance();
        // A record one month back gives the delete something to clear beyond today's record, which
        // getList checks below.
        RecordDao.replace(new EventRecord(now.get(Calendar.YEAR), now.get(Calendar.MONTH) - 1, 3, habit.id));
        MainActivity activity = startMain();
        RecyclerView list = list(activity);

        clickInRow(list, "要删的", R.id.btn_delete);
        assertEquals("删除\"要删的\"的所有记录吗", snackbarText(activity));
        idle(5000);
        // The snackbar is left to time out without its action, so nothing is deleted.
        assertNotNull(ScheduleEventDao.getById(habit.id));

        clickInRow(list, "要删的", R.id.btn_delete);
        // Only the snackbar's action deletes: the event, all its records and its row all go.
        confirmSnackbar(activity);
        assertNull(ScheduleEventDao.getById(habit.id));
        assertTrue(RecordDao.getList(habit.id).isEmpty());
        assertNull(row(list, "要删的"));
    }

    @Test
    public void arrangeMenuReschedulesTheEvent() {
        DbUtil.clearTable(ScheduleEvent.class);
        ScheduleEvent tomorrow = store("推到明天", today() + 3600000, false, 0);
        ScheduleEvent picked = store("选个日子", today() + 3600000, false, 0);
        MainActivity activity = startMain();
        RecyclerView list = list(activity);

        clickInRow(list, "推到明天", R.id.btn_arrange);
        activity.findViewById(R.id.d_tomorrow).performClick();
        idle(600);
        // The event stood at one hour after today's start, and tomorrow sets it to today() + DAY,
        // the start of tomorrow with the hour dropped, so it leaves today's list.
        assertEquals(today() + DAY, ScheduleEventDao.getById(tomorrow.id).startTime);
        assertNull(row(list, "推到明天"));

        // Today is refused, the same day next year is taken.
        clickInRow(list, "选个日子", R.id.btn_arrange);
        activity.findViewById(R.id.d_calendar).performClick();
        idle(600);
        PickDateActivity picker = startNext(activity, PickDateActivity.class);
        click(picker, "确定");
        assertEquals("请安排到今天或者未来", ShadowToast.getTextOfLatestToast());
        // The refused pick leaves the stored start time at today() + 3600000.
        assertEquals(today() + 3600000, ScheduleEventDao.getById(picked.id).startTime);

        clickInRow(list, "选个日子", R.id.btn_arrange);
        activity.findViewById(R.id.d_calendar).performClick();
        idle(600);
        picker = startNext(activity, PickDateActivity.class);
        click(picker, "下一年");
        // The expected value is read from the picker after it has moved a year, so it does not
        // depend on how the picker rounds the day.
        long nextYear = pickedDay(picker);
        click(picker, "确定");
        assertEquals(nextYear, ScheduleEventDao.getById(picked.id).startTime);
        assertNull(row(list, "选个日子"));
        // The table was cleared at the start of this test and both events have moved to other
        // days, so the all-done text shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_complete).getVisibility());
    }

    @Test
    public void alarmButtonSetsTheReminderAndRefusesAPastOne() {
        ScheduleEvent habit = habitOfToday("提醒的习惯");
        // A one-off event on today, used to set a 00:00 reminder, a time already past.
        ScheduleEvent past = store("过去的事", today() + 3600000, false, 0);
        MainActivity activity = startMain();
        RecyclerView list = list(activity);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));

        clickInRow(list, "提醒的习惯", R.id.btn_alarm);
        // This pick is read back as hour 15 and minute 15.
        pickTime(activity, true, (float) (Math.PI / 2), (float) (Math.PI / 2));
        ScheduleEvent stored = ScheduleEventDao.getById(habit.id);
        assertTrue(stored.alarm);
        assertEquals(15, stored.alermHour);
        assertEquals(15, stored.alermMinute);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(DAY, alarm.interval);
        long at = DateUtil.getAlarmTime(stored);
        // The alarm repeats every DAY. Its first trigger is getAlarmTime of the stored event,
        // moved a day later when that moment has already passed.
        assertEquals(at < System.currentTimeMillis() ? at + DAY : at, alarm.triggerAtTime);
        assertEquals("提醒时间：" + DateUtil.getAlarmTimeStr(stored), snackbarText(activity));
        waitForSnackbarToGo();

        // The count taken here shows that the refused reminder adds no alarm.
        int scheduled = alarms.getScheduledAlarms().size();
        clickInRow(list, "过去的事", R.id.btn_alarm);
        pickTime(activity, false, 0, 0);
        assertEquals(0, ScheduleEventDao.getById(past.id).alermHour);
        assertEquals(0, ScheduleEventDao.getById(past.id).alermMinute);
        // The time is still stored as 0:00, but the snackbar reports it as past and the alarm
        // count stays the same.
        assertEquals("时间已过，提醒无效哦", snackbarText(activity));
        assertEquals(scheduled, alarms.getScheduledAlarms().size());
    }

    @Test
    public void tappingAHabitOpensItsMonthsAtThisMonth() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -2);
        // Starting two months back puts three months in the detail pager: the start month, last
        // month and this month.
        store("看详情", start.getTimeInMillis(), true, DateRepeatUtil.getWeeklyAlldayFlag(true));
        MainActivity activity = startMain();
        clickInRow(list(activity), "看详情", R.id.first_show);

        DetailActivity detail = startNext(activity, DetailActivity.class);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Item 2, the last page, is the current month.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("看详情", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle());
        // This month's page holds a cell for each of its days.
        ViewGroup monthView = (ViewGroup) currentPage(pager).findViewById(R.id.monthview);
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), monthView.getChildCount());
    }
}
