package com.melnodex.oldboy.network.cache;

/**
 *  定义缓存的类型
 */
public interface CacheCategory {
    /** HTTP缓存 */
    static final String CATEGORY_HTTP = "HTTP_CACHE";
    /** 小图缓存 */
    static final String CATEGORY_SMALLPIC = "SMALLPIC_CACHE";
}
