package com.youku.network.call;

import anetwork.channel.NetworkEvent;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络库回调：响应流先读入outputStream；读完并收到结束事件后，在另一线程回调notifyFinish.
 */
public abstract class NetworkListener {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    int defaultBufferSize = 1024;
    ByteArrayOutputStream outputStream;
    NetworkEvent.FinishEvent pendingEvent;
    boolean pendingFinish;

    /** 在另一线程回调结束事件. */
    void notifyListener(NetworkEvent.FinishEvent finishEvent, Object context) {
        EXECUTOR.execute(new NetworkListener$2(this, finishEvent, context));
    }

    /** 响应结束：outputStream为null表示响应体读取失败. */
    abstract void notifyFinish(NetworkEvent.FinishEvent finishEvent, Object context);
}
