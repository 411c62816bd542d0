/*
 * Builds HttpURLConnection objects for a URL, optionally through an HTTP proxy and from a byte
 * offset, with fixed connect and read timeouts. The open and openWithProxy helpers both delegate
 * to openWithOffset with offset zero. Creation is retried up to CONNECT_TRY times while it throws,
 * and null is returned if every attempt fails.
 */
package com.melnodex.oldboy.net.impl;

import com.melnodex.base.log.AppLog;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class HttpUtil {
    private final static String TAG = "HttpUtil";
    public static final byte[] CRLF = new byte[]{0x0d, 0x0a};

    /**
     * Timeouts are in milliseconds and are mutable statics, so changing them affects every
     * connection opened afterwards.
     */
    public static int SOCKET_CONNECT_TIMEOUT = 15000;

    public static int SOCKET_READ_TIMEOUT = 30000;

    public static final int CONNECT_TRY = 3; // 重试次数

    public static HttpURLConnection open(String url) {
        return openWithOffset(url, 0, null);
    }

    public static HttpURLConnection openWithOffset(String url, long offset, InetSocketAddress proxyAddress) {

        if (url == null)
            throw new NullPointerException("parameter url is null!");

        int tryCount = 0;
        HttpURLConnection connection = null;
        // The loop stops at the first attempt that produces a connection. A failure resets the
        // connection to null so the next pass retries.
        while (tryCount < CONNECT_TRY && connection == null) {
            try {
                URL address = new URL(url);

                // build URLConnection
                if (proxyAddress == null) {
                    AppLog.d(TAG, "proxy null");
                    connection = (HttpURLConnection) address.openConnection();
                } else {
                    AppLog.d(TAG, "proxy: " + proxyAddress);
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddress);
                    connection = (HttpURLConnection) address.openConnection(proxy);
                    connection.setDoInput(true);
                }

                // offset
                if (offset > 0) {
                    // Asks the server for the rest of the resource: an offset of 1024 sends
                    // bytes=1024-, while zero or a negative offset sends no range.
                    connection.setRequestProperty("RANGE", "bytes=" + offset + "-");
                }

                // set timeout
                connection.setConnectTimeout(SOCKET_CONNECT_TIMEOUT);
                connection.setReadTimeout(SOCKET_READ_TIMEOUT);
            } catch (Exception e) {
                AppLog.e(TAG, e);
                connection = null;
            }
            tryCount++;
        }

        return connection;
    }

    public static HttpURLConnection openWithProxy(String url, InetSocketAddress proxyAddress) {
        return openWithOffset(url, 0, proxyAddress);
    }


}
