/*
 * Stand-in for android.arch.core.executor.ArchTaskExecutor (android.arch.core runtime, not
 * served), as the served Room 1.1.1 runtime and the LiveData stand-in call it: a disk-IO thread
 * pool, posting to the main thread, and telling whether this is the main thread.
 */
package android.arch.core.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike the library's ArchTaskExecutor, this stub has no setDelegate. Disk work always goes to
 * its two-thread pool and main-thread work to the main looper, and neither can be swapped out.
 */
public class ArchTaskExecutor {

    private static volatile ArchTaskExecutor sInstance;

    private final ExecutorService mDiskIO = Executors.newFixedThreadPool(2);
    private volatile Handler mMainHandler;

    private ArchTaskExecutor() {
    }

    public static ArchTaskExecutor getInstance() {
        if (sInstance == null) {
            synchronized (ArchTaskExecutor.class) {
                if (sInstance == null) {
                    sInstance = new ArchTaskExecutor();
                }
            }
        }
        return sInstance;
    }

    public void executeOnDiskIO(Runnable runnable) {
        mDiskIO.execute(runnable);
    }

    public void postToMainThread(Runnable runnable) {
        if (mMainHandler == null) {
            synchronized (this) {
                if (mMainHandler == null) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mMainHandler.post(runnable);
    }

    public void executeOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            postToMainThread(runnable);
        }
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
