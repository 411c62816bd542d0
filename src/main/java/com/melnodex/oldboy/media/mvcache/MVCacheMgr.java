/*
 * Declares the operations a video cache manager offers for a CommonBean item at a given quality:
 * preparing and playing it, querying cache and download state, and clearing or releasing cached
 * files.
 */
package com.melnodex.oldboy.media.mvcache;

import com.melnodex.oldboy.data.CommonBean;

public interface MVCacheMgr {

    /**
     * Four distinct error codes; the implementation sends them to observers through onModeChanged
     * and onIndexChanged.
     */
    int ERROR_URL_EMPTY = 1;
    int ERROR_LOCALURL_EMPTY = 2;
    int ERROR_NETWORK_ERROR = 3;
    int ERROR_FILEIO_ERROR = 4;

    void onPause();

    boolean canPlayCache();

    void play(CommonBean bean, String mvQuality);

    boolean cancelRequest(CommonBean bean, String mvQuality);

    void clearCache();

    boolean isWaiting();

    void autoClearOldCache();

    boolean isDownloading();

    boolean isCacheAvailable();

    void prepareCache(CommonBean bean, String quality);

    void release();

    boolean continuePlay(CommonBean bean, String quality, long posi);

    String getLocalFilePath(CommonBean bean, String qualitySuffix);

    int getStatus();

    void checkCacheFileValid(CommonBean bean, String qualitySuffix);

    boolean markCurrent(CommonBean bean);

    boolean hasLocalCache(CommonBean bean);

    boolean shouldUseCache(CommonBean bean, String quality);

    boolean isLocalMode();

    boolean hasCacheFile(CommonBean bean, String qualitySuffix);
}
