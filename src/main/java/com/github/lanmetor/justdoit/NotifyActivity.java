/*
 * Shown for one ScheduleEvent, passed as a Serializable extra by newIntent. onCreate hides the
 * repeat or single-event section according to isRepeat. Every other public method takes a View and
 * acts as a click handler. Each one marks the event complete, writes today's record, moves
 * startTime, deletes the event, or schedules a one-off alarm, then closes the screen. finish is
 * overridden so that every exit uses the same drop animation.
 */
package com.github.lanmetor.justdoit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.github.lanmetor.justdoit.common.AppBaseActivity;
import com.github.lanmetor.justdoit.common.config.EventState;
import com.github.lanmetor.justdoit.model.dao.RecordDao;
import com.github.lanmetor.justdoit.model.dao.ScheduleEventDao;
import com.github.lanmetor.justdoit.model.pojo.EventRecord;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.DateUtil;
import com.ralnozo.template.base.injection.Id;
import com.ralnozo.template.base.injection.Layout;

import java.util.Calendar;

@Layout(R.layout.activity_notify)
public class NotifyActivity extends AppBaseActivity {
    @Id(R.id.tv_name)
    private TextView tvName;
    @Id(R.id.tv_sub)
    private TextView tvSub;
    @Id(R.id.v_delay_time)
    private View vDelayTime;
    @Id(R.id.v_single_event)
    private View vSingleEvent;
    @Id(R.id.v_repeat_event)
    private View vRepeatEvent;

    private ScheduleEvent scheduleEvent;

    public static final String INTENT_KEY_HABIT = "ScheduleEvent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the extra that newIntent sets; launching without it leaves scheduleEvent null,
        // which the next line dereferences.
        scheduleEvent = (ScheduleEvent) getIntent().getSerializableExtra(INTENT_KEY_HABIT);
        tvName.setText(scheduleEvent.name);

        Calendar calendar = Calendar.getInstance();
        if (scheduleEvent.isRepeat) {
            vSingleEvent.setVisibility(View.GONE);
            // Shows the habit's start date, shifting Calendar's zero-based month by one: 2 is shown
            // as "3".
            calendar.setTimeInMillis(scheduleEvent.startTime);
            tvSub.setText("开始于" + calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            vRepeatEvent.setVisibility(View.GONE);
        }

    }

    public static Intent newIntent(Context context, ScheduleEvent scheduleEvent) {
        Intent intent = new Intent(context, NotifyActivity.class);
        intent.putExtra(INTENT_KEY_HABIT, scheduleEvent);
        return intent;
    }

    /**
     * Marks a one-off event complete and saves the whole event.
     */
    public void onClickComplete(View v) {
        scheduleEvent.isComplete = true;
        ScheduleEventDao.replace(scheduleEvent);
        finish();
    }

    /**
     * Builds today's record with a zero-based month and the event id, the same shape
     * MonthViewFragment writes. That day's cell then shows COMPLETE once its month is loaded.
     */
    public void onClickCompleteRepeat(View v) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        EventRecord eventRecord = new EventRecord(year, month, day, scheduleEvent.id);
        eventRecord.state = EventState.COMPLETE;
        RecordDao.replace(eventRecord);
        finish();
    }

    public void onClickLaterOn(View v) {
        // The start moves to midnight two days ahead. The hour goes up
        // by one unless already 23. Minutes gain 30 but are clamped at 59 without carrying into
        // the hour, so 45 becomes 59.
        scheduleEvent.startTime = DateUtil.getTodayStartTime() + DateUtil.DAY_MILISECOND * 2;
        if (scheduleEvent.alermHour < 23) {
            scheduleEvent.alermHour++;
        }
        scheduleEvent.alermMinute += 30;
        if (scheduleEvent.alermMinute > 59) {
            scheduleEvent.alermMinute = 59;
        }
        ScheduleEventDao.replace(scheduleEvent);
        finish();
    }

    /**
     * Only reveals vDelayTime. Nothing is saved and the screen stays open.
     */
    public void onClickLaterOnRepeat(View v) {
        vDelayTime.setVisibility(View.VISIBLE);
    }

    /**
     * Deletion happens only if the Snackbar action is pressed. If the bar times out, the event is
     * kept and the screen stays open.
     */
    public void onClickDelete(View v) {
        Snackbar snackbar = Snackbar.make(v, "删除\"" + scheduleEvent.name + "\"的所有记录吗", Snackbar.LENGTH_LONG);
        snackbar.setAction("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleEventDao.delete(scheduleEvent);
                finish();
            }
        });
        snackbar.show();
    }

    public void onClickDeleteRepeat(View v) {
        Snackbar snackbar = Snackbar.make(v, "删除\"" + scheduleEvent.name + "\"的所有记录吗", Snackbar.LENGTH_LONG);
        snackbar.setAction("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleEventDao.delete(scheduleEvent);
                finish();
            }
        });
        snackbar.show();
    }

    /**
     * Moves the start to tomorrow's midnight, saves it, then reschedules the alarm from the saved
     * event.
     */
    public void onClickTomorrow(View v) {
        scheduleEvent.startTime = DateUtil.getTodayStartTime() + DateUtil.DAY_MILISECOND;
        ScheduleEventDao.replace(scheduleEvent);
        AlarmReceiver.setAlarm(this, scheduleEvent);
        finish();
    }

    public void onClickDayAfterTomorrow(View v) {
        scheduleEvent.startTime = DateUtil.getTodayStartTime() + DateUtil.DAY_MILISECOND * 2;
        ScheduleEventDao.replace(scheduleEvent);
        AlarmReceiver.setAlarm(this, scheduleEvent);
        finish();
    }

    /**
     * Long.MAX_VALUE parks the event with no date, and no alarm is set.
     */
    public void onClickOneDay(View v) {
        scheduleEvent.startTime = Long.MAX_VALUE;
        ScheduleEventDao.replace(scheduleEvent);
        finish();
    }

    /**
     * If startTime falls on the last day of its week, the move waits for confirmation and then
     * sets the start to today's midnight plus three days. Otherwise DateUtil picks a later time in
     * the same week. Both paths save and reschedule before closing.
     */
    public void onClickThisWeek(View v) {
        if (DateUtil.isTheLastDayOfWeek(scheduleEvent.startTime)) {
            Snackbar snackbar = Snackbar.make(v, "今天是本周最后一天，是否推迟到下个星期", Snackbar.LENGTH_LONG);
            snackbar.setAction("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scheduleEvent.startTime = DateUtil.getTodayStartTime() + DateUtil.DAY_MILISECOND * 3;
                    ScheduleEventDao.replace(scheduleEvent);
                    AlarmReceiver.setAlarm(NotifyActivity.this, scheduleEvent);
                    finish();
                }
            });
            snackbar.show();
        } else {
            scheduleEvent.startTime = DateUtil.getTimeLaterInThisWeek(scheduleEvent.startTime);
            ScheduleEventDao.replace(scheduleEvent);
            AlarmReceiver.setAlarm(this, scheduleEvent);
            finish();
        }
    }

    /**
     * Same flow as onClickThisWeek, using the month check and a seven-day jump on confirmation.
     */
    public void onClickThisMonth(View v) {
        if (DateUtil.isTheLastDayOfMonth(scheduleEvent.startTime)) {
            Snackbar snackbar = Snackbar.make(v, "今天是本月最后一天，是否推迟到下一个月", Snackbar.LENGTH_LONG);
            snackbar.setAction("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scheduleEvent.startTime = DateUtil.getTodayStartTime() + DateUtil.DAY_MILISECOND * 7;
                    ScheduleEventDao.replace(scheduleEvent);
                    AlarmReceiver.setAlarm(NotifyActivity.this, scheduleEvent);
                    finish();
                }
            });
            snackbar.show();
        } else {
            scheduleEvent.startTime = DateUtil.getTimeLaterInThisMonth(scheduleEvent.startTime);
            ScheduleEventDao.replace(scheduleEvent);
            AlarmReceiver.setAlarm(this, scheduleEvent);
            finish();
        }
    }

    /**
     * Schedules a single alarm at an absolute time: now plus 15 × 60 × 1000 = 900,000 ms. The
     * event itself is neither changed nor saved. The longer delays below work the same way, and
     * 180 minutes is 10,800,000 ms, well within int.
     */
    public void onClick15m(View v) {
        AlarmReceiver.startAlarm(this, scheduleEvent, System.currentTimeMillis() + 15 * 60 * 1000);
        finish();
    }

    public void onClick30m(View v) {
        AlarmReceiver.startAlarm(this, scheduleEvent, System.currentTimeMillis() + 30 * 60 * 1000);
        finish();
    }

    public void onClick1h(View v) {
        AlarmReceiver.startAlarm(this, scheduleEvent, System.currentTimeMillis() + 60 * 60 * 1000);
        finish();
    }

    public void onClick2h(View v) {
        AlarmReceiver.startAlarm(this, scheduleEvent, System.currentTimeMillis() + 120 * 60 * 1000);
        finish();
    }

    public void onClick3h(View v) {
        AlarmReceiver.startAlarm(this, scheduleEvent, System.currentTimeMillis() + 180 * 60 * 1000);
        finish();
    }

    /**
     * Every handler leaves through here, so the exit always plays drop_to_bottom with no enter
     * animation for the screen underneath.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.drop_to_bottom);
    }
}
