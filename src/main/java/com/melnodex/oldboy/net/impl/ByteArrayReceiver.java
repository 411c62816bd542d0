/*
 * Download listener that collects received bytes in memory and hands the whole array to a callback
 * when a transfer ends successfully. onStart opens a fresh buffer, onData appends to it, and
 * onFinish closes it, delivers the bytes and drops the buffer.
 */
package com.melnodex.oldboy.net.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteArrayReceiver extends DefaultDownloadListener {
    public interface ByteCallback {
        /**
         * on byte array result
         *
         * @param data data
         */
        void onBytes(byte data[]) throws Exception;
    }

    // default buffer size
    private static final int BUFFER_SIZE = 2048;

    private ByteArrayOutputStream buffer_ = null;

    private ByteCallback callback_ = null;

    public ByteArrayReceiver() {
        this(null);
    }

    public ByteArrayReceiver(ByteCallback callback) {
        setCallback(callback);
    }

    @Override
    public boolean onStart(int statCode, int totSize) {
        buffer_ = new ByteArrayOutputStream(BUFFER_SIZE);
        return true;
    }

    @Override
    public void onFinish(int statCode, int totSize) {
        // Either no transfer was started or the buffer was already released, so there is nothing
        // to deliver.
        if (buffer_ == null)
            return;

        try {
            buffer_.close();
        } catch (IOException e) {
            return;
        }

        // can call callback when status is NetErrors.SUCCESS
        if (statCode == NetErrors.SUCCESS && callback_ != null) {
            byte[] data = buffer_.toByteArray();

            try {
                callback_.onBytes(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Dropping the buffer makes later onData calls no-ops until the next onStart.
        buffer_ = null;
    }

    @Override
    public boolean onData(byte[] buffer, int offset, int len) {
        if (buffer_ != null)
            this.buffer_.write(buffer, offset, len);

        // continue
        return true;
    }

    /**
     * set the callback that receives the downloaded bytes.
     */
    public void setCallback(ByteCallback callback) {
        this.callback_ = callback;
    }
}
