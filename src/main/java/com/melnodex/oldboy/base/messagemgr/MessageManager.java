/*
 * Keeps, for each MessageID, an ordered list of observers and delivers notifications through a
 * Caller on the main looper. Attach and detach update the list and report the change to
 * MessageManager2. syncNotify walks the list using a node pushed onto MessageManager2, and every
 * async method posts to a handler on the main looper. All the alias methods forward to
 * attachMessage, detachMessage, asyncNotify or asyncRun.
 */
package com.melnodex.oldboy.base.messagemgr;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * 消息分发: observers attach to a {@link MessageID}; a notify calls {@link Caller#call()} once
 * for each observer of that id, with {@link Caller#ob} set to it, on the UI thread.
 * <p>
 * While a synchronous notify runs, {@link MessageManager2} keeps its position, so observers that
 * attach or detach from inside a call neither miss the message nor get it twice.
 */
public class MessageManager {

    private static final MessageManager sInstance = new MessageManager();

    /**
     * A list is created on the first attach for an id and stays in the map even after it empties.
     */
    private final EnumMap<MessageID, ArrayList<MessageObserver>> observers =
            new EnumMap<MessageID, ArrayList<MessageObserver>>(MessageID.class);
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MessageManager getInstance() {
        return sInstance;
    }

    /**
     * 通知每个观察者: ob is the observer being called.
     */
    public abstract static class Caller<T> {
        public T ob;

        public abstract void call();
    }

    /**
     * A piece of work run on the UI thread (asyncRun) or, as a Runnable, on a pool thread.
     */
    public abstract static class Runner implements Runnable {
        public abstract void call();

        @Override
        public void run() {
            call();
        }
    }

    public void attachMessage(MessageID id, MessageObserver observer) {
        if (observer == null) {
            return;
        }
        ArrayList<MessageObserver> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<MessageObserver>();
            observers.put(id, list);
        }
        // An observer already in the list is not added again, so each notify calls it at most
        // once.
        if (list.contains(observer)) {
            return;
        }
        list.add(observer);
        // Reported only after the list has grown, and only for a real addition.
        MessageManager2.increaseCounter(id.ordinal());
    }

    public void detachMessage(MessageID id, MessageObserver observer) {
        ArrayList<MessageObserver> list = observers.get(id);
        if (list == null) {
            return;
        }
        // The index is taken before removal because decreaseCounter is given the position the
        // observer held.
        int pos = list.indexOf(observer);
        if (pos < 0) {
            return;
        }
        list.remove(pos);
        MessageManager2.decreaseCounter(id.ordinal(), pos);
    }

    public void attach(MessageID id, MessageObserver observer) {
        attachMessage(id, observer);
    }

    public void register(MessageID id, MessageObserver observer) {
        attachMessage(id, observer);
    }

    public void addObserver(MessageID id, MessageObserver observer) {
        attachMessage(id, observer);
    }

    public void attachObserver(MessageID id, MessageObserver observer) {
        attachMessage(id, observer);
    }

    public void detach(MessageID id, MessageObserver observer) {
        detachMessage(id, observer);
    }

    public void unregister(MessageID id, MessageObserver observer) {
        detachMessage(id, observer);
    }

    public void removeObserver(MessageID id, MessageObserver observer) {
        detachMessage(id, observer);
    }

    public void detachObserver(MessageID id, MessageObserver observer) {
        detachMessage(id, observer);
    }

    /**
     * Calls the observers now when on the UI thread, otherwise as soon as the UI thread is free.
     */
    public <T> void syncNotify(MessageID id, Caller<T> caller) {
        // Off the UI thread nothing runs now; the notify is re-posted and reaches this method
        // again on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            asyncNotify(id, caller);
            return;
        }
        ArrayList<MessageObserver> list = observers.get(id);
        // No observers means no node is pushed, so nothing needs popping.
        if (list == null || list.isEmpty()) {
            return;
        }
        MessageManager2.MessageNode node = MessageManager2.push(id.ordinal(), list.size());
        try {
            // The loop reads node.level and node.count, not list.size(), so MessageManager2 can
            // move them while observers attach or detach inside call().
            for (node.level = 0; node.level < node.count; ++node.level) {
                callOne(caller, list.get(node.level));
            }
        } finally {
            // Popped in finally, so an observer's exception still removes this node.
            MessageManager2.pop();
        }
    }

    /**
     * One id can have observers of two interfaces (OBSERVER_MVCACHE: MVCacheObserver and
     * MvCacheListener); an observer that is not of the caller's type is skipped.
     */
    @SuppressWarnings("unchecked")
    private <T> void callOne(Caller<T> caller, MessageObserver observer) {
        // The unchecked cast is not checked here; a wrong type surfaces as ClassCastException once
        // call() uses ob as T.
        caller.ob = (T) observer;
        try {
            caller.call();
        } catch (ClassCastException e) {
            // not an observer of this caller's interface
        } finally {
            // Cleared so the caller keeps no reference to the last observer it called.
            caller.ob = null;
        }
    }

    /**
     * Calls the observers later on the UI thread.
     */
    public <T> void asyncNotify(final MessageID id, final Caller<T> caller) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                syncNotify(id, caller);
            }
        });
    }

    /**
     * Both aliases are asynchronous, even when called on the UI thread.
     */
    public <T> void sendMessage(MessageID id, Caller<T> caller) {
        asyncNotify(id, caller);
    }

    public <T> void notifyObservers(MessageID id, Caller<T> caller) {
        asyncNotify(id, caller);
    }

    /**
     * Runs the work later on the UI thread.
     */
    public void asyncRun(final Runner runner) {
        // Always posted, never run inline, even from the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                runner.call();
            }
        });
    }

    public void post(Runner runner) {
        asyncRun(runner);
    }

    public void postRunner(Runner runner) {
        asyncRun(runner);
    }
}
