/*
 * Holds three process-wide executors: a single thread for tasks that must run one after another, a
 * fixed pool of three threads for network work, and one that runs work on the main thread. The
 * single instance is created lazily on the first getInstance call through the holder class, whose
 * initialization the JVM runs once.
 */
package com.melnodex.common;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    private final Executor serialExecutor;
    private final Executor networkExecutor;
    private final Executor mainExecutor;

    private static class SingletonHolder {
        private final static AppExecutors instance = new AppExecutors();
    }

    public static AppExecutors getInstance() {
        return SingletonHolder.instance;
    }

    public Executor getSerialExecutor() {
        return serialExecutor;
    }

    public Executor getMainExecutor() {
        return mainExecutor;
    }

    public Executor getNetworkExecutor() {
        return networkExecutor;
    }

    private AppExecutors(Executor serialExecutor,
                         Executor networkExecutor,
                         Executor mainExecutor) {
        this.serialExecutor = serialExecutor;
        this.networkExecutor = networkExecutor;
        this.mainExecutor = mainExecutor;
    }

    private AppExecutors() {
        this(Executors.newSingleThreadExecutor(),
                Executors.newFixedThreadPool(3),
                new MainThreadExecutor());
    }


    /**
     * Runs the command at once when the caller is already on the main thread, so it finishes
     * before execute returns. From any other thread it posts the command to a main-looper Handler
     * to run later.
     */
    private static class MainThreadExecutor implements Executor {
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                //是主线程
                command.run();
            } else {
                mainHandler.post(command);
            }
        }
    }
}
