/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which is not served: no ad or content is loaded; every request answers as a network with no fill. */
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** A short-video content page. The stand-in has no content: its fragment is empty and its
 *  load listeners hear onLoadError when the fragment is taken. */
public class KsContentPage {
    private final List<OnPageLoadListener> loadListeners = new ArrayList<>();

    public void addPageLoadListener(OnPageLoadListener listener) {
        loadListeners.add(listener);
    }

    /**
     * The listener is dropped, unlike the SDK, so no page enter, resume, pause or leave callback
     * ever fires.
     */
    public void setPageListener(PageListener listener) {
    }

    /**
     * The listener is dropped, unlike the SDK, so no video start, pause, resume, completion or
     * error callback ever fires.
     */
    public void setVideoListener(VideoListener listener) {
    }

    public Fragment getFragment() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnPageLoadListener listener : loadListeners) {
                    listener.onLoadError(KsContentPage.this, "no content");
                }
            }
        });
        return new Fragment();
    }

    public static class ContentItem {
        public String id;
        public int position;
        public int materialType;
        public long videoDuration;
    }

    public interface OnPageLoadListener {
        void onLoadStart(KsContentPage page, int scene);

        void onLoadFinish(KsContentPage page, int scene);

        void onPageLoad(KsContentPage page);

        void onLoadError(KsContentPage page, String errorMsg);
    }

    public interface PageListener {
        void onPageEnter(ContentItem item);

        void onPageResume(ContentItem item);

        void onPagePause(ContentItem item);

        void onPageLeave(ContentItem item);
    }

    public interface VideoListener {
        void onVideoPlayStart(ContentItem item);

        void onVideoPlayPaused(ContentItem item);

        void onVideoPlayResume(ContentItem item);

        void onVideoPlayCompleted(ContentItem item);

        void onVideoPlayError(ContentItem item, int what, int extra);
    }
}
