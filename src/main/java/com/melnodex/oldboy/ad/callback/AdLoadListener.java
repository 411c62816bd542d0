/*
 * The contract an ad loader implements for each format it handles: interstitial (load, then check
 * isReady, then show), splash (load, then show into a parent), and banner (show into a sized
 * container). It also covers lifecycle hooks, clean-up, and access to the loaded AdBean.
 */
package com.melnodex.oldboy.ad.callback;

import android.app.Activity;
import android.view.ViewGroup;

import com.melnodex.oldboy.ad.bean.AdBean;

public interface AdLoadListener {
    void attach(Activity attacher);

    void updateLayout(Activity attacher, int width, int height);

    void loadInterstitial(Activity attacher, AdEventListener listener);

    boolean isReady();

    boolean isLoading();

    void showInterstitial(Activity attacher);

    void loadSplash(Activity from, AdEventListener listener);

    boolean showSplash(Activity from, ViewGroup parent, AdEventListener listener);

    boolean showBanner(Activity from, ViewGroup container, int width, int height, AdEventListener listener);

    void destroy();

    AdBean getAdData();

    boolean isDownloadable();

    void onResume();

    void pause();

    void resume();
}
