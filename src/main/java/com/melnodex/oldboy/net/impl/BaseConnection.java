/*
 * Abstract base for transfer connections that holds the client callbacks and a numeric progress
 * state shared by subclasses. Callers register data, progress, open/close and state listeners
 * through setters, and subclasses report through those listeners. Subclasses move the state
 * forward with setState. State reads and writes are synchronized on the instance, and isConnected
 * is derived from that state.
 */
package com.melnodex.oldboy.net.impl;

import java.io.IOException;

public abstract class BaseConnection implements Transfer {
    /**
     * States rise in order from uninitialised through connecting to doing I/O, so comparisons such
     * as isConnected rely on this numeric ordering.
     */
    public static final int PS_UNINITLIZED = -1;

    public static final int PS_INITILIZED = 0;
    public static final int PS_CONNECTING = 1;
    public static final int PS_CONNECTED = 2;
    public static final int PS_IOACCESS = 3;

    // 客户端回调
    protected DataListener dataListener;
    protected ProgressListener progressListener;
    protected ConnectionListener listener;

    protected StateListener stateListener;
    protected int state = PS_UNINITLIZED;

    public BaseConnection() {
        dataListener = null;
        progressListener = null;
        listener = null;

        stateListener = null;
        // A freshly built connection starts in the initialised state, replacing the field's
        // uninitialised default.
        state = PS_INITILIZED;
    }

    public synchronized int getState() {
        return state;
    }

    protected synchronized void setState(int value) {
        state = value;
    }

    public boolean isConnected() {
        // True for both the connected and the I/O-access states, since both are numerically at
        // least PS_CONNECTED.
        return (getState() >= BaseConnection.PS_CONNECTED);
    }

    public abstract String getProtocol();

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    protected void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public interface DataListener {
        boolean onHeader(String headers, int statCode, int totalSize);

        boolean onData(byte[] data, int offset, int len);

        void onEnd(int result, int cause) throws IOException, Exception;
    }

    public interface ProgressListener {
        /**
         * @param total     data size to transfer
         * @param transfered
         */
        void onProgress(BaseConnection bc, int total, int transfered);
    }

    public interface ConnectionListener {
        /**
         * called when the connection is opened
         */
        void onOpen(BaseConnection handler);

        void onClose(BaseConnection handler);
    }

    public interface StateListener {
        void onState(BaseConnection handler, int state, int subState);
    }
}
