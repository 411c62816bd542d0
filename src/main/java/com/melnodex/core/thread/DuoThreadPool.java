/*
 * Lazily creates three executors, one per JobType, and sends each job to the executor for its
 * type; a null type runs as NORMAL. NORMAL uses two fixed threads and NET uses four. IMMEDIATELY
 * uses an unbounded cached pool that starts a new thread whenever none is idle. All threads are
 * daemons, and no pool is ever shut down.
 */
package com.melnodex.core.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background threads, one pool per kind of job: NORMAL jobs share a small pool, NET jobs
 * (network reads) a larger one, and IMMEDIATELY jobs get a thread at once. post runs a job on the
 * main thread.
 */
public final class DuoThreadPool {

    public enum JobType {
        NORMAL, NET, IMMEDIATELY
    }

    /**
     * Bound to the main looper when the class loads, so post works from any thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ExecutorService normalPool;
    private static ExecutorService netPool;
    private static ExecutorService immediatePool;

    private DuoThreadPool() {
    }

    /**
     * Names threads by prefix and a running count, for example DuoNet-1 and DuoNet-2, which shows
     * the owning pool in thread dumps.
     */
    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                // Daemon threads do not keep the process alive, so jobs still queued are dropped
                // when it exits.
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /**
     * Synchronized so that two threads asking at the same moment cannot each create a pool for the
     * same type.
     */
    private static synchronized ExecutorService pool(JobType type) {
        if (type == JobType.NET) {
            if (netPool == null) {
                netPool = Executors.newFixedThreadPool(4, factory("DuoNet"));
            }
            return netPool;
        }
        if (type == JobType.IMMEDIATELY) {
            if (immediatePool == null) {
                immediatePool = Executors.newCachedThreadPool(factory("DuoNow"));
            }
            return immediatePool;
        }
        if (normalPool == null) {
            normalPool = Executors.newFixedThreadPool(2, factory("DuoJob"));
        }
        return normalPool;
    }

    /**
     * The returned Future lets the caller wait or cancel. An exception thrown by the job is stored
     * in the Future instead of reaching the thread.
     */
    public static Future<?> submit(JobType type, Runnable job) {
        return pool(type == null ? JobType.NORMAL : type).submit(job);
    }

    /**
     * execute and runJob go through submit and drop the Future, so nothing reports a job's
     * exception to their callers.
     */
    public static void execute(JobType type, Runnable job) {
        submit(type, job);
    }

    public static void runJob(JobType type, Runnable job) {
        submit(type, job);
    }

    /** Runs the job on the main thread. */
    public static void post(Runnable job) {
        MAIN.post(job);
    }
}
