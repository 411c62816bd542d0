/*
 * Lazily creates and hands out single shared instances of the cache repository, the MV cache
 * manager and the main play controller through static getters. Each getter builds its object on
 * the first call and returns the same stored object afterwards. The class cannot be instantiated.
 */
package com.melnodex.oldboy.lifecycle;

import com.melnodex.oldboy.media.mvcache.MVCacheMgr;
import com.melnodex.oldboy.media.mvcache.MVCacheMgrImpl;
import com.melnodex.oldboy.media.mvcache.repository.CacheRepository;
import com.melnodex.oldboy.media.mvcache.repository.CacheRepositoryImpl;
import com.melnodex.oldboy.ui.controller.MainPlayCtrl;

/**
 * 共享组件的懒加载获取入口
 */
public final class NetworkPolicy {
    private static CacheRepository cacheStore;

    private static MVCacheMgr mvCacheMgr;

    private static MainPlayCtrl mainPlayCtrl;

    private NetworkPolicy() {
    }

    public static CacheRepository getCacheStore() {
        if (cacheStore == null) {
            cacheStore = new CacheRepositoryImpl();
        }
        return cacheStore;
    }

    public static MVCacheMgr getMvCacheMgr() {
        if (mvCacheMgr == null) {
            mvCacheMgr = new MVCacheMgrImpl();
        }
        return mvCacheMgr;
    }

    public static MainPlayCtrl getMainPlayCtrl() {
        if (mainPlayCtrl == null) {
            // Takes the controller from its own getInstance instead of constructing one, then
            // keeps that reference for later calls.
            mainPlayCtrl = MainPlayCtrl.getInstance();
        }
        return mainPlayCtrl;
    }
}
