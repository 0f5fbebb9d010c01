/*
 * Hosts the routine fragment and the accomplishment fragment, added once to their containers on a
 * fresh start and found again after recreation. The add button starts CreateOrModifyActivity for a
 * result, and an OK result hands the created event to the routine fragment. Each onClick method
 * takes the clicked view. setToolbarColor is how fragments such as HabitsTabFragment recolour the
 * status bar and toolbar.
 */
package com.github.lanmetor.justdoit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.github.lanmetor.justdoit.common.AppBaseActivity;
import com.github.lanmetor.justdoit.common.config.IntentKey;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.AniUtil;
import com.github.lanmetor.justdoit.util.ToobarUtil;
import com.github.lanmetor.justdoit.widget.ScrollPage;
import com.ralnozo.template.base.injection.Id;
import com.ralnozo.template.base.injection.Layout;

/**
 * Launcher screen: the routine pages (today's list and the habit tabs) on the first page of the
 * ScrollPage, the accomplishment page on the second.
 */
@Layout(R.layout.activity_main)
public class MainActivity extends AppBaseActivity {
    /**
     * Marks the create request so onActivityResult handles only its result.
     */
    private static final int REQUEST_CREATE = 1;

    @Id(R.id.toolbar)
    private Toolbar toolbar;
    @Id(R.id.scroll_page)
    private ScrollPage scrollPage;
    @Id(R.id.btn_add)
    private View btnAdd;
    @Id(R.id.btn_toggle)
    private TextView btnToggle;

    /**
     * Kept so created events and the toggle reach the routine fragment.
     */
    private RoutineFragment routineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(toolbar);
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState != null) {
            // Returning here skips the transaction below, which would add second copies over the
            // restored fragments.
            routineFragment = (RoutineFragment) getSupportFragmentManager().findFragmentById(R.id.routine_container);
            return;
        }
        routineFragment = RoutineFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.routine_container, routineFragment)
                .add(R.id.accomplement_container, AccomplementFragment.newInstance())
                .commit();
    }

    public void setToolbarColor(int color) {
        ToobarUtil.setStatusBarAndToolbarColor(getWindow(), color);
    }

    public void onClickAdd(View v) {
        // The centre of the add button in window coordinates: left 900 and width 112 give x 956.
        // That point and the accent colour go to the editor.
        int[] location = new int[2];
        v.getLocationInWindow(location);
        startActivityForResult(CreateOrModifyActivity.newIntent(this, null, location[0] + v.getWidth() / 2,
                location[1] + v.getHeight() / 2, CompatUtil.getColor(this, R.color.colorAccent)), REQUEST_CREATE);
        // Drops the system window animation for the launch.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result of the create request is read; its data is then expected to carry the
        // event.
        if (requestCode == REQUEST_CREATE && resultCode == RESULT_OK) {
            routineFragment.addHabbit((ScheduleEvent) data.getSerializableExtra(IntentKey.GET_HABBIT));
        }
    }

    public void onClickToggle(View v) {
        // The button names the page it leads to.
        btnToggle.setText(routineFragment.toggleFragment() ? "习惯" : "今日");
    }

    public void onClickList(View v) {
        startActivity(new Intent(this, ScheduleEventListActivity.class));
    }

    public void onClickAccomplishment(View v) {
        // Page 0 is the routine page: moving to the accomplishment page drops the add button,
        // coming back pops it up.
        if (scrollPage.getCurrentPageIndex() == 0) {
            scrollPage.scrollToPage(1);
            AniUtil.dropDownFloatingBtn(btnAdd);
        } else {
            scrollPage.scrollToPage(0);
            AniUtil.popupUpFloatingBtn(btnAdd);
        }
    }
}
