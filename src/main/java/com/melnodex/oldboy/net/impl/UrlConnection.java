/*
 * Front end that picks a concrete connection from TransferFactory by the URL's protocol and runs
 * the upload or download on it. The chosen connection becomes activeConnection and receives this
 * object's progress, open/close and state listeners. It reports data through a forwarder to the
 * DownloadListener. State, protocol and cancel all come from the active connection, and upload and
 * download are synchronized on this object.
 */
package com.melnodex.oldboy.net.impl;

import com.melnodex.base.log.AppLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlConnection extends BaseConnection {

    // forwards data callbacks of the active connection to the download listener
    private class ListenerForwarder implements DataListener {

        @Override
        public boolean onHeader(String headers, int statCode, int totalSize) {
            if (downloadListener != null) {
                return downloadListener.onStart(statCode, totalSize);
            } else {
                return true;
            }
        }

        @Override
        public boolean onData(byte[] data, int offset, int len) {
            if (downloadListener != null) {
                return downloadListener.onData(data, offset, len);
            } else {
                return true;
            }
        }

        @Override
        public void onEnd(int result, int cause) throws Exception {
            if (downloadListener != null) {
                downloadListener.onFinish(result, cause);
            }
        }
    }

    protected BaseConnection activeConnection = null;
    protected DownloadListener downloadListener = null;

    /**
     * @see Transfer#upload(String url, byte[] data, String contentType)
     */
    @Override
    public synchronized int upload(String destUrl, byte[] data, String contentType) throws IOException, Exception {
        URL target = null;
        try {
            target = new URL(destUrl);
        } catch (MalformedURLException e) {
            // Records the parse error in NetErrors before rejecting the URL, so callers can read
            // it through getLastErrorMessage.
            NetErrors.EXCEPTION = e;

            // the url is invalid
            throw new IllegalArgumentException("url not valid");
        }

        BaseConnection connection = null;
        try {
            connection = (BaseConnection) TransferFactory.createTransfer(target.getProtocol());
        } catch (Exception e) {
            AppLog.logException(e);

            NetErrors.EXCEPTION = e;
            // A protocol the factory cannot serve yields NetErrors.UNKNOWN rather than an
            // exception, with the cause kept in NetErrors.
            return NetErrors.UNKNOWN;
        }

        if (data == null) {
            // A null payload is sent as an empty body.
            data = new byte[0];
        }

        activeConnection = connection;

        connection.setProgressListener(this.progressListener);
        connection.setListener(this.listener);
        connection.setStateListener(this.stateListener);
        connection.setDataListener(new ListenerForwarder());
        return activeConnection.upload(destUrl, data, contentType);
    }

    @Override
    public synchronized int download(String srcUrl, long startOffset, long endOffset) throws IOException, Exception {
        // Unlike upload, URL and factory errors propagate to the caller here, and NetErrors is not
        // updated.
        URL url = new URL(srcUrl);
        BaseConnection connection = (BaseConnection) TransferFactory.createTransfer(url.getProtocol());
        activeConnection = connection;
        connection.setProgressListener(this.progressListener);
        connection.setListener(this.listener);
        connection.setStateListener(this.stateListener);
        connection.setDataListener(new ListenerForwarder());

        return activeConnection.download(srcUrl, startOffset, endOffset);
    }

    /**
     * Left empty because state is read from the active connection; this object keeps none of its
     * own.
     */
    @Override
    protected void setState(int state) {

    }

    @Override
    public int getState() {
        // With no transfer started yet, the state is PS_UNINITLIZED.
        return (activeConnection == null) ? (BaseConnection.PS_UNINITLIZED) : (activeConnection.getState());
    }

    @Override
    public boolean cancel() {
        if (activeConnection != null) {
            return activeConnection.cancel();
        }
        // With nothing running there is nothing to cancel, which counts as success.
        return true;
    }

    @Override
    public String getProtocol() {
        return (activeConnection == null) ? null : (activeConnection.getProtocol());
    }

    public int download(String srcUrl) throws IOException, Exception {
        // Requests the whole resource from offset zero, with -1 passed as the end offset.
        return download(srcUrl, 0, -1);
    }

    public int downloadFrom(String srcUrl, long offset) throws IOException, Exception {
        return download(srcUrl, offset, -1);
    }

    public int postData(String url, byte[] data) throws IOException, Exception {
        return upload(url, data, null);
    }

    /**
     * set listener before download start.
     */
    public void setDownloadListener(DownloadListener listener) {
        this.downloadListener = listener;
    }
}
