package com.melnodex.oldboy.base.messagemgr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 消息线程管理
 * <p>
 * 该类默认生成了工作线程的线程类。
 */
public final class ThreadMessageHandler {

    private HandlerThread handlerThread = null;
    private Handler handler = null;

    public ThreadMessageHandler() {
        // The thread starts at once. getLooper blocks until its looper is ready, and this class
        // never quits it.
        handlerThread = new HandlerThread("core.ThreadMessageHandler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * constructor from an outside thread looper
     * <p>
     * assure the outside thread looper will be quit
     */
    public ThreadMessageHandler(Looper looper) {
        // No thread is created here, so handlerThread stays null. The owner of the looper is
        // responsible for quitting it.
        handler = new Handler(looper);
    }
}
