package com.youku.network.config;

/**
 * 网络请求走的通道：OkHttp或阿里网络库.
 */
public enum YKNetworkConfig$CallType {
    OKHTTP, NETWORKSDK
}
