/*
 * Lets the user pick a date by paging through months from January 2010 to December 2050, and
 * reports year, zero-based month and day to a statically held listener. Page positions map to
 * months as (year - START_YEAR) * 12 + month. The page-change listener, the year buttons and
 * setTimeToToday all convert between that index and the curPage fields. curPageDay is shared by
 * every month page, and each MonthView cell highlights the day equal to it. Changing it therefore
 * needs notifyDataSetChanged, which rebuilds every live page because getItemPosition returns
 * POSITION_NONE. MonthViews the pager removes go to a pool that instantiateItem draws from.
 */
package com.github.lanmetor.justdoit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.lanmetor.justdoit.common.AppBaseActivity;
import com.github.lanmetor.justdoit.common.config.AnimationConfig;
import com.github.lanmetor.justdoit.widget.CircleAnimationFrame;
import com.github.lanmetor.justdoit.widget.MonthView;
import com.ralnozo.template.base.injection.Id;
import com.ralnozo.template.base.injection.Layout;

import java.util.Calendar;
import java.util.LinkedList;

@Layout(R.layout.activity_pick_date)
public class PickDateActivity extends AppBaseActivity {
    /**
     * First year of the pager; position 0 is January of this year.
     */
    public static final int START_YEAR = 2010;
    /**
     * Exclusive bound: getCount gives (2051 - 2010) * 12 = 492 pages, so the last page is December
     * 2050, the last whole year YearView counts.
     */
    public static final int END_YEAR = 2051;

    private static OnDateSelectListener listener;
    @Id(R.id.tv_year)
    private TextView tvYear;
    @Id(R.id.tv_day)
    private TextView tvDay;
    @Id(R.id.viewPager)
    private ViewPager viewPager;

    private Calendar today;//记录今天的日期
    /**
     * Zero-based, as Calendar.MONTH gives it, so the labels add 1 and the pager index uses it as
     * is.
     */
    private int curPageMonth;//当前页月份
    private int curPageYear;//当前页年份
    private int curPageDay;//当前页日期

    /**
     * Pool filled by destroyItem; getMonthView polls it before building a new MonthView.
     */
    private LinkedList<MonthView> monthViews = new LinkedList<>();
    private CircleAnimationFrame circleAnimationFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        circleAnimationFrame = (CircleAnimationFrame) findViewById(R.id.circle_animation_frame);
        // setViewPager runs first so that the adapter exists when setTimeToToday jumps to today's
        // page.
        setViewPager();
        today = Calendar.getInstance();
        setTimeToToday();

        circleAnimationFrame.expand(CircleAnimationFrame.Gravity.Center, AnimationConfig.MEDIUM);
    }

    /**
     * Resets the three curPage fields from the stored today calendar and moves the pager to match.
     * For example, year 2020 with a MONTH value of 2 gives position (2020 - 2010) * 12 + 2 = 122,
     * and the label shows month 3.
     */
    private void setTimeToToday() {
        curPageMonth = today.get(Calendar.MONTH);
        curPageYear = today.get(Calendar.YEAR);
        curPageDay = today.get(Calendar.DAY_OF_MONTH);
        viewPager.setCurrentItem((curPageYear - START_YEAR) * 12 + curPageMonth);
        tvYear.setText(curPageYear + "");
        tvDay.setText(curPageYear + "." + (curPageMonth + 1) + "." + curPageDay);
    }

    /**
     * Returns a pooled MonthView or builds a new one; only new views get an adapter, since a
     * pooled view keeps the one set when it was built. The adapter reads the curPage fields each
     * time a cell is bound, so reused views show the current state.
     */
    private MonthView getMonthView(final Activity activity) {
        MonthView monthView = monthViews.poll();
        if (monthView == null) {
            monthView = new MonthView(activity);
            final MonthView mv = monthView;
            monthView.setAdapter(new MonthView.Adapter() {
                @Override
                public View getView(View convertView, final int year, final int month, final int day) {
                    // MonthView may pass back an existing cell; day_cell_dialog is inflated only
                    // when it does not.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(activity).inflate(R.layout.day_cell_dialog, mv, false);
                    }

                    TextView textView = (TextView) convertView.findViewById(R.id.textView);
                    textView.setText("" + day);
                    // Only the day number is compared, so every live page, including the
                    // neighbouring months the pager keeps, highlights that same day number.
                    if (curPageDay != day) {
                        textView.setSelected(false);
                        textView.setTextColor(CompatUtil.getColor(PickDateActivity.this, R.color.colorPrimary));
                    } else {
                        textView.setSelected(true);
                        textView.setTextColor(Color.WHITE);
                    }

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The label takes year and month from the current page fields, not
                            // from this cell's year and month arguments. The rebind then moves the
                            // highlight to the tapped cell.
                            curPageDay = day;
                            tvDay.setText(curPageYear + "." + (curPageMonth + 1) + "." + curPageDay);
                            viewPager.getAdapter().notifyDataSetChanged();
                        }
                    });

                    return convertView;
                }
            });
        }
        return monthView;
    }

    private void setViewPager() {
        final PagerAdapter adapter = new PagerAdapter() {
            @Override
            public void startUpdate(ViewGroup container) {
                // Asks for a fresh layout each time the pager begins adding or removing pages.
                viewPager.requestLayout();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                // The removed view goes back to the pool for getMonthView to hand out again.
                monthViews.add((MonthView) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Maps position to month. For example, position 122 gives year 122 / 12 + 2010 =
                // 2020 and month 122 % 12 + 1 = 3, which is passed on zero-based as 2.
                int year = position / 12 + START_YEAR;
                int month = position % 12 + 1;

                MonthView monthView = getMonthView(PickDateActivity.this);
                monthView.setMonth(year, month - 1);
                container.addView(monthView);
                return monthView;
            }

            @Override
            public int getCount() {
                return (END_YEAR - START_YEAR) * 12;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live
                // pages, which is how a changed curPageDay reaches cells already on screen.
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // A single calendar reused on every page change, only to find the length of the newly
            // shown month.
            Calendar calendar = Calendar.getInstance();

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the same mapping as instantiateItem, but keeps the month zero-based.
                curPageYear = position / 12 + START_YEAR;
                curPageMonth = position % 12;

                // Day 1 first, so a day past the new month's end can't roll the month on.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, curPageYear);
                calendar.set(Calendar.MONTH, curPageMonth);
                // A day the new month lacks falls back to 1, not to the month's last day; for
                // example, 31 becomes 1 on a 30-day month. The pages are then rebound so the
                // highlight moves.
                if (curPageDay > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    curPageDay = 1;
                    adapter.notifyDataSetChanged();
                }

                tvYear.setText(curPageYear + "");
                tvDay.setText(curPageYear + "." + (curPageMonth + 1) + "." + curPageDay);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void onClickToday(View v) {
        setTimeToToday();
        // Rebinds the live pages as a day tap does, so the old highlight clears.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Moves to the same month one year earlier. In START_YEAR the year is held there, so the pager
     * index does not change.
     */
    public void onClickPreYear(View v) {
        curPageYear--;
        if (curPageYear == START_YEAR - 1) {
            curPageYear = START_YEAR;
        }
        tvYear.setText(curPageYear + "");
        viewPager.setCurrentItem((curPageYear - START_YEAR) * 12 + curPageMonth);
    }

    /**
     * Moves to the same month one year later, capped at END_YEAR - 1, the last year that has
     * pages.
     */
    public void onClickNextYear(View v) {
        curPageYear++;
        if (curPageYear == END_YEAR) {
            curPageYear = END_YEAR - 1;
        }
        tvYear.setText(curPageYear + "");
        viewPager.setCurrentItem((curPageYear - START_YEAR) * 12 + curPageMonth);
    }

    public void onClickCancel(View v) {
        circleAnimationFrame.collapse(CircleAnimationFrame.Gravity.Center, AnimationConfig.MEDIUM, true, new CircleAnimationFrame.CompleteListener() {
            @Override
            public void onComplete() {
                finish();
            }
        });
    }

    /**
     * Reports the month zero-based, as Calendar counts it. Unlike cancel and back, this finishes
     * at once, without the collapse animation.
     */
    public void onClickConfirm(View v) {
        listener.onDateSelect(curPageYear, curPageMonth, curPageDay);
        finish();
    }

    /**
     * Stores the listener statically, as PickColorActivity does; a later call replaces it for any
     * picker already open.
     */
    public static Intent newIntent(Context context, OnDateSelectListener onDateSelectListener) {
        Intent intent = new Intent(context, PickDateActivity.class);
        PickDateActivity.listener = onDateSelectListener;
        return intent;
    }

    @Override
    public void onBackPressed() {
        circleAnimationFrame.collapse(CircleAnimationFrame.Gravity.Center, AnimationConfig.MEDIUM, true, new CircleAnimationFrame.CompleteListener() {
            @Override
            public void onComplete() {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the system exit transition, so the collapse, where one is played, is the only
        // visible exit.
        overridePendingTransition(0, 0);
    }

    public static interface OnDateSelectListener {
        public void onDateSelect(int year, int month, int day);
    }
}
