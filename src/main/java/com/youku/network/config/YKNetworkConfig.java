/*
 * Decides whether a request URL goes through OkHttp or the network SDK, and reads an optional
 * OkHttp length limit from Orange config. getCallType checks, in order, whether this is the main
 * process (other processes get OkHttp), whether the URL is empty, whether it has an explicit
 * non-80 port, and then the host test in HttpUtils, falling back to defaultCallType. The
 * main-process answer is computed once and cached in static state.
 */
package com.youku.network.config;

import android.text.TextUtils;

import com.taobao.orange.OrangeConfig;
import com.youku.httpcommunication.HttpLogger;
import com.youku.httpcommunication.HttpUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class YKNetworkConfig {
    private static boolean cachedMainProcess = false;
    private static CallType defaultCallType = CallType.OKHTTP;
    private static volatile boolean initialized = false;

    private static boolean hasCustomPort(String url) {
        boolean customPort = false;
        try {
            int port = new URL(url).getPort();
            if (!(port == -1 || port == 80)) {
                customPort = true;
            }
            return customPort;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isMainProcess() {
        // Double-checked locking: initialized is volatile and is written after cachedMainProcess,
        // so a thread that sees true also sees the cached value.
        if (!initialized) {
            synchronized (YKNetworkConfig.class) {
                if (!initialized) {
                    cachedMainProcess = HttpUtils.isInMainProcess();
                    initialized = true;
                }
            }
        }
        return cachedMainProcess;
    }

    public static CallType getCallType(String url) {
        HttpLogger.log("YKNetwork", "isMainProcess---" + cachedMainProcess + "--url--:" + url);
        if (!isMainProcess()) {
            return CallType.OKHTTP;
        }
        if (TextUtils.isEmpty(url)) {
            return defaultCallType;
        }
        if (hasCustomPort(url)) {
            return CallType.OKHTTP;
        }
        if (isNetworkSdkHost(url)) {
            return CallType.NETWORKSDK;
        }
        return defaultCallType;
    }

    private static boolean isNetworkSdkHost(String url) {
        try {
            return HttpUtils.shouldUseNetworkSdk(new URL(url).getHost());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static long getOkhttpLengthLimit() {
        // Stays -1, meaning no limit, when the key is missing or its value fails to parse.
        long limit = -1;
        try {
            limit = Long.parseLong(OrangeConfig.getInstance().getConfig("network_config", "okhttp_length_limit", "-1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return limit;
    }

    /**
     * With maxLength 1000, a contentLength of 1001 exceeds the limit and 1000 does not.
     */
    public static boolean exceedsLimit(long contentLength, long maxLength) {
        return maxLength != -1 && contentLength > maxLength;
    }

    /**
     * 网络请求走的通道：OkHttp或阿里网络库.
     */
    public enum CallType {
        OKHTTP, NETWORKSDK
    }
}
