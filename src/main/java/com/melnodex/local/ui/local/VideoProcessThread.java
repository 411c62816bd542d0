/*
 * Fills in thumbnails and durations for local videos on one background thread and delivers them
 * through LiveData. Callers hand VideoItems to addData or addDatas and get wrappers back at once.
 * The run loop first completes each item from cheap sources in the query stage, then passes items
 * still lacking a thumbnail or duration to the generate stage, which creates them and stores a
 * database record. Both stages change the VideoItem in place and publish it with postValue, which
 * delivers on the main thread. The thread waits on its own monitor when nothing is queued and
 * wakes on new data or cancel.
 */
package com.melnodex.local.ui.local;

import android.arch.lifecycle.LiveData;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.melnodex.common.BaseApplicatoin;
import com.melnodex.common.livedata.DefaultMutableLiveData;
import com.melnodex.common.util.CacheUtils;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.common.util.VideoUtil;
import com.melnodex.local.model.VideoItem;
import com.melnodex.local.repository.db.AppDatabase;
import com.melnodex.local.repository.db.dao.VideoDao;
import com.melnodex.local.repository.db.entity.LocalVideoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class VideoProcessThread extends Thread {
    /**
     * Concurrent queues because callers add from other threads while only the run loop polls;
     * items move from the query queue to the generate queue, never back.
     */
    private final Queue<DefaultMutableLiveData<VideoItem>> mPendingQueryQueue = new ConcurrentLinkedQueue<>();
    private final Queue<DefaultMutableLiveData<VideoItem>> mPendingGenerateQueue = new ConcurrentLinkedQueue<>();

    /**
     * Directory where generated thumbnails are written.
     */
    private String cacheDir;

    private boolean cancel = false;

    /**
     * A null directory defaults to an "image" folder inside the application's cache directory.
     */
    VideoProcessThread(String cacheDir) {
        if (cacheDir == null) {
            File cache = BaseApplicatoin.getContext().getCacheDir();
            cacheDir = new File(cache, "image").getPath();
        }

        this.cacheDir = cacheDir;
    }

    private static void createThumbAndDuration(VideoItem item, String cacheDir, String fileName) {
        String file = item.path;

        File temp = new File(file);
        if (!(temp.isFile() && temp.exists() && temp.canRead())) {
            return;
        }

        File dir = new File(cacheDir);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        File cover = new File(cacheDir, fileName);
        if (cover.isFile() && cover.exists()) {
            item.path = cover.getPath();
            return;
        }

        Bitmap bitmap = createThumbAndDuration(item, file, 640);
        if (bitmap == null) {
            return;
        }

        boolean bSave = FileUtil2.saveBitmap(bitmap, cacheDir, fileName, 70);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (!bSave) {
            return;
        }

        item.path = cover.getPath();
    }

    /**
     * Processes one generate item and returns whether more remain. Only the run loop polls, after
     * the emptiness check, so poll yields an element here. A missing thumbnail is written under
     * cacheDir with a cache name derived from the video path, and a non-positive duration is read
     * from the file.
     */
    private boolean generateThumbAndDuration() {
        if (mPendingGenerateQueue.isEmpty()) {
            return false;
        }

        DefaultMutableLiveData<VideoItem> mutableLiveData = mPendingGenerateQueue.poll();

        VideoItem value = mutableLiveData.getValue();

        if (value == null) {
            return !mPendingGenerateQueue.isEmpty();
        }

        if (!FileUtil2.isValidPath(value.thumb)) {
            String CoverName = CacheUtils.getCacheFileName(value.path, false);
            value.thumb = VideoUtil.saveVideoThumbnail(value.path, cacheDir, CoverName);
        }

        if (value.duration <= 0) {
            value.duration = VideoUtil.getVideoDuration(value.path);
        }

        if (FileUtil2.isValidPath(value.thumb) && value.duration <= 0) {
            //skip
        } else {
            VideoDao videoDao = AppDatabase.getInstance().videoDao();
            videoDao.insert(new LocalVideoEntity(value.getId(), value.path, value.getDuration(), value.thumb));
        }

        // Published even when generation produced nothing, so observers always get a final value;
        // the item is not queued again.
        mutableLiveData.postValue(value);
        return !mPendingGenerateQueue.isEmpty();
    }

    /**
     * Processes one query item and returns whether more queries remain. An item that already has a
     * valid thumbnail and a positive duration is published unchanged. Otherwise the thumbnail is
     * looked up by dateAdded when that is positive, then the database record for the path supplies
     * the duration and, if still needed, the thumbnail.
     */
    private boolean queryThumbAndDuration() {
        if (mPendingQueryQueue.isEmpty()) {
            return false;
        }

        DefaultMutableLiveData<VideoItem> mutableLiveData = mPendingQueryQueue.poll();

        VideoItem value = mutableLiveData.getValue();

        if (value == null) {
            return !mPendingQueryQueue.isEmpty();
        }

        boolean thumb = FileUtil2.isValidPath(value.thumb);

        if (thumb && value.duration > 0) {
            mutableLiveData.postValue(value);
            return !mPendingQueryQueue.isEmpty();
        }

        if (!thumb && value.dateAdded > 0) {
            value.thumb = VideoUtil.queryThumbnailPath(value.dateAdded);
        }

        VideoDao videoDao = AppDatabase.getInstance().videoDao();
        LocalVideoEntity videoEntity = videoDao.findByPath(value.getPath());
        if (videoEntity != null) {
            // The stored duration replaces the item's own, converted with a fallback of 0.
            value.duration = CountFormatter.toInt(videoEntity.getDuration(), 0);
            if (!FileUtil2.isValidPath(value.thumb)) {
                value.thumb = videoEntity.getThumb();
                if (!FileUtil2.isValidPath(value.thumb)) {
                    // The cached record points to a missing thumbnail
                    videoDao.deleteById(videoEntity.getId());
                }
            }
        }

        if (FileUtil2.isValidPath(value.thumb) && value.duration > 0) {
            mutableLiveData.postValue(value);
            return !mPendingQueryQueue.isEmpty();
        }

        // Still incomplete, so nothing is published yet; the generate stage posts the value later.
        mPendingGenerateQueue.add(mutableLiveData);
        return !mPendingQueryQueue.isEmpty();
    }

    /**
     * Wraps one item, queues it and wakes the run loop. The returned LiveData first holds the item
     * as given and later receives the completed item. Synchronized because notify requires holding
     * this monitor.
     */
    synchronized LiveData<VideoItem> addData(VideoItem videoItem) {
        DefaultMutableLiveData<VideoItem> liveData = new DefaultMutableLiveData<>(videoItem);
        mPendingQueryQueue.add(liveData);
        notify();
        return liveData;
    }

    /**
     * Batch form of addData: one wakeup for the whole list, and the returned wrappers follow the
     * input order.
     */
    synchronized List<LiveData<VideoItem>> addDatas(List<VideoItem> videoItemList) {
        List<LiveData<VideoItem>> liveData = new ArrayList<>();
        for (VideoItem item : videoItemList) {
            DefaultMutableLiveData<VideoItem> liveItem = new DefaultMutableLiveData<>(item);
            mPendingQueryQueue.add(liveItem);
            liveData.add(liveItem);
        }

        notify();
        return liveData;
    }

    /**
     * Sets the flag and wakes the thread so a waiting loop sees it; an item already being
     * processed still finishes first.
     */
    synchronized void cancel() {
        cancel = true;
        notify();
    }

    /**
     * Queries take priority: the || runs a generate step only when the query step reports no
     * further queued queries. Example: two queued queries and one generate item run as query,
     * query, then generate. The emptiness check and wait share this monitor with addData's notify,
     * so an item added between the check and the wait cannot be missed. Interrupts are only
     * logged, and the loop continues.
     */
    @Override
    public void run() {
        super.run();
        while (!cancel) {
            if (queryThumbAndDuration() || generateThumbAndDuration()) {
                continue;
            }

            synchronized (this) {
                if (mPendingQueryQueue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static Bitmap createThumbAndDuration(VideoItem item, String VideoPath, int width) {
        Bitmap bitmap = null;
        try {
            if (TextUtils.isEmpty(VideoPath)) {
                return null;
            }

            File file = new File(VideoPath);

            if (!file.exists()) {
                return null;
            }

            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(VideoPath);
                try {
                    bitmap = media.getFrameAtTime(-1);
                    item.duration = Long.parseLong(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (RuntimeException ex) {
                    // Assume this is a corrupt video file.
                }
            } catch (IllegalArgumentException ex) {
                // Assume this is a corrupt video file.
            } catch (RuntimeException ex) {
                // Assume this is a corrupt video file.
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    media.release();
                } catch (Exception ex) {
                    // Ignore failures while cleaning up.
                }
            }

            if (bitmap == null) {
                return null;
            }

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int longer = Math.max(w, h);

            if (longer > width) {
                float s1 = 1.f * width / longer;
                w = Math.round(w * s1);
                h = Math.round(h * s1);

                Bitmap tbp = Bitmap.createScaledBitmap(bitmap, w, h, true);
                if (bitmap != tbp && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                bitmap = tbp;
            }

            return bitmap;
        } catch (Exception e) {
            throw e;
        }
    }
}
