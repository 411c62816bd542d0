/*
 * Runs on its own thread to make sure each eligible item in a local media list has a thumbnail
 * file in a cache directory, then hands back a map from media id to file path. After a half-second
 * pause it walks the list in order and reports progress. It skips items whose type is not 1 or
 * that have no path, reuses an existing cached file or creates one from the video, and records the
 * path. Listener callbacks are posted to the main looper. The walk ends early without a finish
 * callback when cancel is set, or at the first item whose thumbnail cannot be created or saved,
 * which is reported through onGenerateFailed.
 */
package com.melnodex.oldboy.ui.controller;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;

import com.melnodex.componentbase.local.LocalComponent;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.ui.utils.VideoUtil;

import com.melnodex.common.util.FileUtils2;

import java.util.List;

/**
 * 功能描述：获取视频列表所有截图
 */

public class VideoThumbnailGenerateThread extends Thread {
    /**
     * Longest thumbnail width passed to VideoUtil.getVideoThumbnail.
     */
    public static final int VIDEO_THUMBNAIL_MAXWIDTH = 640;
    /**
     * Quality passed to VideoUtil.saveBitmap.
     */
    public static final int VIDEO_THUMBNAIL_QUALITY = 70;
    private final List<LocalMedia> mDataList;
    private final String mCacheDir;
    private GenerateListener mOnGenerateListener;
    /**
     * Set by cancel and checked once at the start of each item, so an item already in progress
     * finishes first.
     */
    private boolean cancel;

    public VideoThumbnailGenerateThread(List<LocalMedia> dataList, String cacheDir) {
        this.mDataList = dataList;
        this.mCacheDir = cacheDir;
        cancel = false;
    }

    private void callGenerateFailed(int position, LocalMedia media) {
        mOnGenerateListener.onGenerateFailed(position, media);
    }

    private void callGenerateFinish(LongSparseArray<String> resultMap) {
        mOnGenerateListener.onGenerateFinish(resultMap);
    }

    private void callGenerateProgress(int progress, int total) {
        mOnGenerateListener.onGenerateProgress(progress, total);
    }

    /**
     * Each notify method does nothing when no listener is set and otherwise posts the call to the
     * main looper, so listeners run on the UI thread while run may already have moved on.
     */
    private void notifyGenerateFailed(final int position, final LocalMedia media) {
        if (mOnGenerateListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> callGenerateFailed(position, media));
        }
    }

    private void notifyGenerateFinish(final LongSparseArray<String> resultMap) {
        if (mOnGenerateListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> callGenerateFinish(resultMap));
        }
    }

    private void notifyGenerateProgress(final int progress, final int total) {
        if (mOnGenerateListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> callGenerateProgress(progress, total));
        }
    }

    public void cancel() {
        cancel = true;
    }

    @Override
    public void run() {
        super.run();
        // A null list ends the thread without any callback; an empty list still sleeps and then
        // reports an empty finish map.
        if (mDataList == null)
            return;

        SystemClock.sleep(500);

        LongSparseArray<String> resultMap = new LongSparseArray<>();
        for (int i = 0; i < mDataList.size(); i++) {
            if (cancel)
                return;
            // Progress is 1-based and counted before the type check, so skipped items still
            // advance it.
            notifyGenerateProgress(i + 1, mDataList.size());
            LocalMedia media = mDataList.get(i);
            if (media.getType() != 1 || media.getPath() == null)
                continue;

            // A trailing slash is added when missing so the directory and cache name join into one
            // path.
            String cacheDir = mCacheDir;
            if (!mCacheDir.endsWith("/")) {
                cacheDir = cacheDir + "/";
            }
            String cacheName = LocalComponent.Ins.service().getCacheName(media.getPath(), false);

            // An existing cached file is reused without decoding the video again.
            boolean exist = FileUtils2.fileExists(cacheDir + cacheName);
            if (!exist) {
                Bitmap bitmap = VideoUtil.getVideoThumbnail(media.getPath(), VIDEO_THUMBNAIL_MAXWIDTH);
                if (bitmap == null) {
                    notifyGenerateFailed(i, media);
                    // The first failure stops the whole walk; later items are not processed and no
                    // finish callback is sent.
                    return;
                }
                boolean success = VideoUtil.saveBitmap(bitmap, cacheDir, cacheName, VIDEO_THUMBNAIL_QUALITY);
                if (!success) {
                    notifyGenerateFailed(i, media);
                    return;
                }
            }
            // Keyed by media id; an id seen twice keeps the later path.
            resultMap.put(media.getId(), cacheDir + cacheName);
        }
        notifyGenerateFinish(resultMap);
    }

    /**
     * Callbacks raised while no listener is set are dropped, so set this before start.
     */
    public void setOnGenerateListener(GenerateListener onGenerateListener) {
        this.mOnGenerateListener = onGenerateListener;
    }

    public interface GenerateListener {
        void onGenerateProgress(int progress, int total);

        void onGenerateFinish(LongSparseArray<String> resultMap);

        void onGenerateFailed(int position, LocalMedia media);
    }
}
