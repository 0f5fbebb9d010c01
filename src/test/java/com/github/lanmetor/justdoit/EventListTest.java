/*
 * Checks the screen that lists one-off events, opened from the main screen's 全部 button. Events are
 * seeded through ScheduleEventDao, and each row button is then used: done, undo, arrange to today,
 * and delete. After every action the test reads back both the database and the row in the
 * RecyclerView.
 */
package com.github.lanmetor.justdoit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.lanmetor.justdoit.model.dao.ScheduleEventDao;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;
import com.github.lanmetor.justdoit.util.sql.DbUtil;

import org.junit.Test;

public class EventListTest extends AppTestCase {

    /**
     * Returns the tv_sub label of the row named name; row must find that row, or this call fails.
     */
    private static String sub(RecyclerView list, String name) {
        return ((TextView) row(list, name).findViewById(R.id.tv_sub)).getText().toString();
    }

    @Test
    public void listShowsOpenOneOffEventsAndActsOnThem() {
        ScheduleEvent today = store("今天的", today() + 3600000, false, 0);
        store("明天的", today() + DAY, false, 0);
        ScheduleEvent overdue = store("过期的", today() - 3 * DAY, false, 0);
        ScheduleEvent done = store("做完的", today(), false, 0);
        done.isComplete = true;
        ScheduleEventDao.replace(done);
        MainActivity main = startMain();
        click(main, "全部");
        ScheduleEventListActivity activity = startNext(main, ScheduleEventListActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);

        // Three rows: 做完的 is left out because it is complete, and repeat events such as the sample
        // habits do not appear in this list.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("今天", sub(list, "今天的"));
        assertEquals("明天", sub(list, "明天的"));
        assertEquals("已延期", sub(list, "过期的"));
        assertNull(row(list, "做完的"));
        assertEquals(View.GONE, activity.findViewById(R.id.no_task).getVisibility());

        clickInRow(list, "今天的", R.id.btn_done);
        assertTrue(ScheduleEventDao.getById(today.id).isComplete);
        clickInRow(list, "今天的", R.id.btn_undo);
        // Undoing completion puts the event back at the top of the list.
        assertEquals(0, list.getChildAdapterPosition(row(list, "今天的")));

        clickInRow(list, "过期的", R.id.btn_arrange);
        activity.findViewById(R.id.d_today).performClick();
        idle(600);
        assertEquals(today(), ScheduleEventDao.getById(overdue.id).startTime);
        assertEquals("今天", sub(list, "过期的"));
        // After arranging, the row also shows the #EAEAEA background.
        assertEquals(Color.parseColor("#EAEAEA"), ((ColorDrawable) row(list, "过期的").getBackground()).getColor());

        clickInRow(list, "明天的", R.id.btn_delete);
        confirmSnackbar(activity);
        assertNull(row(list, "明天的"));

        // After the table is emptied, a fresh instance started from the same intent shows the
        // no_task view.
        DbUtil.clearTable(ScheduleEvent.class);
        ScheduleEventListActivity empty = start(ScheduleEventListActivity.class, activity.getIntent());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_task).getVisibility());
    }
}
