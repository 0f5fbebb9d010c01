/*
 * Hosts two swipeable pages, a today to-do list at position 0 and a habits tab at position 1, and
 * forwards each new habit event to both. toggleFragment flips the pager between the two pages and
 * tells the caller which one it moved to.
 */
package com.github.lanmetor.justdoit;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.ralnozo.template.base.BaseFragment;
import com.ralnozo.template.base.injection.Id;
import com.ralnozo.template.base.injection.Layout;

@Layout(R.layout.fragment_to_do)
public class RoutineFragment extends BaseFragment {
    @Id(R.id.viewPager)
    private ViewPager viewPager;
    private ToDoListOfTodayFragment toDoListOfTodayFragment;
    private HabitsTabFragment scrollableTabFragment;

    @Override
    protected void init(View rootView) {
        super.init(rootView);

        // Both pages are built here and returned by getItem. When the view is made again, the
        // pager takes the pages kept by the child fragment manager instead, and instantiateItem
        // points the fields at them, so addHabbit reaches the pages shown. addHabbit needs init to
        // have run first.
        toDoListOfTodayFragment = ToDoListOfTodayFragment.newInstance();
        scrollableTabFragment = HabitsTabFragment.newInstance();
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the child fragment manager holds no page for that position. Any
                // position other than 0 gets the habits page, which is enough because getCount is
                // 2.
                return position == 0 ? toDoListOfTodayFragment : scrollableTabFragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super returns either the fragment the manager already keeps or the one getItem
                // has just built.
                Fragment page = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    toDoListOfTodayFragment = (ToDoListOfTodayFragment) page;
                } else {
                    scrollableTabFragment = (HabitsTabFragment) page;
                }
                return page;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

    }

    /**
     * Reads the current page before moving. It returns true when the animated move goes to page 0,
     * the to-do list, and false when it goes to page 1.
     */
    public boolean toggleFragment() {
        boolean toDoSelected = false;
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(1, true);
        } else {
            viewPager.setCurrentItem(0, true);
            toDoSelected = true;
        }
        return toDoSelected;
    }

    public static RoutineFragment newInstance() {
        return new RoutineFragment();
    }

    /**
     * Hands the same event object to both pages, habits first.
     */
    public void addHabbit(ScheduleEvent scheduleEvent) {
        scrollableTabFragment.addHabbit(scheduleEvent);
        toDoListOfTodayFragment.addHabbit(scheduleEvent);
    }

}
