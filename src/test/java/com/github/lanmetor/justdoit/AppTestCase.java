package com.github.lanmetor.justdoit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lanmetor.justdoit.common.config.Colors;
import com.github.lanmetor.justdoit.model.dao.ScheduleEventDao;
import com.github.lanmetor.justdoit.model.pojo.EventRecord;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.DateUtil;
import com.github.lanmetor.justdoit.util.sql.DbUtil;
import com.github.lanmetor.justdoit.widget.WatchTimePicker;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

/**
 * DbUtil keeps one database for the whole process while each test gets a fresh App (which seeds
 * the two sample habits), so every test empties the tables when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final long DAY = DateUtil.DAY_MILISECOND;
    private static long nextId = 1000;

    @After
    public void clearTables() {
        waitForSnackbarToGo();
        DbUtil.clearTable(ScheduleEvent.class);
        DbUtil.clearTable(EventRecord.class);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static long today() {
        return DateUtil.getTodayStartTime();
    }

    /** Today's day of the week counted from Monday (1) to Sunday (7), as the editor counts. */
    protected static int todayFromMonday() {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    protected static ScheduleEvent store(String name, long startTime, boolean isRepeat, int repeatFlag) {
        ScheduleEvent event = new ScheduleEvent();
        event.id = nextId++;
        event.createTime = System.currentTimeMillis();
        event.name = name;
        event.startTime = startTime;
        event.isRepeat = isRepeat;
        event.repeatFlag = repeatFlag;
        event.color = Colors.BLUE;
        ScheduleEventDao.replace(event);
        return event;
    }

    protected static MainActivity startMain() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(MainActivity.class, launcher);
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle(600);
        return activity;
    }

    /** Starts the activity that the given one started last, which must be of the given class. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> activityClass) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return start(activityClass, intent);
    }

    /** The first shown view under root showing exactly this text, or null. */
    protected static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void click(Activity activity, String text) {
        withText(activity.getWindow().getDecorView(), text).performClick();
        idle(600);
    }

    /** The row of the list whose name starts with the given text, or null. */
    protected static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tvName = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            if (tvName != null && tvName.getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    protected static void clickInRow(RecyclerView list, String name, int buttonId) {
        row(list, name).findViewById(buttonId).performClick();
        idle(600);
    }

    protected static String snackbarText(Activity activity) {
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /**
     * Waits until a Snackbar on screen has timed out. The support library's SnackbarManager, one
     * for the whole process, queues a new Snackbar behind the one shown and holds it only weakly
     * meanwhile, so a garbage collection then would lose it.
     */
    protected static void waitForSnackbarToGo() {
        idle(3500);
    }

    protected static void confirmSnackbar(Activity activity) {
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle(600);
    }

    /** The page that the pager shows now. */
    protected static View currentPage(ViewPager pager) {
        // Robolectric draws no frames: a smooth scroll is carried to its end here as frames would.
        pager.computeScroll();
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The start of the day that the date picker shows as picked. */
    protected static long pickedDay(PickDateActivity picker) {
        String[] date = ((TextView) picker.findViewById(R.id.tv_day)).getText().toString().split("\\.");
        return DateUtil.getDayStartTime(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
    }

    /**
     * In the PickTimeActivity that from started, touches the hour ring and then the minute ring at
     * the given clockwise angles from twelve, picks AM or PM and confirms.
     */
    protected static void pickTime(Activity from, boolean pm, float hourAngle, float minuteAngle) {
        PickTimeActivity picker = startNext(from, PickTimeActivity.class);
        // The hands and the labels first sweep to the current time; a touch before they end is
        // overwritten.
        idle(1000);
        WatchTimePicker watch = (WatchTimePicker) picker.findViewById(R.id.time_watch);
        touchFace(watch, 0.4f, hourAngle);
        // By way of half past, so that the minute hand never crosses twelve, which turns the hour.
        touchFace(watch, 0.85f, Math.PI);
        touchFace(watch, 0.85f, minuteAngle);
        picker.findViewById(pm ? R.id.tv_pm : R.id.tv_am).performClick();
        click(picker, "确定");
    }

    /** Touches the clock face at the given part of its radius and clockwise angle from twelve. */
    private static void touchFace(WatchTimePicker watch, float ring, double angle) {
        // The centre in whole pixels, as the picker takes it, so that twelve and half past lie on
        // its column.
        float cx = watch.getWidth() / 2;
        float cy = watch.getHeight() / 2;
        float radius = Math.min(cx, cy) - 1;
        touch(watch, cx + ring * radius * (float) Math.sin(angle), cy - ring * radius * (float) Math.cos(angle));
    }

    protected static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
