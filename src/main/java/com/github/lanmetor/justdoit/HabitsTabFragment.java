/*
 * Shows a tab for each habit in the habits list, each page a MonthViewFragment for the year and
 * month at view creation. The list is refilled on resume and whenever the page becomes visible,
 * and because getItemPosition returns POSITION_NONE each notifyDataSetChanged rebuilds every page.
 * Selecting a page or becoming visible recolours the host's toolbar, which requires the host to be
 * MainActivity. addHabbit appends one repeating event without a reload.
 */
package com.github.lanmetor.justdoit;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.github.lanmetor.justdoit.model.dao.ScheduleEventDao;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.ralnozo.template.base.BaseFragment;
import com.ralnozo.template.base.injection.Id;
import com.ralnozo.template.base.injection.Layout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One tab per repeating event, each showing that habit's current month. The toolbar takes the
 * colour of the habit shown.
 */
@Layout(R.layout.fragment_habits_tab)
public class HabitsTabFragment extends BaseFragment {
    @Id(R.id.tabLayout)
    private TabLayout tabLayout;
    @Id(R.id.tabPager)
    private ViewPager viewPager;

    /**
     * Filled by freshData when the screen resumes and whenever the page is shown.
     */
    private final List<ScheduleEvent> habits = new ArrayList<>();

    public static HabitsTabFragment newInstance() {
        return new HabitsTabFragment();
    }

    @Override
    protected void init(View rootView) {
        super.init(rootView);
        // Read once per view creation, so pages made later still show the month current when the
        // view was built.
        final Calendar calendar = Calendar.getInstance();
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return MonthViewFragment.newInstance(habits.get(position), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
            }

            @Override
            public int getCount() {
                return habits.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return habits.get(position).name;
            }

            @Override
            public int getItemPosition(Object object) {
                // A reload rebuilds the pages, so none is left showing a deleted or changed habit.
                return POSITION_NONE;
            }
        });
        // Tab labels come from getPageTitle, the habit names.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showHabitColor();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        freshData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // showHabitColor casts getActivity, so nothing runs while the fragment has no activity.
        if (isVisibleToUser && getActivity() != null) {
            freshData();
            showHabitColor();
        }
    }

    /**
     * One tab per stored repeating event, with its current name.
     */
    private void freshData() {
        // Cleared and refilled in place because the adapter reads this same list object.
        habits.clear();
        habits.addAll(ScheduleEventDao.getRountineScheduleEvents());
        // Must follow every change to the list, or the adapter's count and pages fall out of step
        // with it.
        viewPager.getAdapter().notifyDataSetChanged();
    }

    private void showHabitColor() {
        // With no habits there is no page to index, so the toolbar keeps its last colour.
        if (!habits.isEmpty()) {
            ((MainActivity) getActivity()).setToolbarColor(habits.get(viewPager.getCurrentItem()).color);
        }
    }

    /**
     * Events with isRepeat false are ignored; a repeating one becomes the last tab.
     */
    public void addHabbit(ScheduleEvent scheduleEvent) {
        if (scheduleEvent.isRepeat) {
            habits.add(scheduleEvent);
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }
}
