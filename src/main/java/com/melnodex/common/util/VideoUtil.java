/*
 * Reads video files for duration, pixel size, a first-frame thumbnail and a MediaStore thumbnail
 * path. getVideoDuration and queryThumbnailPath use the context stored by init, so init must run
 * before them; the other methods need only a path. saveVideoThumbnail writes a downscaled frame
 * from getVideoThumbnail to a file and reuses that file later. Retrievers, players and cursors are
 * released in finally blocks, and failures come back as null or zero values.
 */
package com.melnodex.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.melnodex.common.log.AppLog2;

import java.io.File;

/**
 * 拍摄视频的相关工具类
 */
public class VideoUtil {
    private static final String TAG = "VideoUtil";
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private VideoUtil() {

    }

    public static String saveVideoThumbnail(String srcPath, String thumbSaveDir, String thumbFileName) {
        File videoFile = new File(srcPath);
        // The source must be a readable regular file; otherwise null is returned before the
        // thumbnail directory is touched.
        if (videoFile.isFile() && videoFile.exists() && videoFile.canRead()) {
            File dir = new File(thumbSaveDir);
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            File file = new File(thumbSaveDir, thumbFileName);
            // An existing file with the target name is returned as is, so no new frame is
            // extracted while that file exists.
            if (!file.isFile() || !file.exists()) {
                //从视频中获取缩略图
                Bitmap bitmap = VideoUtil.getVideoThumbnail(srcPath, 640);
                if (bitmap != null) {
                    // The frame is capped at 640 px on its longer side and passed to
                    // FileUtil2.saveBitmap with 70; the bitmap is recycled whether or not saving
                    // worked, and a failed save returns null.
                    boolean result = FileUtil2.saveBitmap(bitmap, thumbSaveDir, thumbFileName, 70);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    if (!result) {
                        return null;
                    }
                } else {
                    return null;
                }
            }
            return file.getPath();
        }
        return null;
    }

    /**
     * 获取视频的长度
     *
     * @return 毫秒
     */
    public static long getVideoDuration(String uri) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(appContext, Uri.fromFile(new File(uri)));
            String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration makes extractMetadata return null, which Long.parseLong rejects;
            // that and any read error fall through to the MediaPlayer attempt below.
            return Long.parseLong(duration);
        } catch (Exception ex) {
            AppLog2.error(TAG, "duration_Retriever_err: " + uri);
        } finally {
            try {
                metadataRetriever.release();
            } catch (Exception e) {
                // release also declares IOException on newer platforms; nothing more to do
            }
        }

        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(uri);
            mediaPlayer.prepare();
            // Also in milliseconds; 0 is returned only when both the retriever and the player
            // fail.
            return mediaPlayer.getDuration();
        } catch (Exception ex) {
            AppLog2.error(TAG, "duration_player_err: " + uri);
        } finally {
            mediaPlayer.release();
        }
        return 0;
    }

    /**
     * 获取视频的尺寸，宽度*高度，获取不到返回0*0
     */
    public static String[] getVideoSize(String uri) {
        // Width and height are returned as decimal strings and stay "0" if the player cannot
        // prepare the file.
        String[] sizes = {"0", "0"};
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(uri);
            mediaPlayer.prepare();
            sizes[0] = mediaPlayer.getVideoWidth() + "";
            sizes[1] = mediaPlayer.getVideoHeight() + "";
        } catch (Exception ex) {
            AppLog2.error(TAG, "duration_player_err: " + uri);
        } finally {
            mediaPlayer.release();
        }
        return sizes;
    }

    /**
     * 获取视频第一帧图片，耗时操作，不要在UI线程，根据maxSize限制图片大小
     */
    public static Bitmap getVideoThumbnail(String videoPath, int maxSize) {
        Bitmap thumbBitmap = null;
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        if (!new File(videoPath).exists()) {
            return null;
        }
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(videoPath);
            //表示获取默认时间的帧图片,-1为默认帧
            thumbBitmap = metadataRetriever.getFrameAtTime(-1);
        } catch (RuntimeException ex) {
            // 读取失败时返回null
        } finally {
            try {
                metadataRetriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        if (thumbBitmap == null) {
            return null;
        }

        int w = thumbBitmap.getWidth();
        int h = thumbBitmap.getHeight();
        int max = Math.max(w, h);

        // Only oversized frames are scaled, keeping the aspect ratio: 1920x1080 with maxSize 640
        // gives a scale of 1/3 and so 640x360.
        if (max > maxSize) {
            float scale = 1f * maxSize / max;
            AppLog2.debug(TAG, "getVideoThumbnail: scale = " + scale);
            w = Math.round(scale * w);
            h = Math.round(scale * h);
            Bitmap temp = thumbBitmap;
            thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, w, h, true);
            // createScaledBitmap can return the same object when the size is unchanged, so the
            // source is recycled only if a new bitmap was made.
            if (temp != thumbBitmap && !temp.isRecycled()) {
                temp.recycle();
            }
        }


        return thumbBitmap;
    }


    /**
     * 进行初始化
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 查询视频缩略图
     */
    public static String queryThumbnailPath(long videoId) {
        Cursor cursor = null;
        try {
            // Looks up the external-storage thumbnail row for this video id; only the first row is
            // read.
            cursor = appContext.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Thumbnails.DATA},
                    MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA);
                String path = cursor.getString(columnIndex);
                if (path == null || path.length() == 0)
                    return null;
                File file = new File(path);
                // The recorded path is returned only if that file still exists and is readable;
                // otherwise, and on any query error, the result is null.
                if (file.isFile() && file.exists() && file.canRead()) {
                    return path;
                }
            }
        } catch (Exception ex) {
            AppLog2.error(TAG, "queryVideoThumbnails: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


}
