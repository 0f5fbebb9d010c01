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

    private List<ScheduleEvent> habits;

    public static HabitsTabFragment newInstance() {
        return new HabitsTabFragment();
    }

    @Override
    protected void init(View rootView) {
        super.init(rootView);
        habits = ScheduleEventDao.getRountineScheduleEvents();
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
        });
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showHabitColor();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            showHabitColor();
        }
    }

    private void showHabitColor() {
        if (!habits.isEmpty()) {
            ((MainActivity) getActivity()).setToolbarColor(habits.get(viewPager.getCurrentItem()).color);
        }
    }

    public void addHabbit(ScheduleEvent scheduleEvent) {
        if (scheduleEvent.isRepeat) {
            habits.add(scheduleEvent);
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }
}
