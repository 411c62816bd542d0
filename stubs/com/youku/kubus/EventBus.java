package com.youku.kubus;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Youku Kubus event bus. No subscriber registers with it here, so a posted event
 * reaches no one; a sticky event is kept by type so later readers get the latest one.
 */
public class EventBus {
    private final Map<String, Event> stickyEvents = new HashMap<>();

    public void post(Event event) {
    }

    public synchronized void postSticky(Event event) {
        stickyEvents.put(event.type, event);
        post(event);
    }

    public synchronized Event getStickyEvent(String type) {
        return stickyEvents.get(type);
    }

    public void unregister(Object subscriber) {
    }
}
