/*
 * Static pass-through to com.melnodex.oldboy.event.EventBus: each method forwards its argument to
 * a matching static method there, so all subscriber and sticky-event state lives in that class.
 * Only removeStickyEvent adds logic, fetching the held event by type before removing it.
 */
package com.melnodex.oldboy.event;

/**
 * 事件总线
 *
 */
public class EventBusHelper {

    /**
     * Forwards the event unchanged to the shared EventBus.
     */
    public static void post(Object event) {
        com.melnodex.oldboy.event.EventBus.post(event);
    }

    public static void postSticky(Object event) {
        com.melnodex.oldboy.event.EventBus.postSticky(event);
    }

    public static void unregister(Object subscriber) {
        com.melnodex.oldboy.event.EventBus.unregister(subscriber);
    }

    public static void register(Object subscriber) {
        com.melnodex.oldboy.event.EventBus.register(subscriber);
    }

    /**
     * Same effect as registerIfNeeded below, since both forward to EventBus.registerIfNeeded.
     */
    public static void registerIfAbsent(Object subscriber) {
        com.melnodex.oldboy.event.EventBus.registerIfNeeded(subscriber);
    }

    public static void registerIfNeeded(Object subscriber) {
        com.melnodex.oldboy.event.EventBus.registerIfNeeded(subscriber);
    }

    public static void removeAllStickyEvents() {
        com.melnodex.oldboy.event.EventBus.removeAllStickyEvents();
    }

    /**
     * Takes a class but removes by instance: it first asks EventBus for the sticky event held for
     * that type, then passes that object on.
     */
    public static <T> void removeStickyEvent(Class<T> eventType) {
        Object event = com.melnodex.oldboy.event.EventBus.getStickyEvent(eventType);
        // The sticky event is removed only when one is held; otherwise this is a no-op.
        if (event != null) {
            com.melnodex.oldboy.event.EventBus.removeStickyEvent(event);
        }
    }

    public static void cancelEventDelivery(Object event) {
        com.melnodex.oldboy.event.EventBus.cancelEventDelivery(event);
    }
}
