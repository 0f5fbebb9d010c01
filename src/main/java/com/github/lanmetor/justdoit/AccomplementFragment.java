/*
 * Once BaseFragment's init has run, loads the repeating schedule events from ScheduleEventDao and
 * shows how many there are in the total text view.
 */
package com.github.lanmetor.justdoit;

import android.view.View;
import android.widget.TextView;

import com.github.lanmetor.justdoit.model.dao.ScheduleEventDao;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.ralnozo.template.base.BaseFragment;
import com.ralnozo.template.base.injection.Id;
import com.ralnozo.template.base.injection.Layout;

import java.util.List;

@Layout(R.layout.fragment_accomplement)
public class AccomplementFragment extends BaseFragment {

    private List<ScheduleEvent> list;

    @Id(R.id.tv_total)
    private TextView tvTotal;

    public static AccomplementFragment newInstance() {
        return new AccomplementFragment();
    }

    @Override
    protected void init(View rootView) {
        super.init(rootView);
        // The list is read only here, so events added later change the count only when init runs
        // again.
        list = ScheduleEventDao.getRepeatEvent();
        tvTotal.setText("您总共设定了"+list.size()+"个目标");
    }



}
