/*
 * Scans the device's images and videos on a background thread and reports them through a
 * MessageHandler back to handleMsg, which calls the ScanListener. run() queries the media store
 * for videos and images and lists video files under the configured include folders. It sums their
 * counts as the total, then merges the three newest-first sources into one newest-first stream.
 * Each kept item is wrapped in LiveData, and each video is also queued on a lazily started
 * VideoProcessThread whose updates feed that LiveData. Progress is batched and sent at most every
 * 300 ms while in the foreground, a finish reached in the background is held until
 * setForeground(true), and destory() stops work and delivery.
 */
package com.melnodex.local.ui.local;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.melnodex.common.BaseApplicatoin;
import com.melnodex.common.log.AppLog2;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.common.initializers.IdUtil;
import com.melnodex.common.initializers.LogHelper;
import com.melnodex.common.util.MediaUtil;
import com.melnodex.common.initializers.MessageHandler;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;
import com.melnodex.local.model.ImageItem;
import com.melnodex.local.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A one-shot Thread: start() runs at most once, and the same object receives its own handler
 * messages through handleMsg.
 */
public class ScanLocalDataTask extends Thread implements MessageHandler.Callback {

    private static final String TAG = "ScanLocalDataTask";

    /**
     * Message what codes, raised in this order during one run: QUERY before the queries, SCANSTART
     * with the total in arg1, PROGRESS once per scanned item, then FINISH.
     */
    private static final int SCAN_LOCAL_DATA_QUERY = 0;
    private static final int SCAN_LOCAL_DATA_SCANSTART = 1;
    private static final int SCAN_LOCAL_DATA_PROGRESS = 2;
    private static final int SCAN_LOCAL_DATA_FINISH = 3;

    /**
     * Supplies the media type mask, exclude and include paths, size, duration and dimension
     * bounds, filters and the selected list; every numeric bound here is applied only when greater
     * than zero.
     */
    private LocalPickConfig mConfig;

    /**
     * Set to null by destory(); dispatchEvent and setForeground test for null, so nothing is sent
     * after that.
     */
    private MessageHandler mScanHandler = new MessageHandler(this);
    private ScanListener mScanListener;

    /**
     * Batch of progress items not yet sent; reused across calls until the throttle sends it, then
     * nulled so the next call obtains a new Message.
     */
    private Message mBlockProgressMessage;
    /**
     * FINISH message held back because the scan ended while in the background; setForeground sends
     * it once the task returns to the foreground.
     */
    private Message mBlockFinishMessage;

    private long lastUpdateTime = 0;// 最后一次更新时间

    /**
     * Set only by destory(); checked by the queries, the scan loop and dispatchEvent to stop work
     * and delivery.
     */
    private boolean cancel;
    /**
     * Starts true; while false, progress keeps piling into the pending batch and QUERY or
     * SCANSTART events are dropped.
     */
    private boolean isForeground;
    /**
     * Set by the first start() so later calls do not start the thread a second time.
     */
    private boolean hasScan;

    //------------视频处理------------
    private VideoProcessThread mLocalVideoProcessThread = null;

    /**
     * The config must be non-null because every query and filter reads it.
     */
    ScanLocalDataTask(@NonNull LocalPickConfig config) {
        mConfig = config;

        cancel = false;
        isForeground = true;
        hasScan = false;
    }

    /**
     * Creates and starts the processing thread on first use and returns the LiveData it gives for
     * this video. It is synchronized with destory(), and a thread created after cancel is
     * cancelled at once, so no processing outlives the task.
     */
    private synchronized LiveData<VideoItem> addVideoProcessData(VideoItem localVideo) {
        if (null == mLocalVideoProcessThread) {
            mLocalVideoProcessThread = new VideoProcessThread(mConfig.getVideoProcessOption());
            mLocalVideoProcessThread.start();
            if (cancel) {
                mLocalVideoProcessThread.cancel();
            }
        }
        return mLocalVideoProcessThread.addData(localVideo);
    }

    /**
     * Runs on the scan thread and routes each event to the handler. PROGRESS items are batched,
     * FINISH flushes the batch first, and the other codes are sent only in the foreground. Nothing
     * is sent after destory() or once cancel is set.
     */
    private synchronized void dispatchEvent(int what, int arg1, int arg2, LiveData<LocalMedia> item) {
        if (null == mScanHandler) {
            return;
        }
        if (cancel) {
            return;
        }

        switch (what) {
            case SCAN_LOCAL_DATA_PROGRESS:
                if (mBlockProgressMessage == null) {
                    mBlockProgressMessage = mScanHandler.obtainMessage();
                }
                if (item != null) {
                    // Items are added to a list on one pending message. Calls whose item is
                    // filtered out (item null) still update the counters but add nothing.
                    if (!(mBlockProgressMessage.obj instanceof List)) {
                        mBlockProgressMessage.obj = new ArrayList<>();
                    }
                    ((List) mBlockProgressMessage.obj).add(item);
                }
                // The counters are overwritten on every call, so a batch carries the position of
                // its latest item, not its first.
                mBlockProgressMessage.what = what;
                mBlockProgressMessage.arg1 = arg1;
                mBlockProgressMessage.arg2 = arg2;
                // Example: with lastUpdateTime 1000 and now 1200 the gap is 200, so the batch
                // keeps growing; at now 1350 the gap is 350 and the batch is sent. In the
                // background nothing is sent and the batch only grows.
                long now = System.currentTimeMillis();
                if (isForeground && now - lastUpdateTime > 300) { // 在前台且300毫秒更新一次
                    lastUpdateTime = now;
                    mScanHandler.sendMessage(mBlockProgressMessage);
                    mBlockProgressMessage = null;
                }
                break;
            case SCAN_LOCAL_DATA_FINISH:
                if (isForeground) {
                    if (mBlockProgressMessage != null) { // 发送剩余数据
                        mScanHandler.sendMessage(mBlockProgressMessage);
                        mBlockProgressMessage = null;
                    }
                    // Sent after the flushed batch so, in handler order, onFinish comes after the
                    // last onProgress.
                    mScanHandler.obtainMessage(what, arg1, arg2).sendToTarget();
                } else {
                    // Held instead of sent; the pending progress batch also stays pending, and
                    // setForeground sends both in that order.
                    mBlockFinishMessage = mScanHandler.obtainMessage();
                    mBlockFinishMessage.what = what;
                    mBlockFinishMessage.arg1 = arg1;
                    mBlockFinishMessage.arg2 = arg2;
                    mBlockFinishMessage.obj = item;
                }

                break;
            default:
                // QUERY and SCANSTART raised in the background are discarded rather than held, so
                // onStart or onTotalCount can be missed.
                if (isForeground) {
                    mScanHandler.obtainMessage(what, arg1, arg2).sendToTarget();
                }
                break;
        }
    }

    /**
     * Returns true when exclusion of already selected media is on and a selected entry has the
     * same id or, where its path is non-null, an equal path. With exclusion off or an empty
     * selected list nothing is excluded.
     */
    private boolean excludeSelectData(int id, String path) {
        if (mConfig.isExcludeSelected()) {
            for (LocalMedia localMedia : mConfig.getSelectedList()) {
                if (localMedia.getId() == id) {
                    return true;
                }
                if (localMedia.getPath() != null) {
                    if (localMedia.getPath().equals(path)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collects qualifying videos for one include path: the file itself when it is a file,
     * otherwise the direct children of the directory, without descending further. A null path or a
     * directory whose listFiles returns null gives an empty list.
     */
    private List<File> getShortVideo(String path) {
        if (path == null) {
            return new ArrayList<File>();
        }
        List<File> list = new ArrayList<File>();
        File file = new File(path);
        if (file.isFile()) {
            File shortVideo = getShortVideoFromFile(path);
            if (shortVideo != null)
                list.add(shortVideo);
        } else {
            File[] files = file.listFiles();
            if (files == null) {
                return list;
            }
            for (File subFile : files) {
                File shortVideo = getShortVideoFromFile(subFile.getAbsolutePath());
                if (shortVideo != null)
                    list.add(shortVideo);
            }
        }
        return list;
    }

    /**
     * Returns the file only when it passes every check in turn, else null: a file with a positive
     * duration and an allowed extension, not under an exclude prefix, and with length and duration
     * inside the configured bounds.
     */
    private File getShortVideoFromFile(String path) {
        File file = new File(path);
        long duration;
        if (file.isFile()) {
            duration = MediaUtil.getDuration(path);
            if (duration <= 0) {
                return null;
            }
            String name = file.getName();
            // Only names with a dot are checked against the extension list; a name with no dot is
            // not rejected here.
            if (name.contains(".")) {
                // 过滤目录和文件
                if (name.toLowerCase().endsWith(".mp4")
                        || name.toLowerCase().endsWith(".acc")
                        || name.toLowerCase().endsWith(".mdl")) {
                    // do nothing
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }

        if (needExclude(path)) {
            return null;
        }

        // Example: a minimum of 1000 and a maximum of 0 keeps any file of 1000 bytes or more,
        // since a bound of zero or less is skipped.
        if (mConfig.getVideoMinSize() > 0 && file.length() < mConfig.getVideoMinSize()) {
            return null;
        }

        if (mConfig.getVideoMaxSize() > 0 && file.length() > mConfig.getVideoMaxSize()) {
            return null;
        }

        if (mConfig.getVideoMinDuration() > 0 && duration < mConfig.getVideoMinDuration()) {
            return null;
        }

        if (mConfig.getVideoMaxDuration() > 0 && duration > mConfig.getVideoMaxDuration()) {
            return null;
        }

        return file;
    }

    /**
     * Plain prefix match on the string: an exclude path of /a/b also excludes /a/bc. Null entries
     * in the list are skipped and a null path is never excluded.
     */
    private boolean needExclude(String path) {
        if (path == null) {
            return false;
        }
        if (mConfig.getExcludePaths().size() > 0) {
            for (String excludePath : mConfig.getExcludePaths()) {
                if (excludePath == null) {
                    continue;
                }
                if (path.startsWith(excludePath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a media-store query for images, newest first by DATE_ADDED, whose WHERE clause joins
     * every configured condition with AND; returns null when cancelled or when the query throws.
     */
    private Cursor queryImage() {
        if (cancel) {
            return null;
        }
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection;
        // WIDTH and HEIGHT are projected, and filtered on further down, only from JELLY_BEAN on;
        // below it those bounds are not applied and scanImageData leaves both at 0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            projection = new String[]{MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        } else {
            projection = new String[]{MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
        }
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        StringBuilder selectionSb = new StringBuilder();
        List<String> selectionArgList = new ArrayList<String>();
        // Each exclude path becomes a bound NOT LIKE argument with a trailing %, dropping rows
        // whose DATA starts with it. Example: excludes /a and /b with a minimum size of 1024 give
        // DATA NOT LIKE ? AND DATA NOT LIKE ? AND (SIZE < 0 OR SIZE >= 1024), with arguments /a%
        // and /b%.
        if (mConfig.getExcludePaths().size() > 0) {
            for (String excludePath : mConfig.getExcludePaths()) {
                if (selectionSb.length() != 0) {
                    selectionSb.append(" AND ");
                }
                selectionSb.append(MediaStore.Images.Media.DATA).append(" NOT LIKE ?");
                selectionArgList.add(excludePath + "%");
            }
        }
        if (mConfig.getImageMinSize() > 0) { //图片最小体积
            if (selectionSb.length() != 0) {
                selectionSb.append(" AND ");
            }
            // Rows with a negative size are kept, so only known sizes below the minimum are
            // dropped; the width and height bounds use the same pattern.
            selectionSb.append("(");
            selectionSb.append(MediaStore.Images.Media.SIZE).append(" < ").append(0);
            selectionSb.append(" OR ");
            selectionSb.append(MediaStore.Images.Media.SIZE).append(" >= ").append(mConfig.getImageMinSize());
            selectionSb.append(")");
        }
        if (mConfig.getImageMaxSize() > 0) { //图片最大体积
            if (selectionSb.length() != 0) {
                selectionSb.append(" AND ");
            }
            selectionSb.append(MediaStore.Images.Media.SIZE).append(" <= ").append(mConfig.getImageMaxSize());
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (mConfig.getImageMinWidth() > 0) { //图片最小宽度
                if (selectionSb.length() != 0) {
                    selectionSb.append(" AND ");
                }
                selectionSb.append("(");
                selectionSb.append(MediaStore.Images.Media.WIDTH).append(" < ").append(0);
                selectionSb.append(" OR ");
                selectionSb.append(MediaStore.Images.Media.WIDTH).append(" >= ").append(mConfig.getImageMinWidth());
                selectionSb.append(")");
            }
            if (mConfig.getImageMinHeight() > 0) { //图片最小高度
                if (selectionSb.length() != 0) {
                    selectionSb.append(" AND ");
                }
                selectionSb.append("(");
                selectionSb.append(MediaStore.Images.Media.HEIGHT).append(" < ").append(0);
                selectionSb.append(" OR ");
                selectionSb.append(MediaStore.Images.Media.HEIGHT).append(" >= ").append(mConfig.getImageMinHeight());
                selectionSb.append(")");
            }
        }

        try {
            // An empty builder or argument list is passed as null so the resolver runs with no
            // WHERE clause or no arguments.
            String selection = selectionSb.length() == 0 ? null : selectionSb.toString();
            String[] selectionArgs = selectionArgList.size() == 0 ? null : selectionArgList.toArray(new String[0]);
            return BaseApplicatoin.getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            AppLog2.error(TAG, "queryImage: " + e.getMessage());
        }
        return null;
    }

    /**
     * Lists video files under the configured include paths, each taken relative to the external
     * storage root, sorted by last-modified time newest first to match the DATE_ADDED DESC order
     * of the cursors. Returns an empty list when external storage is not mounted.
     */
    private List<File> queryShortVideo() {
        String sdcardPath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdcardPath = Environment.getExternalStorageDirectory().toString();
        }
        if (sdcardPath == null) {
            return new ArrayList<File>();
        }
        List<File> list = new ArrayList<File>();
        for (String includePath : mConfig.getIncludePaths()) {
            // The include path string itself, not the joined absolute path, is tested here; each
            // file found is tested again with its absolute path in getShortVideoFromFile.
            if (needExclude(includePath)) {
                continue;
            }
            list.addAll(getShortVideo(sdcardPath + "/" + includePath));
        }
        // Newer files sort first and equal times compare as 0.
        Collections.sort(list, (o1, o2) -> {
            try {
                if (o1.lastModified() == o2.lastModified()) {
                    return 0;
                } else {
                    return o1.lastModified() >= o2.lastModified() ? -1 : 1;
                }
            } catch (Exception e) {
                AppLog2.error(TAG, "compare: " + e.getMessage());
            }
            return 1;
        });
        return list;
    }

    /**
     * Same shape as queryImage, with video size and duration bounds; the size bounds here carry no
     * exception for negative sizes.
     */
    private Cursor queryVideo() {
        if (cancel) {
            return null;
        }
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
        StringBuilder selectionSb = new StringBuilder();
        List<String> selectionArgList = new ArrayList<String>();
        if (mConfig.getExcludePaths().size() > 0) {
            for (String excludePath : mConfig.getExcludePaths()) {
                if (selectionSb.length() != 0) {
                    selectionSb.append(" AND ");
                }
                selectionSb.append(MediaStore.Video.Media.DATA).append(" NOT LIKE ?");
                selectionArgList.add(excludePath + "%");
            }
        }
        if (mConfig.getVideoMinSize() > 0) {
            if (selectionSb.length() != 0) {
                selectionSb.append(" AND ");
            }
            selectionSb.append(MediaStore.Video.Media.SIZE).append(" >= ").append(mConfig.getVideoMinSize());
        }
        if (mConfig.getVideoMaxSize() > 0) {
            if (selectionSb.length() != 0) {
                selectionSb.append(" AND ");
            }
            selectionSb.append(MediaStore.Video.Media.SIZE).append(" <= ").append(mConfig.getVideoMaxSize());
        }
        if (mConfig.getVideoMinDuration() > 0) {
            if (selectionSb.length() != 0) {
                selectionSb.append(" AND ");
            }
            selectionSb.append(MediaStore.Video.Media.DURATION).append(" >= ").append(mConfig.getVideoMinDuration());
        }
        if (mConfig.getVideoMaxDuration() > 0) {
            if (selectionSb.length() != 0) {
                selectionSb.append(" AND ");
            }
            selectionSb.append(MediaStore.Video.Media.DURATION).append(" <= ").append(mConfig.getVideoMaxDuration());
        }
        try {
            String selection = selectionSb.length() == 0 ? null : selectionSb.toString();
            String[] selectionArgs = selectionArgList.size() == 0 ? null : selectionArgList.toArray(new String[0]);
            return BaseApplicatoin.getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            AppLog2.error(TAG, "queryVideo: " + e.getMessage());
        }
        return null;
    }

    /**
     * Merges three sources, each already newest first, into one newest-first stream by taking one
     * item per step from whichever head has the latest date. Dates are compared in seconds, so
     * file times are divided by 1000 to match DATE_ADDED. Each step raises scanfCount, so progress
     * runs from 1 to total, and the loop ends at total or on cancel.
     */
    private void scanData(Cursor videoCursor, List<File> videoIncludeList, Cursor imageCursor, int total) {
        long videoDate = 0;
        if (videoCursor != null) {
            videoCursor.moveToFirst();
            if (!videoCursor.isAfterLast()) {
                try {
                    videoDate = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        long shortVideoDate = 0;
        if (videoIncludeList != null && videoIncludeList.size() > 0) {
            // Example: a lastModified of 12345678 ms becomes 12345 s.
            shortVideoDate = videoIncludeList.get(0).lastModified() / 1000;
        }

        long imageDate = 0;
        if (imageCursor != null) {
            imageCursor.moveToFirst();
            if (!imageCursor.isAfterLast()) {
                try {
                    imageDate = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        int scanfCount = 0;
        while (true) {
            if (scanfCount >= total) {
                break;
            }
            if (cancel) {
                break;
            }
            scanfCount++;
            // On ties the cursor video wins, then the file-list video, then the image. Example:
            // video 100, file 120, image 110 picks the file item; with the next file head at 90,
            // the following step picks the image at 110. A source that runs out or whose date
            // cannot be read drops to 0 and loses to any later date.
            if (videoCursor != null && videoDate >= shortVideoDate && videoDate >= imageDate) {
                scanVideoData(videoCursor, scanfCount, total);
                videoCursor.moveToNext();
                if (!videoCursor.isAfterLast()) {
                    try {
                        videoDate = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                    } catch (Exception e) {
                        videoDate = 0;
                    }
                } else {
                    videoDate = 0;
                }
            } else if (shortVideoDate >= videoDate && shortVideoDate >= imageDate) {
                if (videoIncludeList != null && videoIncludeList.size() > 0) {
                    File file = videoIncludeList.get(0);
                    scanShortVideoData(file, scanfCount, total);
                    // Removing the head changes the caller's list, so the list is used up by the
                    // scan.
                    videoIncludeList.remove(0);
                }
                if (videoIncludeList != null && videoIncludeList.size() > 0) {
                    shortVideoDate = videoIncludeList.get(0).lastModified() / 1000;
                } else {
                    shortVideoDate = 0;
                }
            } else {
                if (imageCursor != null) {
                    scanImageData(imageCursor, scanfCount, total);
                    imageCursor.moveToNext();
                    if (!imageCursor.isAfterLast()) {
                        try {
                            imageDate = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                        } catch (Exception e) {
                            imageDate = 0;
                        }
                    } else {
                        imageDate = 0;
                    }
                }
            }
        }
    }

    /**
     * Reads the image row at the cursor's current position and sends a wrapped ImageItem or a null
     * item. A missing file, a size of 0 or unreadable, a match in the selected list, or a path the
     * image filter accepts each send a null item, so the counters still advance.
     */
    private void scanImageData(Cursor imageCursor, int scanfCount, int total) {
        String path = null;
        try {
            path = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } catch (Exception e) {

        }
        if (!FileUtil2.isFileExists(path)) {
            dispatchEvent(SCAN_LOCAL_DATA_PROGRESS, total, scanfCount, null);
            return;
        }

        long size = 0;
        try {
            size = imageCursor.getLong(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
        } catch (Exception e) {
            // do nothing
        }
        if (size == 0) {
            dispatchEvent(SCAN_LOCAL_DATA_PROGRESS, total, scanfCount, null);
            return;
        }

        int id = IdUtil.fromPath(path);
        if (excludeSelectData(id, path)) {
            dispatchEvent(SCAN_LOCAL_DATA_PROGRESS, total, scanfCount, null);
            return;
        }

        // A true result from the filter skips the image; scanVideoData and scanShortVideoData use
        // the video filter the same way.
        if (mConfig.getImageFilter().accept(path)) {
            dispatchEvent(SCAN_LOCAL_DATA_PROGRESS, total, scanfCount, null);
            return;
        }

        String title = "";
        try {
            title = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
        } catch (Exception e) {
            // do nothing
        }

        // Width and height stay 0 below JELLY_BEAN or when the column cannot be read.
        int width = 0;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                width = imageCursor.getInt(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
            }
        } catch (Exception e) {
            // do nothing
        }
        int height = 0;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                height = imageCursor.getInt(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
            }
        } catch (Exception e) {
            // do nothing
        }

        ImageItem localImage = new ImageItem();
        localImage.id = id;
        localImage.name = title;
        localImage.path = path;
        // The file path also serves as the thumbnail.
        localImage.thumb = path;
        localImage.size = size;
        localImage.width = width;
        localImage.height = height;

        com.melnodex.common.livedata.ValueLiveData<LocalMedia> liveData = new com.melnodex.common.livedata.ValueLiveData<LocalMedia>(localImage);
        dispatchEvent(SCAN_LOCAL_DATA_PROGRESS, total, scanfCount, liveData);
    }

    /**
     * Builds a VideoItem for a video found on disk. The checks match scanVideoData, but size comes
     * from the file length, the name is the file name, and duration and dateAdded stay 0 because
     * no media-store row exists.
     */
    private void scanShortVideoData(File file, int scanfCount, int total) {
        String path = file.getAbsolutePath();
        if (!FileUtil2.isFileExists(path)) {
            dispatchEvent(SCAN_LOCAL_DATA_PROGRESS, total, scanfCount, null);
            return;
        }

        long size = file.length();
        if (size == 0) {
            dispatchEvent(SCAN_LOCAL_DATA_PROGRESS, total, scanfCount, null);
            return;
        }

        int id = IdUtil.fromPath(path);
        if (excludeSelectData(id, path)) {
            dispatchEvent(SCAN_LOCAL_DATA_PROGRESS, total, scanfCount, null);
            return;
        }

        if (mConfig.getVideoFilter().accept(path)) {
            dispatchEvent(SCAN_LOCAL_DATA_PROGRESS, total, scanfCount, null);
            return;
        }

        String title = file.getName();

        int duration = 0;

        VideoItem localVideo = new VideoItem();
        localVideo.id = id;
        localVideo.name = title;
        localVideo.thumb = null;
        localVideo.path = path;
        localVideo.size = size;
        localVideo.dateAdded = 0;
        localVideo.duration = duration;
        // tag the source app by its cache directory
        if (path.contains("Android/data/com.smile.gifmaker/cache/.video_cache")) {
            localVideo.from = "ks";
        } else if (path.contains("Android/data/com.smile.gifmaker/cache/.awesome_cache")) {
            localVideo.from = "ks";
        } else if (path.contains("Android/data/com.smile.gifmaker/files/.awesome_cache")) {
            localVideo.from = "ks";
        } else if (path.contains("Android/data/com.ss.android.ugc.live/cache/video")) {
            localVideo.from = "hs";
        } else if (path.contains("Android/data/com.ss.android.ugc.aweme/cache/cache")) {
            localVideo.from = "dy";
        } else if (path.contains("Android/data/com.ss.android.ugc.aweme/cache/cachev2")) {
            localVideo.from = "dy";
        } else if (path.contains("Android/data/cn.xiaochuankeji.tieba/cache/video-cache")) {
            localVideo.from = "zy";
        } else if (path.contains("Android/data/com.bokecc.dance/cache")) {
            localVideo.from = "td";
        } else if (path.contains("CCDownload")) {
            localVideo.from = "td";
        } else if (path.contains("Android/data/com.ss.android.article.video/files/ttvideo_offline")) {
            localVideo.from = "xg";
        } else if (path.contains("Android/data/com.ss.android.article.video/cache/mediattmp")) {
            localVideo.from = "xg";
        } else if (path.contains("Android/data/com.ss.android.article.video/cache/dataloader")) {
            localVideo.from = "xg";
        }

        // The mediator starts with the raw item and re-posts each value the processing thread's
        // LiveData emits, so later updates reach the listener through the same object it got in
        // onProgress.
        com.melnodex.common.livedata.ValueMediatorLiveData<LocalMedia> liveData = new com.melnodex.common.livedata.ValueMediatorLiveData<LocalMedia>(localVideo);
        LiveData<VideoItem> localVideoLiveData = addVideoProcessData(localVideo);
        liveData.addSource(localVideoLiveData, liveData::postValue);
        dispatchEvent(SCAN_LOCAL_DATA_PROGRESS, total, scanfCount, liveData);
    }

    /**
     * Reads the video row at the cursor's current position, filtering as scanImageData does but
     * with the video filter; the row's _ID is stored in dateAdded and DURATION is narrowed to int.
     */
    private void scanVideoData(Cursor videoCursor, int scanfCount, int total) {
        String path = null;
        try {
            path = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        } catch (Exception e) {

        }
        if (!FileUtil2.isFileExists(path)) {
            dispatchEvent(SCAN_LOCAL_DATA_PROGRESS, total, scanfCount, null);
            return;
        }

        long size = 0;
        try {
            size = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
        } catch (Exception e) {
            // do nothing
        }
        if (size == 0) {
            dispatchEvent(SCAN_LOCAL_DATA_PROGRESS, total, scanfCount, null);
            return;
        }

        int id = IdUtil.fromPath(path);
        if (excludeSelectData(id, path)) {
            dispatchEvent(SCAN_LOCAL_DATA_PROGRESS, total, scanfCount, null);
            return;
        }

        if (mConfig.getVideoFilter().accept(path)) {
            dispatchEvent(SCAN_LOCAL_DATA_PROGRESS, total, scanfCount, null);
            return;
        }

        String title = "";
        try {
            title = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        } catch (Exception e) {
            // do nothing
        }

        long duration = 0;
        try {
            duration = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        } catch (Exception e) {
            // do nothing
        }

        long mediaId = 0;
        try {
            mediaId = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        } catch (Exception e) {
            // do nothing
        }

        VideoItem localVideo = new VideoItem();
        localVideo.id = id;
        localVideo.name = title;
        localVideo.thumb = null;
        localVideo.path = path;
        localVideo.dateAdded = mediaId;
        localVideo.size = size;
        localVideo.duration = (int) duration;
        localVideo.from = null;


        com.melnodex.common.livedata.ValueMediatorLiveData<LocalMedia> liveData = new com.melnodex.common.livedata.ValueMediatorLiveData<LocalMedia>(localVideo);
        LiveData<VideoItem> localVideoLiveData = addVideoProcessData(localVideo);
        liveData.addSource(localVideoLiveData, liveData::postValue);
        dispatchEvent(SCAN_LOCAL_DATA_PROGRESS, total, scanfCount, liveData);
    }

    /**
     * Synchronized with dispatchEvent and addVideoProcessData: once it returns, no more messages
     * are sent, queued ones are removed, the listener is dropped and any processing thread is
     * cancelled. The scan thread sees cancel and stops at its next step.
     */
    synchronized void destory() {
        cancel = true;
        if (mScanHandler != null) {
            mScanHandler.removeCallbacksAndMessages(null);
            mScanHandler = null;
        }
        mScanListener = null;
        if (mLocalVideoProcessThread != null) {
            mLocalVideoProcessThread.cancel();
            mLocalVideoProcessThread = null;
        }
    }

    /**
     * Handles each message the scan posts. A PROGRESS batch that held only null items carries no
     * list and is not forwarded; arg1 is the total and arg2 the current count. Every event is
     * ignored once the listener is null.
     */
    @Override
    public void handleMsg(Message msg) {
        if (null == mScanListener) {
            return;
        }
        switch (msg.what) {
            case SCAN_LOCAL_DATA_SCANSTART:
                mScanListener.onTotalCount(msg.arg1);
                break;
            case SCAN_LOCAL_DATA_PROGRESS:
                if (msg.obj != null) {
                    mScanListener.onProgress((List<LiveData<LocalMedia>>) msg.obj, msg.arg1, msg.arg2);
                }
                break;
            case SCAN_LOCAL_DATA_FINISH:
                mScanListener.onFinish();
                break;
            case SCAN_LOCAL_DATA_QUERY:
                mScanListener.onStart();
                break;
        }
    }

    boolean hasScan() {
        return hasScan;
    }

    /**
     * Posts QUERY, runs the queries selected by the media type bit mask, posts SCANSTART with the
     * summed count, scans, closes both cursors, then posts FINISH. A cursor query that fails or is
     * cancelled returns null and adds 0 to the total.
     */
    @Override
    public void run() {
        dispatchEvent(SCAN_LOCAL_DATA_QUERY, 0, 0, null);
        Cursor imageCursor = null;
        Cursor videoCursor = null;
        List<File> videoIncludeList = null;
        if ((mConfig.getMediaType() & LocalPickConfig.DATA_TYPE_VIDEO) == LocalPickConfig.DATA_TYPE_VIDEO) {
            videoCursor = queryVideo();
            videoIncludeList = queryShortVideo();
        }
        if ((mConfig.getMediaType() & LocalPickConfig.DATA_TYPE_IMAGE) == LocalPickConfig.DATA_TYPE_IMAGE) {
            imageCursor = queryImage();
        }

        int total = 0;
        if (videoCursor != null) {
            // Counts are taken before scanning, so rows filtered out later still count toward
            // total and each produces a null-item progress event.
            total += videoCursor.getCount();
        }
        if (videoIncludeList != null) {
            total += videoIncludeList.size();
        }
        if (imageCursor != null) {
            total += imageCursor.getCount();
        }
        dispatchEvent(SCAN_LOCAL_DATA_SCANSTART, total, 0, null);
        scanData(videoCursor, videoIncludeList, imageCursor, total);
        if (imageCursor != null)
            imageCursor.close();
        if (videoCursor != null)
            videoCursor.close();

        dispatchEvent(SCAN_LOCAL_DATA_FINISH, 0, 0, null);
    }

    /**
     * Only a held FINISH triggers a flush: on return to the foreground after the scan ended in the
     * background, the pending batch is sent before the finish. While the scan is still running,
     * the batch waits for dispatchEvent's next throttled send.
     */
    void setForeground(boolean foreground) {
        if (isForeground == foreground) {
            return;
        }
        isForeground = foreground;
        if (mBlockFinishMessage == null) {
            return;
        }
        if (null == mScanHandler) {
            return;
        }
        if (mBlockProgressMessage != null) {
            mScanHandler.sendMessage(mBlockProgressMessage);
            mBlockProgressMessage = null;
        }
        if (mBlockFinishMessage != null) {
            mScanHandler.sendMessage(mBlockFinishMessage);
            mBlockFinishMessage = null;
        }
    }

    void setScanLocalDataListener(ScanListener listener) {
        mScanListener = listener;
    }

    /**
     * Ignores repeat calls, since Thread.start throws IllegalThreadStateException on a second
     * call; hasScan() reports whether start has run.
     */
    @Override
    public synchronized void start() {
        if (hasScan) {
            return;
        }
        hasScan = true;
        super.start();
    }

    /**
     * Callback for scan events; only onProgress must be implemented and the rest default to doing
     * nothing. Calls arrive through handleMsg.
     */
    abstract static class ScanListener {
        void onStart() {
        }

        void onTotalCount(int count) {
        }

        abstract void onProgress(List<LiveData<LocalMedia>> items, int total, int current);

        void onFinish() {
        }

        /**
         * Logs the message with the count in parentheses, for example log("items", 5) logs
         * items(5).
         */
        void log(String msg, int all) {
            LogHelper.log(msg + "(" + all + ")");
        }
    }
}
