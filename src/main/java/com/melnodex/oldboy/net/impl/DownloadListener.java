package com.melnodex.oldboy.net.impl;

import java.io.IOException;

/**
 * UrlConnection's forwarder maps onHeader to onStart, onData to onData and onEnd to onFinish, and
 * returns these booleans to the active connection.
 */
public interface DownloadListener {

    /**
     * update current info when start transfer
     *
     * @param statCode
     * @param totSize
     */
    boolean onStart(int statCode, int totSize);

    /**
     * notify download finished
     *
     * @param result
     * @param totSize
     */
    void onFinish(int result, int totSize) throws IOException, Exception;

    /**
     * call if data received
     *
     * @param buf    buffer
     * @param offset offset in buffer
     * @param len    data size
     */
    boolean onData(byte[] buf, int offset, int len);
}
