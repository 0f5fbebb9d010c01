/*
 * Lets the user create a new schedule event or edit one passed in the launch intent, then saves it
 * and returns it to the caller. onCreate loads or builds the event and wires the switches, the day
 * pickers and the name field; freshUi then copies the event into the views. The selected state of
 * the day-picker children holds the repeat days until onClickDone folds them back into repeatFlag.
 * Alarm time, color and start date go into the event as soon as their pick activities call back.
 * The screen opens with a circle expanding from the x/y extras, and finish waits for the matching
 * collapse before it really finishes.
 */
package com.github.lanmetor.justdoit;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.github.lanmetor.justdoit.common.AppBaseActivity;
import com.github.lanmetor.justdoit.common.config.AnimationConfig;
import com.github.lanmetor.justdoit.common.config.Colors;
import com.github.lanmetor.justdoit.common.config.IntentKey;
import com.github.lanmetor.justdoit.model.dao.ScheduleEventDao;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.DateRepeatUtil;
import com.github.lanmetor.justdoit.util.DateUtil;
import com.github.lanmetor.justdoit.widget.CircleAnimationFrame;
import com.github.lanmetor.justdoit.widget.WatchTimePicker;
import com.ralnozo.template.base.injection.Id;
import com.ralnozo.template.base.injection.Layout;
import com.ralnozo.template.base.util.NullUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

@Layout(R.layout.activity_create_or_modify)
public class CreateOrModifyActivity extends AppBaseActivity {
    /**
     * Extra keys that newIntent fills. onCreate reads the event, position and color, and finish
     * reads the position again for the collapse.
     */
    public static final String INTENT_KEY_HABBIT = "HABBIT";
    public static final String INTENT_KEY_COLOR = "color";
    public static final String INTENT_KEY_X_LOC = "x";
    public static final String INTENT_KEY_Y_LOC = "y";

    /**
     * A null scheduleEvent makes initScheduleEvent build a new event. The window coordinates are
     * the centre of both the opening expand and the closing collapse, and color tints the expand.
     */
    public static Intent newIntent(Context context, ScheduleEvent scheduleEvent, int xLocationInWindow, int yLocationInWindow, int color) {
        Intent it = new Intent(context, CreateOrModifyActivity.class);
        it.putExtra(INTENT_KEY_X_LOC, xLocationInWindow);
        it.putExtra(INTENT_KEY_Y_LOC, yLocationInWindow);
        it.putExtra(INTENT_KEY_COLOR, color);
        it.putExtra(INTENT_KEY_HABBIT,scheduleEvent);
        return it;
    }

    @Id(R.id.coordinatorLayout)
    private CoordinatorLayout vTopLayout;

    @Id(R.id.circle_animation_frame)
    private CircleAnimationFrame circleAnimationFrame;

    /**
     * The selected state of the two tabs records which repeat mode is active. updateRepeatTextView
     * and onClickDone read it instead of the flag.
     */
    @Id(R.id.tab_everymonth)
    private View vTabEveryMonth;
    @Id(R.id.tab_everyweek)
    private View vTabEveryWeek;
    /**
     * Child i of the month picker (0..30) stands for day i+1, and child i of the week picker
     * (0..6) for weekday i+1.
     */
    @Id(R.id.month_day_pick_view)
    private ViewGroup vMonthDayPickView;
    @Id(R.id.week_day_pick_view)
    private ViewGroup vWeekDayPickView;
    @Id(R.id.repeat_layout)
    private View vRepeatLayout;
    @Id(R.id.et_name)
    private AutoCompleteTextView etName;
    @Id(R.id.switch_repeat)
    private Switch repeatSwitch;
    @Id(R.id.switch_alarm)
    private Switch alarmSwitch;

    @Id(R.id.tv_date)
    private TextView tvDate;
    @Id(R.id.tv_repeat)
    private TextView tvRepeat;
    @Id(R.id.tv_alarm_time)
    private TextView tvAlarmTime;

    @Id(R.id.toolbar)
    private Toolbar toolBar;

    /**
     * Set by initScheduleEvent before any listener or freshUi runs. Every handler mutates this one
     * object, and onClickDone saves it.
     */
    private ScheduleEvent scheduleEvent;
    /**
     * Makes finish start the collapse only once; further back or up presses during the animation
     * do nothing.
     */
    private boolean isFinishing;


    /**
     * Counts the children whose selected flag is set. For example, three of seven week children
     * selected gives 3. The day listeners use it to keep one day selected, and
     * updateRepeatTextView uses it for its label.
     */
    private int getSelectedChildNum(ViewGroup viewGroup) {
        int sum = 0;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i).isSelected()) {
                sum++;
            }
        }
        return sum;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the listeners and freshUi, since all of them dereference scheduleEvent.
        initScheduleEvent();

        setSupportActionBar(toolBar);
        ArrayAdapter<String> adapter=new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line,
                getResources().getStringArray(R.array.HintList));
        etName.setAdapter(adapter);
        // Fires on every change of check state, including the programmatic setChecked calls in
        // freshUi and onClickSetAlarm, so each change re-registers the alarm through
        // AlarmReceiver.setAlarm.
        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                scheduleEvent.alarm = isChecked;
                AlarmReceiver.setAlarm(getApplicationContext(),scheduleEvent);
                updateAlarmTextView();
            }
        });
        // Only changes visibility and the label. repeatFlag is rebuilt from the pickers in
        // onClickDone, not here.
        repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               scheduleEvent.isRepeat =  isChecked;
                vRepeatLayout.setVisibility(isChecked?View.VISIBLE:View.GONE);
                updateRepeatTextView();
            }
        });
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Each tap toggles one day. If that leaves no month day selected, the tap is undone and a
        // snackbar asks for at least one day. For example, with only day 5 selected, tapping it
        // ends with day 5 still selected.
        for (int i = 0; i < 31; i++) {
            vMonthDayPickView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                    int selectedChildNum = getSelectedChildNum(vMonthDayPickView);
                    if(selectedChildNum ==0 ){
                        v.setSelected(true);
                        Snackbar.make(vMonthDayPickView,"至少选中一天",Snackbar.LENGTH_SHORT).show();
                    }
                    updateRepeatTextView();
                }
            });
        }
        // Same at-least-one-day rule as the month picker, applied to the seven weekday children.
        for (int i = 0; i < 7; i++) {
            vWeekDayPickView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                    int selectedChildNum = getSelectedChildNum(vWeekDayPickView);
                    if (selectedChildNum == 0) {
                        v.setSelected(true);
                        Snackbar.make(vWeekDayPickView, "至少选中一天", Snackbar.LENGTH_SHORT).show();
                    }
                    updateRepeatTextView();
                }
            });
        }
        // Runs before the TextWatcher is added, so setting the saved name does not trigger the
        // keyword auto-repeat below.
        freshUi();
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Acts only while repeat is off. A name containing the every-day or every-week
            // keywords turns repeat on and selects the weekly tab; the every-month keyword selects
            // the monthly tab. performClick goes through the tab's click handling, as a tap would.
            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                if(string.contains("每天")||string.contains("每周")){
                    if(!repeatSwitch.isChecked()){
                        repeatSwitch.setChecked(true);
                        if(!vTabEveryWeek.isSelected()){
                            vTabEveryWeek.performClick();
                        }
                    }
                }else if(string.contains("每月")){
                    if(!repeatSwitch.isChecked()){
                        repeatSwitch.setChecked(true);
                        if(!vTabEveryMonth.isSelected()){
                            vTabEveryMonth.performClick();
                        }
                    }
                }
            }
        });

        // Missing extras default to 0, so the circle then starts at the window's top-left corner
        // with color 0.
        circleAnimationFrame.expand(true, getIntent().getIntExtra(INTENT_KEY_X_LOC, 0), getIntent().getIntExtra(INTENT_KEY_Y_LOC, 0), AnimationConfig.MEDIUM, getIntent().getIntExtra(INTENT_KEY_COLOR, 0));

    }



    /**
     * A new event gets a random color from Colors.ARRAY and an id equal to its creation time in
     * milliseconds. Its alarm is off with the time preset to 08:30, and it repeats weekly on all
     * days. Created at 21:15, it starts at the beginning of tomorrow; created at 19:59, it starts
     * at the beginning of today.
     */
    private void initScheduleEvent() {
        scheduleEvent = (ScheduleEvent) getIntent().getSerializableExtra(INTENT_KEY_HABBIT);
        if (scheduleEvent == null) {
            scheduleEvent = new ScheduleEvent();
            scheduleEvent.color = Colors.ARRAY[new Random().nextInt(Colors.ARRAY.length)];
            scheduleEvent.createTime = System.currentTimeMillis();
            scheduleEvent.id = scheduleEvent.createTime;

            // From 20:00 on, a new event starts tomorrow.
            if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 20) {
                scheduleEvent.startTime = DateUtil.getTodayStartTime() + DateUtil.DAY_MILISECOND;
            } else {
                scheduleEvent.startTime = DateUtil.getDayStartTime(scheduleEvent.createTime);
            }
            scheduleEvent.alarm = false;
            scheduleEvent.alermHour = 8;
            scheduleEvent.alermMinute = 30;
            scheduleEvent.isRepeat = true;
            scheduleEvent.repeatFlag = DateRepeatUtil.getWeeklyAlldayFlag(true);
        }
    }

    /**
     * Copies the event into the views in one direction only. Day i+1 in repeatFlag sets the
     * selected state of child i in the picker of the active mode, and the monthly branch also
     * swaps which picker is visible.
     */
    private void freshUi() {

        vTopLayout.setBackgroundColor(scheduleEvent.color);
        if (scheduleEvent.isRepeat) {
            repeatSwitch.setChecked(true);

        }
        if (scheduleEvent.alarm) {
            alarmSwitch.setChecked(true);
        }

        if (DateRepeatUtil.isWeeklyRepeat(scheduleEvent.repeatFlag)) {
            vTabEveryWeek.setSelected(true);
            vTabEveryMonth.setSelected(false);
            for (int i = 0; i < 7; i++) {
                vWeekDayPickView.getChildAt(i).setSelected(DateRepeatUtil.isDayOfWeekMatch(i + 1, scheduleEvent.repeatFlag));
            }
        } else {
            vTabEveryMonth.setSelected(true);
            vTabEveryWeek.setSelected(false);
            vWeekDayPickView.setVisibility(View.GONE);
            vMonthDayPickView.setVisibility(View.VISIBLE);
            for (int i = 0; i < 31; i++) {
                vMonthDayPickView.getChildAt(i).setSelected(DateRepeatUtil.isDayOfMonthMatch(i + 1, scheduleEvent.repeatFlag));
            }
        }

        etName.setText(scheduleEvent.name);

        updateRepeatTextView();

        updateAlarmTextView();

        updateDateTextView();

    }

    /**
     * Reads the views rather than repeatFlag, so the label shows picks that have not been saved
     * yet. Seven weekdays selected shows the every-day text; three shows the weekly text with 3;
     * the monthly text shows the number of month days selected.
     */
    private void updateRepeatTextView() {
        if (scheduleEvent.isRepeat) {
            if (vTabEveryWeek.isSelected()) {
                int selectedChildNum = getSelectedChildNum(vWeekDayPickView);
                if (selectedChildNum == 7) {
                    tvRepeat.setText("重复方式 每一天");
                } else {
                    tvRepeat.setText("重复方式 每周" + selectedChildNum + "天");
                }
            } else {
                tvRepeat.setText("重复方式 每月" + getSelectedChildNum(vMonthDayPickView) + "天");
            }
        } else {
            tvRepeat.setText("重复任务");
        }
    }

    /**
     * The chosen color is stored at once. The background animates from the old color to the new
     * one over AnimationConfig.LONG.
     */
    public void onClickTheme(View v) {
        startActivity(PickColorActivity.newIntent(this, new PickColorActivity.OnColorSelectListener() {
            @Override
            public void onSelect(int color) {
                // Captured before scheduleEvent.color is overwritten, so the animation has both
                // endpoints.
                final int colorStart = scheduleEvent.color;
                final int endColor = color;
                scheduleEvent.color = color;
                ValueAnimator valueAnimator = ValueAnimator
                        .ofFloat(0, 1f)
                        .setDuration(AnimationConfig.LONG);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    ArgbEvaluator argbEvaluator = new ArgbEvaluator();

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float process = (float) animation.getAnimatedValue();
                        // ArgbEvaluator interpolates each ARGB channel separately, given the
                        // fraction from 0 to 1.
                        int color = (int) argbEvaluator.evaluate(process, colorStart, endColor);
                        vTopLayout.setBackgroundColor(color);
                    }
                });

                valueAnimator.start();
            }
        }));
    }

    /**
     * An empty name shows a snackbar, then shakes and focuses the field. Otherwise the event is
     * saved and returned as the result.
     */
    public void onClickDone(View v) {
        final String name = etName.getText().toString();
        if (NullUtil.ept(name)) {
            Snackbar.make(etName, "你想坚持做什么呢", Snackbar.LENGTH_SHORT).show();
            etName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    etName.startAnimation(AnimationUtils.loadAnimation(CreateOrModifyActivity.this, R.anim.shake));
                    etName.requestFocus();
                }
            },-1);

        } else {
            // Only the active tab's picker is written into repeatFlag, one day at a time, with i+1
            // as the day number. With repeat off, repeatFlag keeps its earlier value.
            if (scheduleEvent.isRepeat) {
                if (vTabEveryWeek.isSelected()) {
                    for (int i = 0; i < 7; i++) {
                        scheduleEvent.repeatFlag = DateRepeatUtil.getWeeklyRepeatFlag(scheduleEvent.repeatFlag, i + 1, vWeekDayPickView.getChildAt(i).isSelected());
                    }
                } else {
                    for (int i = 0; i < 31; i++) {
                        scheduleEvent.repeatFlag = DateRepeatUtil.getMonthlyRepeatFlag(scheduleEvent.repeatFlag, i + 1, vMonthDayPickView.getChildAt(i).isSelected());
                    }
                }
            }
            scheduleEvent.name = name;
            // Saves the event, new or edited, then returns it to the caller under
            // IntentKey.GET_HABBIT with RESULT_OK.
            ScheduleEventDao.replace(scheduleEvent);

            Intent data =new Intent();
            data.putExtra(IntentKey.GET_HABBIT,scheduleEvent);
            setResult(RESULT_OK,data);
            finish();
        }
    }

    /**
     * Switching tabs only swaps tab selection and picker visibility. The hidden picker keeps its
     * selections, but onClickDone ignores them.
     */
    public void onClickEveryWeek(View v) {
        if (v.isSelected()) {
            vWeekDayPickView.setSelected(!vWeekDayPickView.isSelected());
        } else {
            vTabEveryMonth.setSelected(false);
            vTabEveryWeek.setSelected(true);
            vMonthDayPickView.setVisibility(View.GONE);
            vWeekDayPickView.setVisibility(View.VISIBLE);
        }
        updateRepeatTextView();
    }

    /**
     * Mirror of onClickEveryWeek for the monthly tab.
     */
    public void onClickEveryMonth(View v) {
        if (v.isSelected()) {
            vMonthDayPickView.setSelected(!vMonthDayPickView.isSelected());
        } else {
            vTabEveryMonth.setSelected(true);
            vTabEveryWeek.setSelected(false);
            vWeekDayPickView.setVisibility(View.GONE);
            vMonthDayPickView.setVisibility(View.VISIBLE);
        }
        updateRepeatTextView();
    }

    /**
     * Routes a tap on the row through the switch, so its listener does the real work.
     */
    public void onClickRepeat(View v) {
        repeatSwitch.setChecked(!repeatSwitch.isChecked());
    }

    /**
     * The picked time always turns the alarm on. If the switch is already checked, setChecked
     * would not fire its listener, so the label is refreshed directly. Otherwise the listener
     * re-registers the alarm and updates the label.
     */
    public void onClickSetAlarm(View v) {
        startActivity(PickTimeActivity.newIntent(this, new WatchTimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(int hour, int minute) {
                scheduleEvent.alarm = true;
                scheduleEvent.alermHour = hour;
                scheduleEvent.alermMinute = minute;
                AlarmReceiver.setAlarm(getApplicationContext(), scheduleEvent);
                if(!alarmSwitch.isChecked()) {
                    alarmSwitch.setChecked(true);
                }else{
                    updateAlarmTextView();
                }
            }
        }));
        // Turns off the window transition for the picker.
        overridePendingTransition(0, 0);
    }

    /**
     * The chosen day is stored as that day's start time. The label updates at once, but the event
     * is saved only in onClickDone.
     */
    public void onClickPickDate(View v) {
        startActivity(PickDateActivity.newIntent(this, new PickDateActivity.OnDateSelectListener() {
            @Override
            public void onDateSelect(int year, int month, int day) {
                scheduleEvent.startTime = DateUtil.getDayStartTime(year, month, day);
                updateDateTextView();
            }
        }));
        overridePendingTransition(0, 0);
    }

    /**
     * Uses relative words for today, tomorrow and the day after tomorrow, and otherwise the date
     * as yyyy-MM-dd.
     */
    private void updateDateTextView() {
        if (DateUtil.isToday(scheduleEvent.startTime)) {
            tvDate.setText("开始时间 今天");
        } else if (DateUtil.isTomorrow(scheduleEvent.startTime)) {
            tvDate.setText("开始时间 明天");
        } else if (DateUtil.isTheDayAfterTomorrow(scheduleEvent.startTime)) {
            tvDate.setText("开始时间 后天");
        } else {
            tvDate.setText(new SimpleDateFormat("开始时间 yyyy-MM-dd").format(new Date(scheduleEvent.startTime)));
        }
    }


    /**
     * The navigation button and onClickDone both end here. The collapse shrinks toward the same
     * point the opening expand started from, and only its completion calls the real finish.
     */
    @Override
    public void finish() {
        if (!isFinishing) {
            isFinishing = true;
            circleAnimationFrame.collapse(true, getIntent().getIntExtra(INTENT_KEY_X_LOC, 0), getIntent().getIntExtra(INTENT_KEY_Y_LOC, 0), AnimationConfig.MEDIUM, false, new CircleAnimationFrame.CompleteListener() {
                @Override
                public void onComplete() {
                    CreateOrModifyActivity.super.finish();
                    overridePendingTransition(0, 0);
                }
            });
        }
    }

    /**
     * Pads the hour and minute to two digits, so an alarm at 8:05 shows as 08:05.
     */
    private void updateAlarmTextView() {
        if (scheduleEvent.alarm) {
            String hourStr;
            if (scheduleEvent.alermHour < 10) {
                hourStr = "0" + scheduleEvent.alermHour;
            } else {
                hourStr = "" + scheduleEvent.alermHour;
            }
            String minuteStr;
            if (scheduleEvent.alermMinute < 10) {
                minuteStr = "0" + scheduleEvent.alermMinute;
            } else {
                minuteStr = "" + scheduleEvent.alermMinute;
            }
            tvAlarmTime.setText("提醒时间 " + hourStr + ":" + minuteStr);
        } else {
            tvAlarmTime.setText("提醒设置");
        }
    }
}
