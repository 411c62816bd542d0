package com.youku.playerservice.data;

/** Stand-in for the Youku player service's description of one play source. */
public class MediaDataSource {
    private final String url;
    private final int duration;
    private final boolean local;
    private final CacheInfo cacheInfo;
    private String drmKey;
    private String firstSubtitleUrl;
    private String secondSubtitleUrl;
    private boolean hardwareDecode;

    public MediaDataSource(String url, int duration, boolean local, boolean cached) {
        this.url = url;
        this.duration = duration;
        this.local = local;
        this.cacheInfo = new CacheInfo(cached);
    }

    /** Whether the source is in the local cache. */
    public static class CacheInfo {
        private final boolean cached;

        public CacheInfo(boolean cached) {
            this.cached = cached;
        }

        public boolean isCached() {
            return cached;
        }
    }

    public int getDuration() {
        return duration;
    }

    public boolean isLocal() {
        return local;
    }

    public CacheInfo getCacheInfo() {
        return cacheInfo;
    }

    public String getDrmKey() {
        return drmKey;
    }

    public String getFirstSubtitleUrl() {
        return firstSubtitleUrl;
    }

    public String getSecondSubtitleUrl() {
        return secondSubtitleUrl;
    }

    public void setHardwareDecode(boolean hardwareDecode) {
        this.hardwareDecode = hardwareDecode;
    }

    public String getLogInfo() {
        return "url=" + url + " duration=" + duration + " local=" + local + " hwDecode=" + hardwareDecode;
    }
}
