/*
 * Shows one habit, passed in the intent, as a pager of month pages with the current month
 * selected, inside a circle reveal in the habit's colour. newIntent packs the habit and a tap
 * point, onCreate reads them back to title and colour the toolbar, build the pager and start the
 * expand from that point. finish plays the matching collapse from the same point and closes the
 * activity only when it ends, with isFinishing keeping a second call from starting another
 * collapse.
 */
package com.github.lanmetor.justdoit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.github.lanmetor.justdoit.common.AppBaseActivity;
import com.github.lanmetor.justdoit.common.config.AnimationConfig;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.widget.CircleAnimationFrame;
import com.ralnozo.template.base.injection.Id;
import com.ralnozo.template.base.injection.Layout;

import java.util.Calendar;

/**
 * A habit's months, from its start month to this month, one MonthViewFragment a page. It opens
 * from and closes back to the tapped point (window coordinates) in the habit's colour.
 */
@Layout(R.layout.activity_detail)
public class DetailActivity extends AppBaseActivity {
    /**
     * Keys shared by newIntent and the reads in onCreate and finish; they must stay equal on both
     * sides.
     */
    private static final String INTENT_KEY_HABIT = "habit";
    private static final String INTENT_KEY_X_LOC = "x";
    private static final String INTENT_KEY_Y_LOC = "y";

    @Id(R.id.circle_animation_frame)
    private CircleAnimationFrame circleAnimationFrame;
    @Id(R.id.toolbar)
    private Toolbar toolbar;
    @Id(R.id.viewPager)
    private ViewPager viewPager;

    /**
     * Set by the first finish call and never cleared, so back presses or up taps during the
     * collapse are ignored until super.finish runs.
     */
    private boolean isFinishing;

    /**
     * x and y are window coordinates; expand and collapse take them with inWindow true, so the
     * circle centres on that point wherever the frame lies.
     */
    public static Intent newIntent(Context context, ScheduleEvent scheduleEvent, int xLocationInWindow, int yLocationInWindow) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra(INTENT_KEY_HABIT, scheduleEvent);
        intent.putExtra(INTENT_KEY_X_LOC, xLocationInWindow);
        intent.putExtra(INTENT_KEY_Y_LOC, yLocationInWindow);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The habit extra is required: without it the cast gives null and the next line throws.
        final ScheduleEvent habit = (ScheduleEvent) getIntent().getSerializableExtra(INTENT_KEY_HABIT);
        toolbar.setTitle(habit.name);
        toolbar.setBackgroundColor(habit.color);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow goes through the overridden finish, so it plays the collapse too.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Calendar.MONTH counts from 0, so a start in March 2023 seen in January 2024 gives
        // (2024-2023)*12 + 0 - 2 + 1 = 11 pages, March to January.
        final Calendar start = Calendar.getInstance();
        start.setTimeInMillis(habit.startTime);
        Calendar now = Calendar.getInstance();
        // A habit that starts in a later month still gets its first month as the one page.
        final int monthCount = Math.max(1, (now.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - start.get(Calendar.MONTH) + 1);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Months past the start month carry into years: start November (10) at position 3
                // gives 13, so year + 1 and month 1, February.
                int months = start.get(Calendar.MONTH) + position;
                return MonthViewFragment.newInstance(habit, start.get(Calendar.YEAR) + months / 12, months % 12);
            }

            @Override
            public int getCount() {
                return monthCount;
            }
        });
        // The last page is the current month.
        viewPager.setCurrentItem(monthCount - 1);

        // A missing point falls back to 0, 0, the window's top-left corner.
        circleAnimationFrame.expand(true, getIntent().getIntExtra(INTENT_KEY_X_LOC, 0), getIntent().getIntExtra(INTENT_KEY_Y_LOC, 0), AnimationConfig.MEDIUM, habit.color);
    }

    @Override
    public void finish() {
        if (!isFinishing) {
            isFinishing = true;
            // With fade false and the colour left from expand, the habit colour covers the content
            // as the circle closes.
            circleAnimationFrame.collapse(true, getIntent().getIntExtra(INTENT_KEY_X_LOC, 0), getIntent().getIntExtra(INTENT_KEY_Y_LOC, 0), AnimationConfig.MEDIUM, false, new CircleAnimationFrame.CompleteListener() {
                @Override
                public void onComplete() {
                    DetailActivity.super.finish();
                    // Drops the system window animation, so the circle is the only transition
                    // seen.
                    overridePendingTransition(0, 0);
                }
            });
        }
    }
}
