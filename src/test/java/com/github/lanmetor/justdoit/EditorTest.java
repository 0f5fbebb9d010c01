/*
 * Drives the event editor end to end under Robolectric. The main screen's 添加 button and a row's
 * btn_edit both open CreateOrModifyActivity, whose result intent is then handed back to
 * MainActivity so that its list and habit tabs update. The editor in turn starts PickDateActivity
 * and PickColorActivity and schedules the reminder through AlarmManager. The tests check what
 * ScheduleEventDao holds once 完成 is pressed. Each test builds on its own earlier steps: the stored
 * rows, the alarm shadow and the started activities are read back later in the same test.
 */
package com.github.lanmetor.justdoit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.github.lanmetor.justdoit.common.config.Colors;
import com.github.lanmetor.justdoit.common.config.IntentKey;
import com.github.lanmetor.justdoit.model.dao.ScheduleEventDao;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.DateRepeatUtil;
import com.github.lanmetor.justdoit.util.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EditorTest extends AppTestCase {

    /**
     * Reads the current text of a TextView by id, so assertions compare whole labels such as the
     * "提醒时间 " prefix and its value.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void addButtonCreatesTheEventAndShowsIt() {
        MainActivity main = startMain();
        // Counts the repeat events before anything is added, so the saved event can later be found
        // at that index and the tab count checked against it plus one.
        int events = ScheduleEventDao.getRepeatEvent().size();
        click(main, "添加");
        // The start request is peeked before startNext opens the editor, so the editor's result
        // can later be delivered to MainActivity against that same intent.
        Intent request = shadowOf(main).peekNextStartedActivity();
        CreateOrModifyActivity editor = startNext(main, CreateOrModifyActivity.class);

        // With an empty name, 完成 only shows the snackbar and keeps the editor open; the snackbar
        // has to be gone before the next one can be read.
        click(editor, "完成");
        assertEquals("你想坚持做什么呢", snackbarText(editor));
        assertFalse(editor.isFinishing());
        waitForSnackbarToGo();

        // Repeat off, then the 每月 keyword turns it on with the monthly tab.
        editor.findViewById(R.id.switch_repeat).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.repeat_layout).getVisibility());
        ((TextView) editor.findViewById(R.id.et_name)).setText("每月读书");
        assertTrue(((Switch) editor.findViewById(R.id.switch_repeat)).isChecked());
        assertTrue(editor.findViewById(R.id.tab_everymonth).isSelected());

        // Weekly on Friday alone: the last day left can't be unselected.
        click(editor, "每周");
        ViewGroup week = (ViewGroup) editor.findViewById(R.id.week_day_pick_view);
        // Clicking the six other children leaves only child 4 selected, counting Monday as child
        // 0, so child 4 is Friday. The "每周1天" label below confirms that one day is left.
        for (int i = 0; i < 7; i++) {
            if (i != 4) {
                week.getChildAt(i).performClick();
            }
        }
        // Clicking the last selected day must not clear it: it stays selected and the "至少选中一天"
        // snackbar appears instead.
        week.getChildAt(4).performClick();
        idle(600);
        assertTrue(week.getChildAt(4).isSelected());
        assertEquals("至少选中一天", snackbarText(editor));
        assertEquals("重复方式 每周1天", text(editor, R.id.tv_repeat));

        editor.findViewById(R.id.tv_date).performClick();
        PickDateActivity datePicker = startNext(editor, PickDateActivity.class);
        // Moves the picker a year ahead, so the start date differs from today. pickedDay gives the
        // millis that the editor's "开始时间" label must format.
        click(datePicker, "下一年");
        long start = pickedDay(datePicker);
        click(datePicker, "确定");
        assertEquals(new SimpleDateFormat("开始时间 yyyy-MM-dd").format(new Date(start)), text(editor, R.id.tv_date));

        // The second pick, with the reminder already on, moves the alarm to the new time.
        editor.findViewById(R.id.tv_alarm_time).performClick();
        pickTime(editor, true, (float) (Math.PI / 2), (float) (Math.PI / 2));
        editor.findViewById(R.id.tv_alarm_time).performClick();
        pickTime(editor, false, (float) (Math.PI / 2), (float) (Math.PI / 2));
        // The trigger time is the picked day plus 3 h 15 min, that is start + 10,800,000 + 900,000
        // = start + 11,700,000 ms, matching the "03:15" label.
        assertEquals("提醒时间 03:15", text(editor, R.id.tv_alarm_time));
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(start + 3 * 3600000 + 15 * 60000, shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime);

        click(editor, "颜色");
        PickColorActivity colorPicker = startNext(editor, PickColorActivity.class);
        ((RecyclerView) colorPicker.findViewById(R.id.recyclerView)).getChildAt(5).performClick();
        idle(600);

        click(editor, "完成");
        assertTrue(editor.isFinishing());
        // The new event is expected at index events of getRepeatEvent, right after the ones
        // counted before the add.
        ScheduleEvent saved = ScheduleEventDao.getRepeatEvent().get(events);
        assertEquals("每月读书", saved.name);
        assertEquals(start, saved.startTime);
        assertEquals(Colors.ARRAY[5], saved.color);
        // The name contains 每月, yet the later 每周 choice wins: the stored flag matches this week's
        // Friday and not the Saturday after it.
        Calendar friday = Calendar.getInstance();
        friday.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        assertTrue(DateRepeatUtil.matchTheDay(saved.repeatFlag, friday.getTime()));
        friday.add(Calendar.DAY_OF_MONTH, 1);
        assertFalse(DateRepeatUtil.matchTheDay(saved.repeatFlag, friday.getTime()));

        // Delivering the editor's result intent to MainActivity is what makes the new row and its
        // extra tab appear.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle(600);
        assertEquals("每月读书", ((TextView) row((RecyclerView) main.findViewById(R.id.recyclerView), "每月读书")
                .findViewById(R.id.tv_name)).getText().toString());
        assertEquals(events + 1, ((TabLayout) main.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void editButtonShowsTheStoredEventAndSavesOverIt() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Gives a second day of the month from 1 to 28 that differs from today and exists in every
        // month. For example, 5 gives 6 and 28 gives 1, while 31 gives 4.
        int otherDay = today % 28 + 1;
        ScheduleEvent weekly = store("每周的", today() - 9 * DAY, true, DateRepeatUtil.getWeeklyRepeatFlag(0, todayFromMonday(), true));
        weekly.alarm = true;
        weekly.alermHour = 7;
        weekly.alermMinute = 5;
        ScheduleEventDao.replace(weekly);
        // The inner call sets today's bit and the outer call adds otherDay's bit, so the monthly
        // flag holds exactly two days.
        ScheduleEvent monthly = store("每月的", today() - 9 * DAY, true,
                DateRepeatUtil.getMonthlyRepeatFlag(DateRepeatUtil.getMonthlyRepeatFlag(0, today, true), otherDay, true));
        MainActivity main = startMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);

        clickInRow(list, "每周的", R.id.btn_edit);
        CreateOrModifyActivity editor = startNext(main, CreateOrModifyActivity.class);
        assertEquals("每周的", text(editor, R.id.et_name));
        ViewGroup week = (ViewGroup) editor.findViewById(R.id.week_day_pick_view);
        // Only the stored weekday's child may be selected. todayFromMonday() counts Monday as 1,
        // so it is shifted down by one to match the child index.
        for (int i = 0; i < 7; i++) {
            assertEquals(i == todayFromMonday() - 1, week.getChildAt(i).isSelected());
        }
        assertEquals("提醒时间 07:05", text(editor, R.id.tv_alarm_time));
        assertEquals(new SimpleDateFormat("开始时间 yyyy-MM-dd").format(new Date(today() - 9 * DAY)), text(editor, R.id.tv_date));
        ((TextView) editor.findViewById(R.id.et_name)).setText("改过的");
        click(editor, "完成");
        assertEquals("改过的", ScheduleEventDao.getById(weekly.id).name);
        // The count stays at 4, the two sample habits plus the two stored here, which shows that
        // 完成 overwrote the edited event instead of adding one.
        assertEquals(4, ScheduleEventDao.getRepeatEvent().size());

        clickInRow(list, "每月的", R.id.btn_edit);
        editor = startNext(main, CreateOrModifyActivity.class);
        ViewGroup month = (ViewGroup) editor.findViewById(R.id.month_day_pick_view);
        assertEquals(View.VISIBLE, month.getVisibility());
        for (int i = 0; i < 31; i++) {
            assertEquals(i == today - 1 || i == otherDay - 1, month.getChildAt(i).isSelected());
        }
        assertEquals("重复方式 每月2天", text(editor, R.id.tv_repeat));
    }

    @Test
    public void aNewEventReachesTheListOfARecreatedMainScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(600);
        // Recreating the activity swaps in a new MainActivity instance; the result below must
        // reach that new instance's list.
        MainActivity main = controller.recreate().get();
        idle(600);
        click(main, "添加");
        // The event is stored directly and sent as the GET_HABBIT extra of the result, standing in
        // for what the editor would return.
        ScheduleEvent event = store("转屏后添加", today(), false, 0);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(IntentKey.GET_HABBIT, event));
        idle(600);
        assertTrue(row((RecyclerView) main.findViewById(R.id.recyclerView), "转屏后添加").isShown());
    }
}
