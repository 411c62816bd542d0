/*
 * One shared Handler on the main looper. post always queues the task, even when called from the
 * main thread, so the task runs after the current message finishes. The task must not be null,
 * because it is run without a check.
 */
package com.melnodex.opera.base.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread after the current work.
 */
public class ThreadHelper {

    public interface Task {
        void run();
    }

    private static final ThreadHelper INSTANCE = new ThreadHelper();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ThreadHelper getInstance() {
        return INSTANCE;
    }

    public void post(final Task task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }
}
