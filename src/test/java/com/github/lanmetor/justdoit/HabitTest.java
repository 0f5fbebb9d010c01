/*
 * Covers habits, the repeat events, across the main screen's 习惯 toggle and its colour-coded tabs,
 * the DetailActivity month pages where a day's card sets a record, and the 成就 page. Habits are
 * stored through ScheduleEventDao next to the two sample habits that are seeded on start. Day
 * records are then read back through RecordDao by month and by habit id.
 */
package com.github.lanmetor.justdoit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lanmetor.justdoit.common.config.Colors;
import com.github.lanmetor.justdoit.model.dao.RecordDao;
import com.github.lanmetor.justdoit.model.dao.ScheduleEventDao;
import com.github.lanmetor.justdoit.model.pojo.EventRecord;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.DateRepeatUtil;
import com.github.lanmetor.justdoit.widget.ScrollPage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

public class HabitTest extends AppTestCase {

    @Test
    public void toggleShowsOneTabPerHabitInItsColour() {
        // Stores a habit with a colour of its own, so the toolbar colour can be checked when its
        // tab is selected.
        ScheduleEvent third = store("第三个习惯", today(), true, DateRepeatUtil.getWeeklyAlldayFlag(true));
        third.color = Colors.ARRAY[2];
        ScheduleEventDao.replace(third);
        store("删掉的习惯", today(), true, DateRepeatUtil.getWeeklyAlldayFlag(true));
        MainActivity main = startMain();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // The second habit is deleted through the list and its snackbar, so that only three tabs
        // remain.
        clickInRow(list, "删掉的习惯", R.id.btn_delete);
        confirmSnackbar(main);
        click(main, "习惯");

        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("今日", ((TextView) main.findViewById(R.id.btn_toggle)).getText().toString());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        // Three tabs: the stored habit plus the two sample habits. The deleted habit has no tab.
        assertEquals(3, tabs.getTabCount());
        // Tabs follow the ids, the stored habit's being the lowest.
        assertEquals("第三个习惯", tabs.getTabAt(0).getText().toString());
        assertEquals(Colors.ARRAY[2], ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        tabs.getTabAt(2).select();
        idle(600);
        // The third tab is the sample habit, and the toolbar takes its colour, Colors.BLUE.
        assertEquals("每天15000步", tabs.getTabAt(2).getText().toString());
        assertEquals(Colors.BLUE, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        ViewGroup monthView = (ViewGroup) currentPage((ViewPager) main.findViewById(R.id.tabPager)).findViewById(R.id.monthview);
        // The month view on the selected tab has one child per day of the current month.
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), monthView.getChildCount());
    }

    /** Opens the habit's detail and returns the given day's card of the month page. */
    private static CardView dayCard(DetailActivity detail, int month, int day) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            // Matches a fragment to a month through its "month" argument; null entries in the
            // fragment list are skipped.
            if (fragment != null && fragment.getArguments().getInt("month") == month) {
                ViewGroup monthView = (ViewGroup) fragment.getView().findViewById(R.id.monthview);
                // Children of the month view are laid out by day, so day 1 is child 0.
                return (CardView) monthView.getChildAt(day - 1).findViewById(R.id.cardView);
            }
        }
        // Null when no fragment for that month is attached.
        return null;
    }

    private static DetailActivity detail(ScheduleEvent habit) {
        return start(DetailActivity.class, DetailActivity.newIntent(RuntimeEnvironment.getApplication(), habit, 10, 10));
    }

    @Test
    public void dayMenuStoresTheStateAndRecolours() {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(today());
        // The habit starts on 15 February of last year, so February of that year is page 0 of the
        // detail pager.
        start.set(start.get(Calendar.YEAR) - 1, Calendar.FEBRUARY, 15);
        ScheduleEvent habit = store("打卡", start.getTimeInMillis(), true, DateRepeatUtil.getWeeklyAlldayFlag(true));
        DetailActivity detail = detail(habit);
        int year = start.get(Calendar.YEAR);
        int month = Calendar.FEBRUARY;
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);

        // 6 December's record stands beside 16 February's.
        pager.setCurrentItem(10, false);
        idle(600);
        // From page 0, which is February, page 10 is December, so this records 6 December in a
        // different month from the one asserted below.
        dayCard(detail, Calendar.DECEMBER, 6).performClick();
        detail.findViewById(R.id.s_complete).performClick();
        idle(600);
        pager.setCurrentItem(0, false);
        idle(600);
        dayCard(detail, month, 16).performClick();
        detail.findViewById(R.id.s_complete).performClick();
        idle(600);
        List<EventRecord> records = RecordDao.getList(year, month, habit.id);
        // The month query returns only February's record for day 16, while the habit-wide query
        // below counts December's record too, giving 2.
        assertEquals(1, records.size());
        assertEquals(16, records.get(0).day);
        assertEquals(3, records.get(0).state);
        assertEquals(2, RecordDao.getList(habit.id).size());
        assertEquals(CompatUtil.getColor(detail, R.color.state_complete), dayCard(detail, month, 16).getCardBackgroundColor().getDefaultColor());

        // Choosing s_forget on the same day removes February's record and turns the card the
        // state_forget colour.
        dayCard(detail, month, 16).performClick();
        detail.findViewById(R.id.s_forget).performClick();
        idle(600);
        assertTrue(RecordDao.getList(year, month, habit.id).isEmpty());
        assertEquals(CompatUtil.getColor(detail, R.color.state_forget), dayCard(detail, month, 16).getCardBackgroundColor().getDefaultColor());

        // Day 1 comes before the start on the 15th, so no menu opens and no record is written.
        dayCard(detail, month, 1).performClick();
        idle(100);
        assertEquals("过去日子的就让它过去吧", snackbarText(detail));
        waitForSnackbarToGo();
        assertTrue(RecordDao.getList(year, month, habit.id).isEmpty());

        start.setTimeInMillis(today());
        start.add(Calendar.MONTH, 1);
        start.set(Calendar.DAY_OF_MONTH, 15);
        // A habit that starts on the 15th of next month: its day 20 lies in the future, so the
        // menu view s_complete never appears.
        DetailActivity future = detail(store("以后的", start.getTimeInMillis(), true, DateRepeatUtil.getWeeklyAlldayFlag(true)));
        dayCard(future, start.get(Calendar.MONTH), 20).performClick();
        idle(100);
        assertEquals("未来的还是留给未来吧", snackbarText(future));
        assertNull(future.findViewById(R.id.s_complete));
    }

    @Test
    public void accomplishmentPageCountsTheHabits() {
        store("第三个习惯", today(), true, DateRepeatUtil.getWeeklyAlldayFlag(true));
        store("一次的事", today(), false, 0);
        MainActivity main = startMain();
        click(main, "成就");

        ScrollPage page = (ScrollPage) main.findViewById(R.id.scroll_page);
        assertEquals(1, page.getCurrentPageIndex());
        assertEquals(View.INVISIBLE, page.getChildAt(0).getVisibility());
        // The count is 3: the two sample habits plus the stored habit. The one-off 一次的事 is not
        // counted.
        assertEquals("您总共设定了3个目标", ((TextView) main.findViewById(R.id.tv_total)).getText().toString());
        assertFalse(main.findViewById(R.id.btn_add).isEnabled());

        // A second 成就 click returns to page 0 and enables btn_add again.
        click(main, "成就");
        assertEquals(0, page.getCurrentPageIndex());
        assertTrue(main.findViewById(R.id.btn_add).isEnabled());
    }
}
