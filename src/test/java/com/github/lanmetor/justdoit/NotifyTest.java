/*
 * Tests the reminder path. AlarmReceiver.setAlarm schedules an event's alarm, and the broadcast
 * that fires it posts a notification whose tap opens NotifyActivity. The buttons of NotifyActivity
 * then complete, delay or delete a one-off event, or record, snooze or delete a habit. Every
 * outcome is read back from ScheduleEventDao, RecordDao or the alarm and notification shadows.
 */
package com.github.lanmetor.justdoit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.github.lanmetor.justdoit.common.config.EventState;
import com.github.lanmetor.justdoit.model.dao.RecordDao;
import com.github.lanmetor.justdoit.model.dao.ScheduleEventDao;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.DateRepeatUtil;
import com.github.lanmetor.justdoit.util.DateUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;

public class NotifyTest extends AppTestCase {

    /**
     * Stores a one-off event for tomorrow with an 8 o'clock alarm hour; the completion and alarm
     * flags are saved through replace before it is returned.
     */
    private static ScheduleEvent withAlarm(String name, boolean isComplete, boolean alarm) {
        ScheduleEvent event = store(name, today() + DAY, false, 0);
        event.isComplete = isComplete;
        event.alarm = alarm;
        event.alermHour = 8;
        ScheduleEventDao.replace(event);
        return event;
    }

    private static NotifyActivity notify(ScheduleEvent event) {
        return start(NotifyActivity.class, NotifyActivity.newIntent(RuntimeEnvironment.getApplication(), event));
    }

    /**
     * Stores an event named "要" plus the button label at startTime, presses that button in
     * NotifyActivity, checks that the screen finishes, and returns the start time read back from
     * the database.
     */
    private static long startAfter(String button, long startTime) {
        ScheduleEvent event = store("要" + button, startTime, false, 0);
        NotifyActivity activity = notify(event);
        click(activity, button);
        assertTrue(activity.isFinishing());
        return ScheduleEventDao.getById(event.id).startTime;
    }

    @Test
    public void alarmPostsANotificationForAnOpenEventWithItsAlarmOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScheduleEvent open = withAlarm("该提醒了", false, true);
        ScheduleEvent silent = withAlarm("不提醒", false, false);
        ScheduleEvent done = withAlarm("做完了", true, true);
        AlarmReceiver.setAlarm(app, open);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The scheduled trigger must equal DateUtil.getAlarmTime for the event.
        assertEquals(DateUtil.getAlarmTime(open), alarms.peekNextScheduledAlarm().triggerAtTime);

        // Sending the scheduled PendingIntent fires the alarm broadcast for the open event. The
        // silent and the completed events are broadcast directly by id.
        alarms.peekNextScheduledAlarm().operation.send();
        for (ScheduleEvent event : new ScheduleEvent[]{silent, done}) {
            app.sendBroadcast(new Intent(AlarmReceiver.JUST_DO_IT_ALARM_ACTION).putExtra(AlarmReceiver.INTENT_KEY_ID, event.id));
        }
        idle(100);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        List<Notification> posted = notifications.getAllNotifications();
        // Only one notification appears: the events with the alarm off or already complete post
        // nothing.
        assertEquals(1, posted.size());
        // The notification's content intent must target NotifyActivity, and starting it shows the
        // event's name.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(NotifyActivity.class.getName(), tap.getComponent().getClassName());
        NotifyActivity activity = start(NotifyActivity.class, tap);
        assertNotNull(withText(activity.getWindow().getDecorView(), "该提醒了"));
    }

    @Test
    public void oneOffButtonsCompleteDelayAndDelete() {
        ScheduleEvent toComplete = store("完成它", today(), false, 0);
        click(notify(toComplete), "完成");
        assertTrue(ScheduleEventDao.getById(toComplete.id).isComplete);

        assertEquals(today() + DAY, startAfter("明天", today()));
        assertEquals(today() + 2 * DAY, startAfter("后天", today()));
        // 某天 moves the start to Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, startAfter("某天", today()));
        Calendar wednesday = Calendar.getInstance();
        wednesday.setTimeInMillis(today() + 7 * DAY);
        wednesday.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        // A Wednesday next week and the 10th of this month are used as start days, so the week and
        // month each have days left to move to.
        assertEquals(DateUtil.getTimeLaterInThisWeek(wednesday.getTimeInMillis()), startAfter("本周", wednesday.getTimeInMillis()));
        Calendar tenth = Calendar.getInstance();
        tenth.setTimeInMillis(today());
        tenth.set(Calendar.DAY_OF_MONTH, 10);
        assertEquals(DateUtil.getTimeLaterInThisMonth(tenth.getTimeInMillis()), startAfter("本月", tenth.getTimeInMillis()));

        ScheduleEvent later = store("晚点", today(), false, 0);
        later.alermHour = 9;
        later.alermMinute = 45;
        ScheduleEventDao.replace(later);
        // For a one-off event, 晚点再做 moves the start to today() + 2 * DAY and changes the stored
        // alarm from 9:45 to 10:59.
        click(notify(later), "晚点再做");
        later = ScheduleEventDao.getById(later.id);
        assertEquals(today() + 2 * DAY, later.startTime);
        assertEquals(10, later.alermHour);
        assertEquals(59, later.alermMinute);

        ScheduleEvent toDelete = store("删掉它", today(), false, 0);
        NotifyActivity activity = notify(toDelete);
        click(activity, "删除");
        // Delete first waits for the snackbar: the event stays in the database and the activity
        // stays open until the snackbar is confirmed.
        assertFalse(activity.isFinishing());
        assertNotNull(ScheduleEventDao.getById(toDelete.id));
        confirmSnackbar(activity);
        assertNull(ScheduleEventDao.getById(toDelete.id));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lastDayOfTheWeekOrMonthMovesOnlyWhenConfirmed() {
        // Starts on the Sunday of next week and on the last day of this month, where 本周 and 本月
        // have no later day within the period to move to.
        Calendar sunday = Calendar.getInstance();
        sunday.setTimeInMillis(today() + 7 * DAY);
        sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        Calendar monthEnd = Calendar.getInstance();
        monthEnd.setTimeInMillis(today());
        monthEnd.set(Calendar.DAY_OF_MONTH, monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
        String[] buttons = {"本周", "本月"};
        long[] starts = {sunday.getTimeInMillis(), monthEnd.getTimeInMillis()};
        long[] moved = {today() + 3 * DAY, today() + 7 * DAY};
        for (int i = 0; i < 2; i++) {
            ScheduleEvent event = store("要" + buttons[i], starts[i], false, 0);
            NotifyActivity activity = notify(event);
            click(activity, buttons[i]);
            // Here the button only asks first: the start time is unchanged until the snackbar is
            // confirmed, and only then does it take the moved value and the activity finish.
            assertFalse(activity.isFinishing());
            assertEquals(starts[i], ScheduleEventDao.getById(event.id).startTime);
            confirmSnackbar(activity);
            assertEquals(moved[i], ScheduleEventDao.getById(event.id).startTime);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void habitButtonsRecordTodaySnoozeAndDelete() {
        Application app = RuntimeEnvironment.getApplication();
        ScheduleEvent habit = store("习惯提醒", DateUtil.getDayStartTime(2020, 2, 5), true, DateRepeatUtil.getWeeklyAlldayFlag(true));
        NotifyActivity activity = notify(habit);
        assertEquals(View.GONE, activity.findViewById(R.id.v_single_event).getVisibility());
        // DateUtil.getDayStartTime(2020, 2, 5) is shown as 2020.3.5, so the month argument counts
        // from 0. Habits hide the v_single_event buttons.
        assertNotNull(withText(activity.getWindow().getDecorView(), "开始于2020.3.5"));
        click(activity, "完成");
        assertEquals(1, RecordDao.getList(habit.id).size());
        assertEquals(EventState.COMPLETE, RecordDao.getList(habit.id).get(0).state);

        activity = notify(habit);
        click(activity, "晚点再做");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_delay_time).getVisibility());
        // The snooze time comes from the real clock, so the trigger is bounded by the time before
        // and after the click, each plus 900,000 ms.
        long before = System.currentTimeMillis();
        click(activity, "15分钟");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + 15 * 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 15 * 60000);
        assertTrue(activity.isFinishing());

        activity = notify(habit);
        click(activity, "删除");
        assertFalse(activity.isFinishing());
        confirmSnackbar(activity);
        assertNull(ScheduleEventDao.getById(habit.id));
        // Deleting a habit removes its records as well as the event.
        assertTrue(RecordDao.getList(habit.id).isEmpty());
    }
}
