package com.melnodex.oldboy.data.global;

/**
 * The share platforms' app keys, as registered with each platform.
 */
public enum PlatformIds {
    WeiXin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET"),
    QQ("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

    public final String AppId;
    public final String AppSecret;

    PlatformIds(String appId, String appSecret) {
        this.AppId = appId;
        this.AppSecret = appSecret;
    }
}
