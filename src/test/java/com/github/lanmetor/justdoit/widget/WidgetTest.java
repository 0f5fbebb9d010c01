/*
 * Checks the app's custom views. Each is built on a plain Robolectric Activity and laid out by
 * host, then driven by idle time, touches or a draw call. The tests cover PlayViewPager's timed
 * paging and end callback, YearView's week-aligned day grid, WatchTimePicker's hand dragging and
 * numerals, MonthView's layout after a month change, ScrollPage's paging, and SatelliteView's fan
 * of children around an anchor view.
 */
package com.github.lanmetor.justdoit.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.lanmetor.justdoit.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WidgetTest extends AppTestCase {

    /**
     * Sets the view as the whole content at 300 by 300, then runs 100 ms of idle so measuring and
     * layout can take place before children are checked.
     */
    private static Activity host(View view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
        idle(100);
        return activity;
    }

    @Test
    public void playViewPagerTurnsToTheLastPageAndReportsTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayViewPager pager = new PlayViewPager(activity);
        // Three blank pages. The adapter adds and removes each page's view in the container
        // itself.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        host(pager);
        // A one-slot array lets the anonymous listener count calls.
        final int[] ends = {0};
        pager.play(new PlayViewPager.OnEndListener() {
            @Override
            public void onEnd() {
                ends[0]++;
            }
        });
        // After 3000 ms one page has turned. 3500 ms more reaches page 2, the last, with no end
        // reported yet. Another 3500 ms stays on page 2 and reports the end exactly once.
        idle(3000);
        assertEquals(1, pager.getCurrentItem());
        idle(3500);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0, ends[0]);
        idle(3500);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(1, ends[0]);
    }

    @Test
    public void yearViewBindsConsecutiveDaysInWeekRows() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YearView yearView = new YearView(activity);
        final Calendar calendar = Calendar.getInstance();
        // Each cell is tagged with its date in millis, so the test can read which day every
        // laid-out cell shows.
        yearView.setItemAdapter(new YearView.ItemAdapter() {
            @Override
            public void bindView(View itemView, int year, int month, int day) {
                calendar.clear();
                calendar.set(year, month, day);
                itemView.setTag(calendar.getTimeInMillis());
            }

            @Override
            public View getView() {
                TextView cell = new TextView(activity);
                cell.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
                return cell;
            }
        });
        host(yearView);

        // The item count is a multiple of 7, so every row is a full week.
        assertEquals(0, yearView.getAdapter().getItemCount() % 7);
        // More than two rows are laid out, enough to check the week steps.
        assertTrue(yearView.getChildCount() > 14);
        long first = (Long) yearView.getChildAt(0).getTag();
        calendar.setTimeInMillis(first);
        int firstWeekday = calendar.get(Calendar.DAY_OF_WEEK);
        // Rows run Monday to Sunday, as the app's weeks do.
        assertEquals(Calendar.MONDAY, firstWeekday);
        // Child i must be the first date plus i days, and every seventh child falls on the first
        // child's weekday again.
        for (int i = 1; i < yearView.getChildCount(); i++) {
            calendar.setTimeInMillis(first);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            assertEquals(calendar.getTimeInMillis(), (long) (Long) yearView.getChildAt(i).getTag());
            if (i % 7 == 0) {
                assertEquals(firstWeekday, calendar.get(Calendar.DAY_OF_WEEK));
            }
        }
        // The grid starts within the week before 1 January 1970.
        calendar.clear();
        calendar.set(1970, Calendar.JANUARY, 1);
        assertTrue(first <= calendar.getTimeInMillis() && first > calendar.getTimeInMillis() - 8 * DAY);
        // ... and its last row holds 31 December 2050.
        yearView.scrollToPosition(yearView.getAdapter().getItemCount() - 1);
        idle(100);
        long last = (Long) yearView.getChildAt(yearView.getChildCount() - 1).getTag();
        calendar.set(2050, Calendar.DECEMBER, 31);
        assertTrue(last >= calendar.getTimeInMillis());
    }

    @Test
    public void watchDragSetsTheTimeAndCrossingTwelveTurnsTheHour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WatchTimePicker watch = new WatchTimePicker(activity);
        final int[] time = {-1, -1};
        watch.setOnTimeSelectListener(new WatchTimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(int hour, int minute) {
                time[0] = hour;
                time[1] = minute;
            }
        });
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(watch, new FrameLayout.LayoutParams(201, 201));
        host(frame);
        // Centre (100, 100), radius 99; the inner 60% moves the hour hand.
        touch(watch, 140, 100);
        assertEquals(3, time[0]);
        // The numeral drawn furthest right, at three o'clock, is that hour.
        final String[] right = {null};
        final float[] rightX = {0};
        // The Canvas records only this drawText overload, keeping the text drawn at the largest x.
        watch.draw(new Canvas(Bitmap.createBitmap(201, 201, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                if (x > rightX[0]) {
                    right[0] = text;
                    rightX[0] = x;
                }
            }
        });
        assertEquals("Ⅲ", right[0]);
        long now = SystemClock.uptimeMillis();
        // The corner (200, 200) is about 141 px from the centre, outside radius 99, so the picker
        // does not take this touch.
        assertFalse(watch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0)));

        // At r = 85, outside the hour zone, drags move the minute hand. 327° and 33° lie 33°
        // either side of twelve.
        float r = 85;
        // At 6° a minute, 327° is 54.5 and 33° is 5.5, read as minutes 54 and 5. The hour starts
        // at 3 from the first tap.
        double[] angles = {Math.toRadians(327), Math.toRadians(33), Math.toRadians(327)};
        // From minute 0 to 54 crosses twelve backwards, then forwards and back again.
        int[][] expected = {{2, 54}, {3, 5}, {2, 54}};
        // x = 100 + r·sin and y = 100 − r·cos measure the angle clockwise from twelve, because
        // screen y grows downward.
        watch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                100 + r * (float) Math.sin(angles[0]), 100 - r * (float) Math.cos(angles[0]), 0));
        for (int i = 0; i < angles.length; i++) {
            watch.dispatchTouchEvent(MotionEvent.obtain(now, now + i, MotionEvent.ACTION_MOVE,
                    100 + r * (float) Math.sin(angles[i]), 100 - r * (float) Math.cos(angles[i]), 0));
            assertEquals(expected[i][0], time[0]);
            assertEquals(expected[i][1], time[1]);
        }
        // Straight below and straight above the centre: half past, then twelve.
        touch(watch, 100, 100 + 84.15f);
        assertEquals(30, time[1]);
        touch(watch, 100, 100 - 84.15f);
        assertEquals(0, time[1]);
    }

    @Test
    public void monthViewLaysOutTheCellsOfAnotherMonth() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MonthView monthView = new MonthView(activity);
        monthView.setAdapter(new MonthView.Adapter() {
            @Override
            public View getView(View cache, int year, int month, int day) {
                TextView cell = cache == null ? new TextView(activity) : (TextView) cache;
                cell.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
                cell.setText("" + day);
                return cell;
            }
        });
        // The month is set once before layout and changed after it, so the checks cover a second
        // month shown by the same view.
        monthView.setMonth(2026, Calendar.FEBRUARY);
        host(monthView);
        monthView.setMonth(2026, Calendar.MARCH);
        idle(100);
        // 1 March 2026 is a Sunday: the 31st stands in the second column of the sixth row.
        View last = monthView.getChildAt(30);
        // With Monday first, 1 March at index 6 puts day 31 at index 36: row 5, column 1 counted
        // from 0. Its left edge is therefore one column width, and the grid is six rows high.
        assertEquals(monthView.getWidth() / 7, last.getLeft());
        assertEquals(monthView.getWidth() / 7, last.getWidth());
        assertEquals(6 * last.getHeight(), monthView.getHeight());
    }

    @Test
    public void scrollPageMadeWithAStyleResourceSwitchesPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built through the four-argument constructor with no attributes and zero for both style
        // arguments.
        ScrollPage scrollPage = new ScrollPage(activity, null, 0, 0);
        host(scrollPage);
        scrollPage.scrollToPage(1);
        idle(600);
        // Page 1 lies exactly one view height down.
        assertEquals(scrollPage.getHeight(), scrollPage.getScrollY());
        assertEquals(1, scrollPage.getCurrentPageIndex());
    }

    @Test
    public void satelliteFansOutAroundItsAnchorBelowAnActionBar() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup, so the activity is built with it and the anchor's window
        // location includes the action bar.
        controller.get().setTheme(android.R.style.Theme_Material_Light);
        Activity activity = controller.setup().get();
        FrameLayout frame = new FrameLayout(activity);
        View anchor = new View(activity);
        frame.addView(anchor, new FrameLayout.LayoutParams(40, 40, Gravity.CENTER));
        activity.setContentView(frame);
        idle(100);
        SatelliteView satellite = new SatelliteView(activity);
        for (int i = 0; i < 3; i++) {
            satellite.addView(new View(activity), new ViewGroup.LayoutParams(20, 20));
        }
        int[] at = new int[2];
        anchor.getLocationInWindow(at);

        satellite.expand(anchor, 100, 90, 270);
        idle(600);
        // From 90° to 270° clockwise from straight down: right of, above and left of the anchor,
        // before and after another layout pass.
        int[][] offsets = {{100, 0}, {0, -100}, {-100, 0}};
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 3; i++) {
                int[] child = new int[2];
                satellite.getChildAt(i).getLocationInWindow(child);
                // The anchor's centre is its location plus 20, half of 40, and a child's centre is
                // its location plus 10, half of 20. The tolerance of 1 px allows for rounding.
                assertEquals(at[0] + 20 + offsets[i][0], child[0] + 10, 1);
                assertEquals(at[1] + 20 + offsets[i][1], child[1] + 10, 1);
            }
            satellite.requestLayout();
            idle(100);
        }
    }
}
