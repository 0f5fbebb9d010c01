/*
 * Tests the date and colour pickers. PickDateActivity pages through months, with START_YEAR at
 * page 0, and reports the chosen year, month and day to the listener passed in newIntent.
 * PickColorActivity and SelectThemeColorDialog report the tapped swatch from Colors.ARRAY. Each
 * listener collects callbacks in a list, so the tests also check that cancelling reports nothing.
 */
package com.github.lanmetor.justdoit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lanmetor.justdoit.common.config.Colors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PickerTest extends AppTestCase {

    /**
     * Takes the cell for a day from the current month page; day 1 is child 0.
     */
    private static View dayCell(ViewPager pager, int day) {
        return ((ViewGroup) currentPage(pager)).getChildAt(day - 1).findViewById(R.id.textView);
    }

    @Test
    public void datePickerPagesMonthsAndGivesThePickedDay() {
        final List<int[]> picks = new ArrayList<>();
        PickDateActivity.OnDateSelectListener listener = new PickDateActivity.OnDateSelectListener() {
            @Override
            public void onDateSelect(int year, int month, int day) {
                picks.add(new int[]{year, month, day});
            }
        };
        PickDateActivity picker = start(PickDateActivity.class, PickDateActivity.newIntent(RuntimeEnvironment.getApplication(), listener));
        ViewPager pager = (ViewPager) picker.findViewById(R.id.viewPager);
        TextView tvYear = (TextView) picker.findViewById(R.id.tv_year);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        // Each year holds twelve pages counted from START_YEAR; for example, March two years after
        // START_YEAR gives 2 * 12 + 2 = 26.
        int page = (year - PickDateActivity.START_YEAR) * 12 + month;
        assertEquals(page, pager.getCurrentItem());
        assertEquals("" + year, tvYear.getText().toString());

        // Each month page starts on its weekday (Monday in column 0); four years in a row tell
        // the right year from any other.
        for (int i = 0; i < 4; i++) {
            ViewGroup monthView = (ViewGroup) currentPage(pager);
            Calendar first = Calendar.getInstance();
            first.set(year + i, month, 1);
            assertEquals(first.getActualMaximum(Calendar.DAY_OF_MONTH), monthView.getChildCount());
            // Turns Calendar's weekday into a Monday-first column: Monday (2) gives 0, Saturday
            // (7) gives 5 and Sunday (1) gives 6.
            int column = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            // The first day's cell starts at that column's share of the width, using integer
            // division.
            assertEquals(monthView.getWidth() * column / 7, monthView.getChildAt(0).getLeft());
            assertEquals("" + (year + i), tvYear.getText().toString());
            assertEquals(page + 12 * i, pager.getCurrentItem());
            click(picker, "下一年");
        }
        // 今天 returns to the current month from four years ahead, and 上一年 from there then moves
        // back exactly 12 pages.
        click(picker, "今天");
        click(picker, "上一年");
        assertEquals(page - 12, pager.getCurrentItem());
        click(picker, "今天");
        assertEquals(page, pager.getCurrentItem());

        // 今天 takes the highlight back from another day of this month.
        int today = now.get(Calendar.DAY_OF_MONTH);
        // today % 28 + 1 always differs from today and exists in every month, so selecting it
        // takes the highlight away from today first.
        dayCell(pager, today % 28 + 1).performClick();
        idle(600);
        click(picker, "今天");
        assertTrue(dayCell(pager, today).isSelected());
        assertFalse(dayCell(pager, today % 28 + 1).isSelected());

        dayCell(pager, 10).performClick();
        idle(600);
        assertTrue(dayCell(pager, 10).isSelected());
        click(picker, "确定");
        // 确定 reports exactly one date, with the month counted from 0 like Calendar.MONTH.
        assertEquals(1, picks.size());
        assertEquals(year, picks.get(0)[0]);
        assertEquals(month, picks.get(0)[1]);
        assertEquals(10, picks.get(0)[2]);
        assertTrue(picker.isFinishing());

        picker = start(PickDateActivity.class, PickDateActivity.newIntent(RuntimeEnvironment.getApplication(), listener));
        // 取消 closes the picker without calling the listener, so the list still holds one pick.
        click(picker, "取消");
        assertTrue(picker.isFinishing());
        assertEquals(1, picks.size());
    }

    @Test
    public void colourPickersGiveTheTappedSwatch() {
        final List<Integer> colors = new ArrayList<>();
        PickColorActivity picker = start(PickColorActivity.class, PickColorActivity.newIntent(RuntimeEnvironment.getApplication(),
                new PickColorActivity.OnColorSelectListener() {
                    @Override
                    public void onSelect(int color) {
                        colors.add(color);
                    }
                }));
        RecyclerView swatches = (RecyclerView) picker.findViewById(R.id.recyclerView);
        // The picker shows one swatch for each entry of Colors.ARRAY.
        assertEquals(Colors.ARRAY.length, swatches.getChildCount());
        swatches.getChildAt(7).performClick();
        idle(600);
        assertEquals(Colors.ARRAY[7], (int) colors.get(0));
        assertTrue(picker.isFinishing());

        SelectThemeColorDialog dialog = new SelectThemeColorDialog(picker, new SelectThemeColorDialog.OnColorSelectListener() {
            @Override
            public void onSelect(int color) {
                colors.add(color);
            }
        });
        dialog.show();
        idle(600);
        // Five swatches a row, each with a size of its own.
        RecyclerView palette = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        assertTrue(palette.getChildAt(0).findViewById(R.id.cardView).getWidth() > 0);
        // The first and fifth swatches share a row and the sixth starts a new one, giving five per
        // row.
        assertEquals(palette.getChildAt(0).getTop(), palette.getChildAt(4).getTop());
        assertTrue(palette.getChildAt(5).getTop() > palette.getChildAt(4).getTop());
        palette.getChildAt(0).performClick();
        assertEquals(Colors.ARRAY[0], (int) colors.get(1));
        idle(600);
        // After the tap and the idle, the dialog is no longer showing.
        assertFalse(dialog.isShowing());
    }
}
