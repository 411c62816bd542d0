package com.melnodex.local.event;

/**
 * Static pass-through to one shared event bus instance.
 */
public class EventBusHelper {

    public static void register(Object subscriber) {
        org.greenrobot.eventbus.a.f().c(subscriber);
    }

    public static void postSticky(Object event) {
        org.greenrobot.eventbus.a.f().q(event);
    }

    public static void unregister(Object subscriber) {
        org.greenrobot.eventbus.a.f().t(subscriber);
    }

    public static void registerIfAbsent(Object subscriber) {
        // The second call runs only when this check returns false, so a repeated call has no
        // further effect.
        if (!org.greenrobot.eventbus.a.f().o(subscriber)) {
            org.greenrobot.eventbus.a.f().v(subscriber);
        }
    }

    public static void removeAllStickyEvents() {
        org.greenrobot.eventbus.a.f().w();
    }

    public static <T> void removeStickyEvent(Class<T> eventType) {
        Object stickyEvent = org.greenrobot.eventbus.a.f().i(eventType);
        // Removal is attempted only when a sticky event of this type was found.
        if (stickyEvent != null) {
            org.greenrobot.eventbus.a.f().y(stickyEvent);
        }
    }

    public static void post(Object event) {
        org.greenrobot.eventbus.a.f().A(event);
    }
}
