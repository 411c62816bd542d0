/*
 * Process-wide entry point of the news library: init stores the Application and a
 * DuoNewsLibConfig, then starts the HTTP client, the app manager and the cache manager. The other
 * getters read straight from the stored config, held by reference, so setters called on it later
 * change what they return.
 */
package com.melnodex.duonewslib;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.melnodex.duonewslib.app.AppInterface;
import com.melnodex.duonewslib.statistics.Statistics;
import com.melnodex.duonewslib.http.HttpClient;
import com.melnodex.duonewslib.manager.CacheManager;
import com.melnodex.duonewslib.manager.NewsAppManager;
import com.melnodex.duonewslib.manager.TokenManager;

public class DuoNewsLib {
    private Application mApp;
    private DuoNewsLibConfig mNewsLibConfig;
    /**
     * Bound to the main Looper when the class loads, so anything posted to it runs on the UI
     * thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return mainHandler;
    }

    private DuoNewsLib() {
    }

    /**
     * The instance is created when getInstance first touches this holder, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static DuoNewsLib instance = new DuoNewsLib();
    }

    public static DuoNewsLib getInstance() {
        return SingletonHolder.instance;
    }

    public void init(@NonNull Application application) {
        // Uses the Builder's defaults.
        init(application, new DuoNewsLibConfig.Builder().build());
    }

    public void init(@NonNull Application application, @NonNull DuoNewsLibConfig libConfig) {
        mNewsLibConfig = libConfig;
        // Both fields are set before doInit, which passes mApp to NewsAppManager.
        mApp = application;
        doInit();
    }

    /**
     * Config getters dereference mNewsLibConfig, so calling them before init throws
     * NullPointerException.
     */
    public AppInterface getAppProxy() {
        return mNewsLibConfig.getAppInterface();
    }

    public boolean adEnable() {
        return mNewsLibConfig.isAdEnable();
    }

    public String getImageCachePath() {
        return mNewsLibConfig.getImgCachePath();
    }

    public String getHttpCachePath() {
        return mNewsLibConfig.getHttpCachePath();
    }

    private void doInit() {
        HttpClient.getInstance().init();
        NewsAppManager.getInstance().init(mApp);
        CacheManager.getInstance().init();
    }

    /**
     * Not called by init; the token must be requested separately.
     */
    public void initToken() {
        TokenManager.getInstance().initToken();
    }

    /**
     * Returns a color resource id, not a resolved color; the other ColorRes getters work the same
     * way.
     */
    public int getSearchBarColorRes() {
        return mNewsLibConfig.getSearchBarColor();
    }

    public int getNewsDetailAppBarColorRes() {
        return mNewsLibConfig.getNewsDetailBarColor();
    }

    public int getNewsDetailStatusBarColorRes() {
        return mNewsLibConfig.getNewsDetailStatuBarColor();
    }

    public boolean isDebug() {
        return mNewsLibConfig.isDebug();
    }

    public Statistics getUmeng() {
        return mNewsLibConfig.getStatistics();
    }

    public boolean isVideoFirst() {
        return mNewsLibConfig.isVideoFirst();
    }

    @NonNull
    public Application getApplication() {
        return mApp;
    }

    public int getTabSelectedTextColorRes() {
        return mNewsLibConfig.getTabSelectedTextColor();
    }

    public int getTabTextColorRes() {
        return mNewsLibConfig.getTabTextColor();
    }

    public String getAppVisionCode() {
        return mNewsLibConfig.getAppVersionCode();
    }
    public int getSearchVideoType(){
        return  mNewsLibConfig.getSearchVideoType();
    }
}
