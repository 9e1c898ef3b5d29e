/*
 * Checks against the Robolectric application that EventSqliteOperate stores events with all their
 * fields, lists them in insertion order, and deletes either one event or a whole list.
 */
package com.prirator.common.mob.analysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventSqliteOperateTest {

    /**
     * Time and params are the same for every event, so only the name and the type tell the three
     * saved events apart.
     */
    private static BaseEvent event(String name, int type) {
        BaseEvent event = new BaseEvent();
        event.setEventName(name);
        event.setEventTime("2015-12-07 08:00:00");
        event.setEventType(type);
        event.setParams("course=1");
        return event;
    }

    @Test
    public void savesListsAndDeletesEvents() {
        EventSqliteOperate events = new EventSqliteOperate(RuntimeEnvironment.getApplication());
        events.saveEvent(event("open", 1));
        events.saveEvent(event("course", 2));
        events.saveEvent(event("close", 3));

        List<BaseEvent> saved = events.getEvent();
        assertEquals(3, saved.size());
        BaseEvent course = saved.get(1);
        assertEquals("course", course.getEventName());
        assertEquals("2015-12-07 08:00:00", course.getEventTime());
        assertEquals(2, course.getEventType());
        assertEquals("course=1", course.getParams());

        // After the middle event is deleted, close moves to index 1, which shows the remaining
        // events keep their order. The list overload then removes everything left.
        events.delEvent(course);
        assertEquals("close", events.getEvent().get(1).getEventName());
        events.delEvent(events.getEvent());
        assertEquals(0, events.getEvent().size());
    }
}
