/*
 * Static wrappers around greenrobot's default EventBus, so every caller posts to and subscribes on
 * the same process-wide bus. register goes through registerIfNeeded, which checks isRegistered
 * first, because registering the same subscriber twice on that bus throws. cancelEventDelivery
 * likewise unregisters only a registered subscriber, while unregister passes the call straight
 * through.
 */
package com.melnodex.oldboy.event;

/**
 * 事件总线: static access to the app's shared org.greenrobot EventBus (getDefault()).
 */
public class EventBus {

    /**
     * Looked up on each call instead of cached; getDefault returns the same bus every time.
     */
    private static org.greenrobot.eventbus.EventBus bus() {
        return org.greenrobot.eventbus.EventBus.getDefault();
    }

    public static void post(Object event) {
        bus().post(event);
    }

    /**
     * A sticky event is also kept on the bus and delivered to subscribers that register later,
     * until removeStickyEvent or removeAllStickyEvents drops it.
     */
    public static void postSticky(Object event) {
        bus().postSticky(event);
    }

    /**
     * Screens register in their own setup as well as through their base class (BaseTitleFrg
     * registers every fragment it creates), so a second call for the same subscriber does nothing.
     */
    public static void register(Object subscriber) {
        registerIfNeeded(subscriber);
    }

    public static void unregister(Object subscriber) {
        bus().unregister(subscriber);
    }

    /**
     * Registers the subscriber unless it is registered already.
     */
    public static void registerIfNeeded(Object subscriber) {
        if (!bus().isRegistered(subscriber)) {
            bus().register(subscriber);
        }
    }

    /**
     * Stops delivery to the subscriber, as callers do when it is destroyed: it is unregistered
     * if it is registered.
     */
    public static void cancelEventDelivery(Object subscriber) {
        if (bus().isRegistered(subscriber)) {
            bus().unregister(subscriber);
        }
    }

    public static void removeAllStickyEvents() {
        bus().removeAllStickyEvents();
    }

    /**
     * Returns null when no sticky event of that type is held.
     */
    public static <T> T getStickyEvent(Class<T> eventType) {
        return bus().getStickyEvent(eventType);
    }

    public static boolean removeStickyEvent(Object event) {
        return bus().removeStickyEvent(event);
    }
}
