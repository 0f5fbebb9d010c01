/*
 * Checks that BroadcastHelper delivers a sent object only to listeners bound for the same action.
 * One listener is bound for HABIT_INSERT and one for HABIT_DELETE, a single insert is sent, and
 * the main looper is run before the two lists are checked.
 */
package com.github.lanmetor.justdoit.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.github.lanmetor.justdoit.AppTestCase;
import com.github.lanmetor.justdoit.model.pojo.ScheduleEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class BroadcastHelperTest extends AppTestCase {

    @Test
    public void listenerHearsTheObjectSentForItsActionOnly() {
        final List<ScheduleEvent> inserted = new ArrayList<>();
        final List<ScheduleEvent> deleted = new ArrayList<>();
        BroadcastHelper.bindRegistReciever(RuntimeEnvironment.getApplication(), new BroadcastHelper.OnDataChanged<ScheduleEvent>() {
            @Override
            public void onDataChanged(ScheduleEvent data) {
                inserted.add(data);
            }
        }, BroadcastHelper.Action.HABIT_INSERT);
        BroadcastHelper.bindRegistReciever(RuntimeEnvironment.getApplication(), new BroadcastHelper.OnDataChanged<ScheduleEvent>() {
            @Override
            public void onDataChanged(ScheduleEvent data) {
                deleted.add(data);
            }
        }, BroadcastHelper.Action.HABIT_DELETE);
        // Only id and name are set. The insert listener must receive an object equal to this one.
        ScheduleEvent event = new ScheduleEvent();
        event.id = 7;
        event.name = "新习惯";

        BroadcastHelper.sendBroadcast(BroadcastHelper.Action.HABIT_INSERT, event);
        // Runs the work pending on the main looper, so any delivery queued there has happened
        // before the lists are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, inserted.size());
        assertEquals(event, inserted.get(0));
        // The delete listener hears nothing, although it was bound to the same application
        // context.
        assertEquals(0, deleted.size());
    }
}
