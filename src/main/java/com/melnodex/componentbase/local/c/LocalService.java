/*
 * Every default method forwards to one of three abstract calls, so an implementation supplies only
 * startDetail, getCacheFileName and startLocalData. previewMedia, getCacheName and the four picker
 * names then follow automatically. DefaultUploadService is the minimal case, where all of them do
 * nothing.
 */
package com.melnodex.componentbase.local.c;

import android.app.Activity;

import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;

import java.util.List;

/**
 * What the local-media module offers the app, reached through LocalComponent.service(): the
 * picker of local pictures and videos, the preview of picked media and the names of cached files.
 * The other names are the same calls under the names the app's screens use.
 */
public interface LocalService {

    /** Opens the preview of the media list at index. */
    void startDetail(Activity activity, int index, List<? extends LocalMedia> videoList);

    /**
     * The cached file's name for url, or for its thumbnail when isThumb is true. It may be null,
     * as DefaultUploadService always returns.
     */
    String getCacheFileName(String url, boolean isThumb);

    /** Opens the picker of local media with the given choice rules. */
    void startLocalData(Activity activity, LocalPickConfig config);

    default void previewMedia(Activity activity, int index, List<? extends LocalMedia> mediaList) {
        startDetail(activity, index, mediaList);
    }

    default String getCacheName(String url, boolean isThumb) {
        return getCacheFileName(url, isThumb);
    }

    /**
     * openPicker, pickLocalMedia, pickMedia and startPicker all run startLocalData with the same
     * config, so overriding startLocalData changes all four at once.
     */
    default void openPicker(Activity activity, LocalPickConfig config) {
        startLocalData(activity, config);
    }

    default void pickLocalMedia(Activity activity, LocalPickConfig config) {
        startLocalData(activity, config);
    }

    default void pickMedia(Activity activity, LocalPickConfig config) {
        startLocalData(activity, config);
    }

    default void startPicker(Activity activity, LocalPickConfig config) {
        startLocalData(activity, config);
    }
}
