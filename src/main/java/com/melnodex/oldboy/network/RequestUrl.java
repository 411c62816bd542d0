/*
 * Describes one request: the URL plus the group, key, expiry and version used to cache its reply.
 * The default expiry is 3600 × 24 = 86400 seconds.
 */
package com.melnodex.oldboy.network;

public class RequestUrl {
    /**
     * A null or empty key turns off both the cache write and the signature appended by addSig.
     */
    private String cacheKey;            // cache键
    private String cacheGroup;          // cache组
    private int cacheExpireSeconds = 3600 * 24;    // cache过期时间
    private int cacheVersion = 1;       // 缓存版本
    private String url;                   // URL

    public String getCacheKey() {
        return cacheKey;
    }

    public String getCacheGroup() {
        return cacheGroup;
    }

    public int getCacheExpireSeconds() {
        return cacheExpireSeconds;
    }

    public int getCacheVersion() {
        return cacheVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setCacheGroup(String cacheGroup) {
        this.cacheGroup = cacheGroup;
    }

    public void setCacheExpireSeconds(int cacheExpireSeconds) {
        this.cacheExpireSeconds = cacheExpireSeconds;
    }

    public void setCacheVersion(int cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    /**
     * Also called by addSig, which replaces the URL with one carrying the signature.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public RequestUrl() {}

    public RequestUrl(String url) {
        this.url = url;
    }
}
