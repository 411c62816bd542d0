package com.melnodex.oldboy.event;

/**
 * 事件总线
 *
 */
public class EventBusHelper {

    /**
     * Forwards the event unchanged to c on the shared EventBus instance.
     */
    public static void post(Object event) {
        com.melnodex.oldboy.event.EventBus.f().c(event);
    }

    public static void postSticky(Object event) {
        com.melnodex.oldboy.event.EventBus.f().q(event);
    }

    public static void unregister(Object subscriber) {
        com.melnodex.oldboy.event.EventBus.f().t(subscriber);
    }

    public static void registerIfNeeded(Object subscriber) {
        // v is reached only when o returns false for this subscriber.
        if (!com.melnodex.oldboy.event.EventBus.f().o(subscriber)) {
            com.melnodex.oldboy.event.EventBus.f().v(subscriber);
        }
    }

    public static void removeAllStickyEvents() {
        com.melnodex.oldboy.event.EventBus.f().w();
    }

    public static <T> void removeStickyEvent(Class<T> eventType) {
        Object event = com.melnodex.oldboy.event.EventBus.f().i(eventType);
        // y runs only for a non-null result of i; otherwise this is a no-op.
        if (event != null) {
            com.melnodex.oldboy.event.EventBus.f().y(event);
        }
    }

    public static void cancelEventDelivery(Object event) {
        com.melnodex.oldboy.event.EventBus.f().A(event);
    }
}
