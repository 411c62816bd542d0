/*
 * Process-wide registry of observers, keyed by EventType in an EnumMap of lists, plus a
 * main-thread Handler for delayed work. register, unregister and getObservers synchronize on the
 * instance. Callers iterate the copy that getObservers returns and cast each entry to the
 * interface of its type. Observers stay referenced until they are unregistered.
 */
package com.melnodex.opera.core.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps observers by {@link EventType} and runs delayed callbacks on the main thread.
 */
public class EventBus {

    public interface Callback {
        void execute();
    }

    private static final EventBus INSTANCE = new EventBus();

    private final Map<EventType, List<Object>> observers = new EnumMap<>(EventType.class);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(EventType type, Object observer) {
        List<Object> list = observers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(type, list);
        }
        // Duplicates are dropped by equals, so registering the same observer twice still yields
        // one call per event.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void unregister(EventType type, Object observer) {
        List<Object> list = observers.get(type);
        if (list != null) {
            // An unknown type or observer makes this a no-op.
            list.remove(observer);
        }
    }

    /** A copy, so observers may unregister while being called. */
    public synchronized List<Object> getObservers(EventType type) {
        List<Object> list = observers.get(type);
        return list == null ? new ArrayList<Object>() : new ArrayList<Object>(list);
    }

    public void postDelayed(long delayMillis, final Callback callback) {
        // No lock is needed here, because Handler posting is thread-safe; the callback runs on the
        // main thread after delayMillis.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.execute();
            }
        }, delayMillis);
    }
}
