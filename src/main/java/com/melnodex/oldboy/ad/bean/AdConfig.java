/*
 * Configuration of one ad source slot, filled by the parsing subclasses, that sorts by ascending
 * priority and counts as fresh for thirty minutes after loadTime.
 */
package com.melnodex.oldboy.ad.bean;

public class AdConfig implements Comparable {
    public String adId;
    public String source;
    public int priority; //优先级，越小优先级越高
    public int buffCount; //api缓存广告数
    public int requestCount; //一次请求数量
    public long loadTime; //加载时间
    public boolean isBidding; //是否竞价广告
    public int loadCount = 0; //加载次数
    public float price;

    public boolean isFresh() {
        // With loadTime left at 0 the difference is the whole epoch time, so a config that was
        // never loaded is never fresh.
        return System.currentTimeMillis() - loadTime < 30 * 60000;//加载超过半个小时，认为无效
    }

    @Override
    public int compareTo(Object o) {
        AdConfig data = (AdConfig) o;
        return Integer.compare(priority, data.priority);
    }
}
