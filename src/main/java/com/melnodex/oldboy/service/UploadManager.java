/*
 * Runs a one-at-a-time pipeline over a list of media batches (UploadBean) through a single shared
 * instance. prepareUploads picks the first batch in state 5, queues ffmpeg re-encode commands for
 * its high-bitrate videos, and feeds them one by one to VideoCompressor. The compressor's results
 * come back as messages on the handler. When the queue drains, or nothing needed compressing, the
 * batch is set to state 4 and its thumbnails are generated on a worker thread. ThumbnailCallback
 * then starts the BCSUpload transfer and the server report. Finishing or failing an upload calls
 * prepareUploads again, so currentIndex, compressing and compressQueue are shared by every step.
 */
package com.melnodex.oldboy.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;

import com.alibaba.fastjson.JSON;
import com.melnodex.common.util.VideoUtils;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.compress.VideoCompressor;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.UploadBean;
import com.melnodex.oldboy.network.BCSUpload;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.controller.VideoThumbnailGenerateThread;
import com.melnodex.oldboy.ui.view.user.UploadFrg;
import com.melnodex.oldboy.log.Logger;

import com.melnodex.common.util.FileUtils2;
import com.melnodex.common.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {
    private static String TAG = "UploadManager";
    /**
     * Direct position in uploadBeans of the batch being compressed or uploaded; every callback
     * reads it, so removing an earlier bean must shift it down, as cancelUpload does.
     */
    private int currentIndex = 0;
    private static UploadManager instance;
    private List<UploadBean> uploadBeans;
    private UploadListener listener;
    /**
     * Rebuilt on each prepareUploads pass; holds the current batch's videos still waiting for
     * ffmpeg, each already carrying its compress command.
     */
    private Queue<LocalMedia> compressQueue;
    /**
     * Set once a waiting batch is chosen; if nothing is compressing at the end of prepareUploads,
     * thumbnail generation starts straight away.
     */
    private boolean thumbnailPending = false;
    /**
     * Together with BCSUpload.isRunning, this blocks prepareUploads from starting a second batch.
     * It is cleared when the queue drains, on reset, or on cancel during compression.
     */
    private boolean compressing = false;
    private VideoThumbnailGenerateThread thumbnailThread;
    private VideoCompressor compressor;
    /**
     * Together with compressTotal, feeds the event_compress_time analytics event sent once the
     * batch's queue is empty.
     */
    private long compressStartTime;
    private int compressTotal;
    private LocalMedia currentCompressItem;   //当前正在执行的压缩任务

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // MSG_NEXT pulls the next queued video, MSG_SUCCESS means the previous one compressed,
                // MSG_FAILED means it is skipped and the original file is uploaded, MSG_BEGIN means ffmpeg
                // really started.
                case VideoCompressor.MSG_NEXT:
                    //从压缩列表中拉取任务，开始运行
                    startNextCompress();
                    break;
                case VideoCompressor.MSG_SUCCESS:
                    //压缩成功
                    updateItemSize();
                    startNextCompress();
                    break;
                case VideoCompressor.MSG_FAILED: // 错误的视频路径，这里使用原视频进行上传
                    // Re-posting MSG_NEXT instead of calling startNextCompress directly lets a run of
                    // skipped items advance through the message loop rather than nested calls.
                    handler.sendEmptyMessage(VideoCompressor.MSG_NEXT);
                    break;
                case VideoCompressor.MSG_BEGIN:
                    //压缩正式开始
                    compressing = true;
                    break;
            }
        }
    };

    private UploadManager() {
        // The compressor gets this handler, so its results re-enter the switch above; field
        // initializers have already built the handler by this point.
        compressor = new VideoCompressor(handler);
    }

    /**
     * 压缩完成后，更新对应视频的路径和分辨率
     */
    private void updateItemSize() {
        // Matches by name against the current batch and updates only the first item found.
        if (currentCompressItem != null) {
            String oName = currentCompressItem.getName();
            List<LocalMedia> lm = uploadBeans.get(currentIndex).data;
            if (lm != null && lm.size() > 0) {
                for (int jx = 0; jx < lm.size(); jx++) {
                    LocalMedia lmd = lm.get(jx);
                    if (lmd.getName().equals(oName)) {
                        // Same output path that prepareUploads wrote into the ffmpeg command, so
                        // the upload now uses the re-encoded file.
                        lmd.setPath(UploadFrg.UPLOAD_CACHE_DIR + File.separator
                                + lmd.getName() + ".mp4");
                        int width = lmd.getWidth();
                        int height = lmd.getHeight();
                        // Repeats the downscale test from prepareUploads using the stored size,
                        // e.g. 1920x1080 at 10 MB over 10 s is 1 MB/s, so it becomes 960 by
                        // 1080*960/1920 = 540; a portrait 1080x1920 becomes 540 by 1920*540/1080 =
                        // 960.
                        if (((width > height && width > 960) || (width < height && width > 540))
                                && lmd.getSize() / (lmd.getDuration() / 1000) > 512 * 1024) {
                            //分辨率控制在 960*540
                            if(width > height){
                                lmd.setWidth(960);
                                lmd.setHeight(height * 960 / width);
                            }else{
                                lmd.setWidth(540);
                                lmd.setHeight(height * 540 / width);
                            }
                        }
                        break;
                    }
                }
            }

        }
    }

    /**
     * 开始下一个压缩任务
     */
    private void startNextCompress() {
        // An empty queue means the current batch has finished compressing; the bounds check covers
        // a list that was shrunk or cleared in the meantime.
        if (compressQueue.size() == 0) {
            compressing = false;
            if (uploadBeans != null && uploadBeans.size() - 1 >= currentIndex) {
                // 压缩完成也就是上传开始
                if (listener != null) {
                    listener.onUploadStart(currentIndex);
                }
                if (compressor != null) {
                    compressor.release();
                }
                currentCompressItem = null; //压缩信息置空
                HashMap<String, String> map = new HashMap();
                // Key is the number of compressed videos and value the elapsed whole seconds, e.g.
                // 3 videos in 95000 ms give {"3":"95"}.
                map.put("" + compressTotal, "" + (System.currentTimeMillis() - compressStartTime) / 1000);
                AnalyticsManager.Ins_Analytics.sendEvent("event_compress_time", map);

                // Same hand-off as the end of prepareUploads: state 4, thumbnails for all of the
                // batch's media into the cache dir, then ThumbnailCallback starts the upload.
                BCSUpload.getInstance().setSuspended(true);
                uploadBeans.get(currentIndex).uploadState = 4;
                thumbnailThread = new VideoThumbnailGenerateThread(uploadBeans.get(currentIndex).data, UploadFrg.UPLOAD_CACHE_DIR);
                thumbnailThread.setOnGenerateListener(new ThumbnailCallback());
                thumbnailThread.start();
                thumbnailPending = false;
            } else {
                reset();
            }
        } else {
            // 执行下一个压缩任务
            currentCompressItem = compressQueue.poll();
            if (compressor != null && currentCompressItem != null && !StringUtils.isEmpty(currentCompressItem.getCompressCmd())) {
                compressor.compress(currentCompressItem.getCompressCmd());
            } else {
                handler.sendEmptyMessage(VideoCompressor.MSG_FAILED);
            }

        }
    }

    public static UploadManager getInstance() {
        // Not synchronized; the first call also constructs the Handler, so it must come from a
        // thread that has a Looper.
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public List<UploadBean> getUploadBeans() {
        return uploadBeans;
    }

    public boolean isUploading() {
        // Covers both the compression phase and the BCSUpload transfer phase.
        return BCSUpload.getInstance().isRunning() || compressing;
    }

    public void reset() {
        // Drops every batch and removes queued handler messages, so a pending MSG_NEXT or
        // MSG_FAILED cannot continue a cleared queue.
        BCSUpload.getInstance().setSuspended(false);
        uploadBeans = null;
        if (handler != null) {
            compressing = false;
            handler.removeCallbacksAndMessages(null);
        }
        BCSUpload.getInstance().release();
    }

    public void retryUpload(int position) {
        // position counts from the end of the list: with 3 beans, position 0 is index 2, the
        // newest bean.
        if (uploadBeans != null && uploadBeans.size() > position) {
            UploadBean bean = uploadBeans.get(uploadBeans.size() - position - 1);
            bean.uploadState = 5;
            bean.progress = 0;
            // The bean returns to state 5; if work is in progress, prepareUploads returns at once
            // and a later pass picks it up.
            prepareUploads();
        }
    }

    public void cancelUpload(int position) {
        // Uses the same reversed position as retryUpload.
        if (uploadBeans != null && uploadBeans.size() > position) {
            UploadBean bean = uploadBeans.get(uploadBeans.size() - position - 1);
            if (bean.uploadState == 4) {
                BCSUpload.getInstance().release();
                if (compressor != null) {
                    compressor.release();
                }
                AnalyticsManager.Ins_Analytics.sendEvent("event_cancel_upload_status", "uploading");
            } else if (bean.uploadState == 6) {
                if (handler != null) {

                    // The compressor is released only if ffmpeg reported MSG_BEGIN; before that
                    // there is nothing running to stop.
                    if (compressing) {
                        compressing = false;
                        if (compressor != null) {
                            compressor.release();
                        }
                    }
                }

                AnalyticsManager.Ins_Analytics.sendEvent("event_cancel_upload_status", "compressing");
            } else {
                AnalyticsManager.Ins_Analytics.sendEvent("event_cancel_upload_status", "fail_or_waiting");
            }
            int removedIndex = uploadBeans.indexOf(bean);
            uploadBeans.remove(bean);
            // Keeps currentIndex on the same batch: if current is 2 and index 0 is removed,
            // current becomes 1.
            if (removedIndex < currentIndex) {
                currentIndex--;
            }
            prepareUploads();
        }
    }

    /**
     * Only appends a bean with state 5, progress 0 and a local timestamp; nothing starts until
     * prepareUploads runs.
     */
    public void addUpload(ArrayList<String> selectTag, List<LocalMedia> data, String desc) {
        if (uploadBeans == null) {
            uploadBeans = new ArrayList<>();
        }
        UploadBean bean = new UploadBean(data, 5, selectTag, desc, 0);
        Date nowTime = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String strTime = simpleDateFormat.format(nowTime);
        bean.time = strTime;
        uploadBeans.add(bean);
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void markCurrentFailed() {
        if (uploadBeans != null && uploadBeans.size() > currentIndex) {
            // State 8 is skipped by prepareUploads, so the following call moves on to the next
            // waiting batch.
            uploadBeans.get(currentIndex).uploadState = 8;
            prepareUploads();
        }
    }

    /**
     * 当有新的上传任务加入时，通知上传管理器对任务进行处理，不需要处理返回方法会立即返回
     * 检测过程为：
     * 1.有任务在上传
     * 2.有任务在压缩
     * 如果没在进行中就开始处理
     * 3.生成缩略图
     * 4.开始上传
     */
    public void prepareUploads() {
        if (uploadBeans == null || uploadBeans.size() <= 0) {
            reset();
            return;
        }
        //检测是否在上传 和在压缩中
        if (BCSUpload.getInstance().isRunning() || compressing) {
            // The running batch calls prepareUploads again when its upload finishes or fails.
            return;
        }
        compressQueue = new LinkedList<>();
        thumbnailPending = false;

        // 查找等待中的上传任务
        for (int i = 0; i < uploadBeans.size(); i++) {
            // Only beans in state 5, set by addUpload and retryUpload, are considered.
            if (uploadBeans.get(i).uploadState != 5) {
                continue;
            }
            List<LocalMedia> lm = uploadBeans.get(i).data;
            for (int j = 0; j < lm.size(); j++) {
                LocalMedia lmd = lm.get(j);
                //检查是否是需要压缩的视频
                if (lmd.getType() == 1 && !StringUtils.isEmpty(lmd.getPath()) && lmd.getDuration() / 1000 > 0) {
                    // 分辨率超出 960*540 且码率大于512KB/s时，缩放后转码
                    // 仅码率大于512KB/s时，按原分辨率转码
                    String[] arr = VideoUtils.getVideoSize(lmd.getPath());
                    long size = FileUtils2.getFileSize(lmd.getPath());
                    //分辨率
                    int width = Integer.parseInt(arr[0]);
                    int height = Integer.parseInt(arr[1]);
                    // Bitrate is bytes per whole second against 524288, e.g. 30 MB over 20 s is
                    // about 1.5 MB/s. Width equal to height never takes the scaling branch, but it
                    // can still take the bitrate-only branch.
                    if (( (width > height && width > 960) || (width< height && width > 540)) && size/(lmd.getDuration() / 1000) > 512 * 1024) {
                        //分辨率控制在 960*540
                        if (width > height) {
                            height = height * 960 / width;
                            width = 960;
                        } else {
                            height = height * 540 / width;
                            width = 540;
                        }
                        // wh goes to -s and str to -aspect in the command below.
                        String wh = width + "*" + height;

                        String str = width + ":" + height;
                        // updateItemSize rebuilds this same path after a successful compression.
                        String output = UploadFrg.UPLOAD_CACHE_DIR + File.separator
                                + lmd.getName() + ".mp4";
                        lmd.setCompressCmd(String
                                .format("ffmpeg -i %s -c:v libx264 -s %s -b:v 1000k -bufsize 1800k -maxrate 1800k -aspect %s -profile:v high -preset:v superfast -level 3.1 %s",
                                        lmd.getPath(), wh, str, output));
                        compressQueue.add(lmd);
                    } else if (size/(lmd.getDuration() / 1000) > 512 * 1024) {
                        String output = UploadFrg.UPLOAD_CACHE_DIR + File.separator
                                + lmd.getName() + ".mp4";
                        lmd.setCompressCmd(String.format("ffmpeg -i %s -c:v libx264 -b:v 1000k -bufsize 1800k -maxrate 1800k -profile:v high -preset:v superfast -level 3.1 %s",
                                lmd.getPath(), output));
                        compressQueue.add(lmd);
                    }
                }
            }
            compressing = false;
            // The batch just scanned becomes current; each queued item has a non-empty command, so
            // the loop ends at this first waiting batch.
            currentIndex = i;
            thumbnailPending = true;
            if (compressQueue.size() != 0) {
                if (compressor == null) {
                    compressor = new VideoCompressor(handler);
                }

                compressTotal = compressQueue.size();
                // 统计压缩的数目
                AnalyticsManager.Ins_Analytics.sendEvent("event_compress_count", "" + compressTotal);

                currentCompressItem = compressQueue.poll();
                if (compressor != null && currentCompressItem != null && !StringUtils.isEmpty(currentCompressItem.getCompressCmd())) {
                    compressing = true;
                    // Only the first item starts here; later items are driven by handler messages
                    // through startNextCompress.
                    uploadBeans.get(i).uploadState = 6;
                    compressor.compress(currentCompressItem.getCompressCmd());
                    // Start time for the event_compress_time duration sent by startNextCompress.
                    compressStartTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.onCompressStart(currentIndex);
                    }
                    break;
                }
            } else {
                // 无需压缩，直接进入上传
                break;
            }

        }

        // Reached when the chosen batch needed no compression; if no batch was waiting,
        // thumbnailPending stays false and nothing starts.
        if (thumbnailPending && !compressing) {
            BCSUpload.getInstance().setSuspended(true);
            uploadBeans.get(currentIndex).uploadState = 4;
            thumbnailThread = new VideoThumbnailGenerateThread(uploadBeans.get(currentIndex).data, UploadFrg.UPLOAD_CACHE_DIR);
            thumbnailThread.setOnGenerateListener(new ThumbnailCallback());
            thumbnailThread.start();
            thumbnailPending = false;
        }

    }

    private void onCompressEvent(int status, final LocalMedia content) {
    }

    /**
     * Indexes passed to onUploadStart and onCompressStart are direct positions in uploadBeans, not
     * the reversed positions taken by retryUpload and cancelUpload.
     */
    public interface UploadListener {
        void onUploadStart(int index);

        void onUploadProgress(long processed, long total);

        void onUploadProgressChanged(int count, int total);

        void onUploadFinished();

        void onUploadCancelled();

        void onCompressStart(int index);

        void onUploadError(int error, Object o);
    }

    /**
     * Bridges thumbnail generation to the transfer; the thumbnail map itself is not read.
     */
    private class ThumbnailCallback implements VideoThumbnailGenerateThread.GenerateListener {

        @Override
        public void onGenerateFinish(LongSparseArray<String> mThumbnails) {
            // BCSUpload is shared, so its listener is replaced for each batch before that batch's
            // files are sent.
            BCSUpload.getInstance().setListener(new BCSUpload.UploadListener() {
                @Override
                public void onError(int error, Object obj) {
                    // 上传失败
                    if (listener != null) {
                        listener.onUploadError(error, obj);
                    }
                    if (uploadBeans != null && uploadBeans.size() > currentIndex) {
                        uploadBeans.get(currentIndex).uploadState = 8;
                    }
                    // markCurrentFailed sets state 8 again and calls prepareUploads, which starts
                    // the next waiting batch.
                    markCurrentFailed();
                }

                @Override
                public void onItemDone(int position, int total) {
                    if (listener != null) {
                        listener.onUploadProgressChanged(position, total);
                    }
                }

                @Override
                public void onProgress(long processed, long total) {
                    if (listener != null) {
                        listener.onUploadProgress(processed, total);
                    }
                    // Whole percent, e.g. 3 MB of 12 MB gives 25.
                    long currentProgress = (processed * 100 / total);
                    if (uploadBeans != null && uploadBeans.size() > currentIndex) {
                        uploadBeans.get(currentIndex).progress = (int) currentProgress;
                    }
                }

                @Override
                public void onFinished() {
                    if (listener != null) {
                        listener.onUploadFinished();
                    }

                    if (uploadBeans != null && uploadBeans.size() > currentIndex) {
                        // Removes the finished batch, shifting later ones down; prepareUploads
                        // then reassigns currentIndex to the next waiting batch.
                        uploadBeans.remove(currentIndex);
                    }
                    prepareUploads();
                }

                @Override
                public void onStart() {
                    if (listener != null) {
                        listener.onUploadCancelled();
                    }
                }
            });
            if (uploadBeans != null && uploadBeans.size() > currentIndex) {
                // reportToServer is the report step BCSUpload runs after the files are sent.
                BCSUpload.getInstance().uploadFiles(uploadBeans.get(currentIndex).data, object ->
                        reportToServer(object));
            }
        }

        @Override
        public void onGenerateFailed(int index, LocalMedia content) {
            onCompressEvent(index, content);
        }

        @Override
        public void onGenerateProgress(int progress, int total) {

        }

        /**
         * Adds the batch's text and tags to the JSON from BCSUpload and posts it as the "data"
         * field. The one-element arrays let the callbacks store results that are read after
         * syncJsonPost returns. The method returns null when the current batch no longer exists.
         */
        private BCSUpload.ReportResult reportToServer(JSONObject bcsJson) {
            //上报服务器
            if (uploadBeans != null && uploadBeans.size() > currentIndex) {
                try {
                    bcsJson.put("text", uploadBeans.get(currentIndex).desc);
                    bcsJson.put("labels", new JSONArray(uploadBeans.get(currentIndex).selectTag));
                } catch (JSONException e) {
                    Logger.e(TAG, "reportToServer: " + e.getMessage());
                }
                HashMap<String, String> maps = new HashMap<>();
                maps.put("data", bcsJson.toString());
                final boolean[] success = new boolean[1];
                final String[] msing = new String[1];
                DuoHttpRequestFactory.newStringRequest()
                        .syncJsonPost(NetworkApi.uploadReport(), maps, new NetworkListeners.RemoteListener<String>() {
                            @Override
                            public void onRemoteResult(String retString) {
                                BaseResponse mResponse = null;
                                try {
                                    mResponse = JSON.parseObject(retString, BaseResponse.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // An unparsable reply counts as failure with a generic message; a
                                // successful reply leaves the message null.
                                if (mResponse == null) {
                                    success[0] = false;
                                    msing[0] = "上传失败";
                                } else {
                                    success[0] = mResponse.isSuccess();
                                    if (!mResponse.isSuccess()) {
                                        msing[0] = mResponse.getMsg();
                                    }
                                }
                            }

                            @Override
                            public void onRemoteStart() {

                            }
                        }, error -> {
                            success[0] = false;
                            msing[0] = "服务器连接失败";
                        });
                // If neither callback ran, success stays false and the message null.
                return new BCSUpload.ReportResult(success[0], msing[0]);
            }
            return null;
        }

    }
}
