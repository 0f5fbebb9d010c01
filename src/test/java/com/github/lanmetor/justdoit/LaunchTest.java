/*
 * Checks the first launch: MainActivity opens on page 0 with today's list, and the App seeds two
 * sample habits, in this order, with no open one-off events. Calling App.onCreate again adds no
 * further habits.
 */
package com.github.lanmetor.justdoit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.github.lanmetor.justdoit.common.App;
import com.github.lanmetor.justdoit.model.dao.ScheduleEventDao;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.DateRepeatUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

public class LaunchTest extends AppTestCase {

    @Test
    public void launcherShowsTodaysListWithTheSampleHabits() {
        MainActivity activity = startMain();

        List<ScheduleEvent> habits = ScheduleEventDao.getRepeatEvent();
        // The seed adds exactly these two habits, and getRepeatEvent returns them in this order.
        assertEquals(2, habits.size());
        assertEquals("周五给家打电话", habits.get(0).name);
        assertEquals("每天15000步", habits.get(1).name);
        // The seed adds no one-off events, so the list of uncompleted events is empty.
        assertTrue(ScheduleEventDao.getAllUncompleteEvent().isEmpty());
        // The Friday habit repeats on Fridays only.
        Calendar friday = Calendar.getInstance();
        friday.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        assertTrue(DateRepeatUtil.matchTheDay(habits.get(0).repeatFlag, friday.getTime()));
        friday.add(Calendar.DAY_OF_MONTH, 1);
        assertFalse(DateRepeatUtil.matchTheDay(habits.get(0).repeatFlag, friday.getTime()));

        assertNotNull(activity.findViewById(R.id.toolbar));
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        // The daily sample habit is shown as a row in today's list on the main screen.
        assertNotNull(row((RecyclerView) activity.findViewById(R.id.recyclerView), "每天15000步"));

        // A later start of the app seeds nothing more.
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(2, ScheduleEventDao.getRepeatEvent().size());
    }
}
