/*
 * Checks EventManager's static registry of one-shot tasks keyed by trigger name. executeEvent runs
 * a trigger's tasks in the order they were registered and then drops them; addEventTask with false
 * replaces the list, a task that registers itself again waits for the next firing, and clearEvent
 * and clearEvents remove triggers. The registry is static, so tearDown empties it to keep tasks
 * from carrying over into the next test.
 */
package com.melvero.common.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class EventManagerTest {

    /**
     * Records which tasks ran, in order, so one assertion checks both order and count.
     */
    private final List<String> ran = new ArrayList<>();

    private EventTask task(String name) {
        return () -> ran.add(name);
    }

    @After
    public void tearDown() {
        EventManager.clearEvents();
    }

    @Test
    public void tasksOfATriggerRunOnceInOrderThenAreDropped() {
        EventManager.addEventTask("UserDataAvailable", task("a"));
        EventManager.addEventTask("UserDataAvailable", task("b"));
        // A task on another trigger must not run when UserDataAvailable fires.
        EventManager.addEventTask("LogoutEvent", task("other"));

        EventManager.executeEvent("UserDataAvailable");
        // The second firing adds nothing, which shows the tasks were dropped after the first.
        EventManager.executeEvent("UserDataAvailable");

        assertEquals(List.of("a", "b"), ran);
    }

    @Test
    public void withoutAppendTheNewTaskReplacesTheList() {
        EventManager.addEventTask("LogoutEvent", task("old"));
        EventManager.addEventTask("LogoutEvent", task("new"), false);

        EventManager.executeEvent("LogoutEvent");

        assertEquals(List.of("new"), ran);
    }

    @Test
    public void aTaskRegisteringItsTriggerAgainWaitsForTheNextFiring() {
        EventManager.addEventTask("UpdateLocation", new EventTask() {
            @Override
            public void onEvent() {
                ran.add("update");
                // If the task were added to the list being run, it would run again in the same
                // firing; the counts of 1 and then 2 show it waits for the next one.
                EventManager.addEventTask("UpdateLocation", this);
            }
        });

        EventManager.executeEvent("UpdateLocation");
        assertEquals(1, ran.size());
        EventManager.executeEvent("UpdateLocation");
        assertEquals(2, ran.size());
    }

    @Test
    public void clearedTriggersRunNothing() {
        EventManager.addEventTask("a", task("a"));
        EventManager.addEventTask("b", task("b"));
        EventManager.clearEvent("a");
        EventManager.executeEvent("a");
        EventManager.clearEvents();
        EventManager.executeEvent("b");

        assertEquals(List.of(), ran);
    }
}
