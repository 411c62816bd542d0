package com.youku.playerservice.ad;

/**
 * 广告请求参数，随VideoAdvInfo保存.
 */
public class AdRequestParams {
}
