/*
 * upload and download both run transfer. transfer opens one HttpURLConnection, reports connection
 * states through changeState, hands the body to readBody and ends with onEnd. The connection and
 * the cancelled flag are shared with cancel, which may run on another thread. cancel marks the
 * transfer and disconnects, and either the failing read or the flag check then yields
 * NetErrors.CANCEL. These fields hold only the current transfer, so one instance carries one
 * transfer at a time.
 */
package com.melnodex.oldboy.net.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * The http(s) transfer that TransferFactory hands out, on HttpURLConnection. The body goes to the
 * data listener in chunks (onHeader, onData, then onEnd with the result code of NetErrors); a
 * listener returning false stops the transfer as a cancel.
 */
public class HttpTransfer extends BaseConnection {

    /**
     * Values are in milliseconds, as HttpURLConnection takes them: 15 s to connect and 30 s
     * between reads.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final int BUFFER_SIZE = 8192;

    private final TransferFactory factory;
    /**
     * Marked volatile because cancel runs on a different thread from transfer. transfer sets it
     * back to false whenever it starts.
     */
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public HttpTransfer(TransferFactory factory) {
        this.factory = factory;
    }

    @Override
    public String getProtocol() {
        return "http";
    }

    @Override
    public int upload(String postUrl, byte[] text, String type) throws IOException, Exception {
        // Start 0 with end -1 sends no Range header, and a non-null body makes the request a POST.
        return transfer(postUrl, text, type, 0, -1);
    }

    @Override
    public int download(String url, long startTime, long endTime) throws IOException, Exception {
        // startTime and endTime are used as byte positions in the Range header.
        return transfer(url, null, null, startTime, endTime);
    }

    @Override
    public boolean cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            // Disconnecting makes a blocked connect or read fail with an IOException. transfer
            // reports that as CANCEL, because the flag is already set.
            conn.disconnect();
        }
        // Always returns true, whether or not a transfer was running.
        return true;
    }

    private void changeState(int value) {
        // The state is stored first and the listener told afterwards, with 0 as its third
        // argument.
        setState(value);
        if (stateListener != null) {
            stateListener.onState(this, value, 0);
        }
    }

    /**
     * @param start first byte wanted, 0 for the whole body
     * @param end   last byte wanted, -1 for the end of the body
     */
    private int transfer(String url, byte[] body, String contentType, long start, long end) throws Exception {
        cancelled = false;
        int result = NetErrors.SUCCESS;
        // cause ends up as the HTTP status when one was received, and 0 otherwise; onEnd receives
        // both values.
        int cause = 0;
        changeState(PS_CONNECTING);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // Examples: start 0 with end -1 sends no Range; start 100 with end -1 sends
            // "bytes=100-"; start 0 with end 499 sends "bytes=0-499".
            if (start > 0 || end >= 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-" + (end >= 0 ? String.valueOf(end) : ""));
            }
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                // A fixed length streams the body without buffering it and sets Content-Length to
                // body.length.
                conn.setFixedLengthStreamingMode(body.length);
            }
            // onOpen fires before the connection is actually made, which happens in
            // getOutputStream or getResponseCode.
            if (listener != null) {
                listener.onOpen(this);
            }
            if (body != null) {
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            cause = code;
            changeState(PS_CONNECTED);
            // A 404 ends with NOT_FOUND_404, with no onHeader call and no body read.
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                result = NetErrors.NOT_FOUND_404;
            } else {
                int total = conn.getContentLength();
                // The text passed is the toString of the header map, and total is -1 when the
                // length is unknown. Returning false cancels before any body is read.
                if (dataListener != null && !dataListener.onHeader(conn.getHeaderFields().toString(), code, total)) {
                    result = NetErrors.CANCEL;
                } else {
                    result = readBody(conn, code, total);
                }
            }
        } catch (SocketTimeoutException e) {
            // The latest exception is kept in the static NetErrors.EXCEPTION, which all transfers
            // share.
            NetErrors.EXCEPTION = e;
            // A timeout counts as CANCEL when cancel came first, and as a timeout otherwise.
            result = cancelled ? NetErrors.CANCEL : NetErrors.CONNECT_TIMEOUT_FOR_IO_ERROR;
        } catch (UnknownHostException e) {
            NetErrors.EXCEPTION = e;
            result = NetErrors.HOST_NAME_RESOLVE_ERROR;
        } catch (IOException e) {
            NetErrors.EXCEPTION = e;
            result = cancelled ? NetErrors.CANCEL : NetErrors.CONNECT_ERROR;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            connection = null;
            // The state returns to PS_INITILIZED and onClose is called whether the transfer
            // succeeded, failed or was cancelled.
            changeState(PS_INITILIZED);
            if (listener != null) {
                listener.onClose(this);
            }
        }
        // Exceptions that are not IOException leave the method right after the finally block, so
        // onEnd is not called for them.
        if (dataListener != null) {
            dataListener.onEnd(result, cause);
        }
        return result;
    }

    private int readBody(HttpURLConnection conn, int code, int total) throws IOException {
        // From status 400 up, the server's error body is read instead, so error pages still reach
        // onData. The caller tells them apart by the code passed to onHeader.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            // Having no stream to read counts as success; the status is still available in cause.
            return NetErrors.SUCCESS;
        }
        changeState(PS_IOACCESS);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                // The flag is checked after each read returns, so the bytes of a read that
                // finished after cancel are dropped.
                if (cancelled) {
                    return NetErrors.CANCEL;
                }
                done += n;
                if (dataListener != null && !dataListener.onData(buffer, 0, n)) {
                    return NetErrors.CANCEL;
                }
                if (progressListener != null) {
                    // done counts the bytes so far; total may be -1 when the server sent no
                    // length.
                    progressListener.onProgress(this, total, done);
                }
            }
            // A cancel that arrived during the last read still ends as CANCEL.
            return cancelled ? NetErrors.CANCEL : NetErrors.SUCCESS;
        } finally {
            in.close();
        }
    }
}
