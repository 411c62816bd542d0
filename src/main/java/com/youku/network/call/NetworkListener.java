/*
 * Reads a network response body into memory and hands the finish event to the subclass on a pooled
 * thread. ResponseReadTask fills outputStream, then, holding the listener's lock, meets the finish
 * side through pendingEvent and pendingFinish. If an event is already waiting it is delivered at
 * once; otherwise pendingFinish records that reading is done. notifyListener always schedules a
 * NotifyFinishTask on the shared pool, so notifyFinish never runs on the thread that read the
 * body.
 */
package com.youku.network.call;

import anetwork.channel.NetworkEvent;
import anetwork.channel.aidl.ParcelableInputStream;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mtopsdk.network.util.NetworkUtils;

/**
 * 网络库回调：响应流先读入outputStream；读完并收到结束事件后，在另一线程回调notifyFinish.
 */
public abstract class NetworkListener {
    /**
     * One cached pool is shared by every listener; it creates threads on demand and reuses idle
     * ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Starting capacity of outputStream when the stream reports no positive length; for example,
     * length() of 0 gives a 1024-byte initial buffer.
     */
    int defaultBufferSize = 1024;
    /**
     * Holds the body after a successful read; it is null before any read and after a read that
     * threw an Exception.
     */
    ByteArrayOutputStream outputStream;
    /**
     * A finish event that arrived before reading ended; it is only read here while holding the
     * listener's lock.
     */
    NetworkEvent.FinishEvent pendingEvent;
    /**
     * Set true while holding the same lock once reading has ended and no event was waiting.
     */
    boolean pendingFinish;

    /** 在另一线程回调结束事件. */
    void notifyListener(NetworkEvent.FinishEvent finishEvent, Object context) {
        // Each call submits a new task, so two calls deliver the event twice.
        EXECUTOR.execute(new NotifyFinishTask(this, finishEvent, context));
    }

    /** 响应结束：outputStream为null表示响应体读取失败. */
    abstract void notifyFinish(NetworkEvent.FinishEvent finishEvent, Object context);

    /**
     * Drains the response stream into the listener's buffer off the calling thread, then either
     * delivers a finish event that already arrived or marks that reading is done so the event can be
     * delivered later.
     */
    static class ResponseReadTask implements Runnable {
        final NetworkListener listener;
        final Object context;
        final ParcelableInputStream inputStream;

        ResponseReadTask(NetworkListener networkListener, ParcelableInputStream inputStream, Object context) {
            this.listener = networkListener;
            this.inputStream = inputStream;
            this.context = context;
        }

        public void run() {
            try {
                // A non-positive reported length falls back to the listener's default size; this only
                // sizes the initial buffer, which grows as needed.
                int length = this.inputStream.length() > 0 ? this.inputStream.length() : this.listener.defaultBufferSize;
                this.listener.outputStream = new ByteArrayOutputStream(length);
                // The read chunk is always 4096 bytes, whatever the initial capacity: a 10000-byte
                // body takes reads of 4096, 4096 and 1808 bytes, then -1.
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = this.inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    this.listener.outputStream.write(buffer, 0, read);
                }
            } catch (Exception e) {
                // Leaving the buffer null tells later consumers that the body could not be read.
                this.listener.outputStream = null;
            } catch (Throwable t) {
                // Non-Exception throwables (errors) still close both streams before propagating, and
                // they skip the finish handoff.
                if (this.inputStream != null) {
                    try {
                        this.inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                NetworkUtils.closeQuietly(this.listener.outputStream);
                throw t;
            }
            // This closing step runs after both a normal end and an Exception, so the handoff
            // below also happens when the body failed.
            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                } catch (Exception e) {
                }
            }
            // Closing a ByteArrayOutputStream has no effect on its contents, so the body can still
            // be read with toByteArray afterwards.
            NetworkUtils.closeQuietly(this.listener.outputStream);
            // Locked on the listener so this check and the finish path cannot both see "not ready" and
            // drop the event; whichever runs second delivers it.
            synchronized (this.listener) {
                if (this.listener.pendingEvent != null) {
                    // The context passed on is this task's own, not one stored with the event.
                    this.listener.notifyListener(this.listener.pendingEvent, this.context);
                } else {
                    this.listener.pendingFinish = true;
                }
            }
        }
    }

    /**
     * Defers notifyFinish onto another thread with the event and context captured at scheduling time.
     */
    static class NotifyFinishTask implements Runnable {
        final NetworkListener listener;
        final NetworkEvent.FinishEvent finishEvent;
        final Object context;

        NotifyFinishTask(NetworkListener networkListener, NetworkEvent.FinishEvent finishEvent, Object context) {
            this.listener = networkListener;
            this.finishEvent = finishEvent;
            this.context = context;
        }

        public void run() {
            // notifyFinish runs on a pool thread, not on the thread that scheduled it.
            this.listener.notifyFinish(this.finishEvent, this.context);
        }
    }
}
