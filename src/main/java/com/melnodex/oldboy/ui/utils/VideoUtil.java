/*
 * Pulls frames and durations from local video files and writes JPEG thumbnails. saveVideoThumbnail
 * returns an existing image of the given name if there is one; otherwise it calls
 * getVideoThumbnail to grab and shrink a frame, then saveBitmap to write it. getVideoDuration and
 * getThumbnailPath read the static Context stored by init, while the frame and save methods use
 * plain file paths. Failures are logged or swallowed and come back as null, false or 0 rather than
 * thrown.
 */
package com.melnodex.oldboy.ui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.melnodex.oldboy.log.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * @ClassName: VideoUtil
 * @Description: 视频工具类
 */
public class VideoUtil {
    private static final String TAG = "VideoUtil";
    /**
     * Holds the application context set by init, and is null until init runs.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Only the static methods are used, so no instances are created.
     */
    private VideoUtil() {
    }

    /**
     * 获取视频缩略图, 并保存
     *
     * @return 保存成功，则返回 本地缩略图路径；否则，返回 null
     */
    public static String saveVideoThumbnail(String video, String imagePath, String imageName) {
        File videoFile = new File(video);
        // The video must be an existing, readable regular file; any other input returns null at
        // the end.
        if (videoFile.isFile() && videoFile.exists() && videoFile.canRead()) {
            File imagePathFile = new File(imagePath);
            if (!imagePathFile.exists() || !imagePathFile.isDirectory()) {
                imagePathFile.mkdirs();
            }
            File imageFile = new File(imagePath, imageName);
            // An existing file with this name is reused as is, with no check that it came from
            // this video.
            if (imageFile.isFile() && imageFile.exists()) {
                return imageFile.getPath();
            } else {
                // Caps the longer side at 640 px, so a 1920x1080 frame becomes 640x360.
                Bitmap thumb = getVideoThumbnail(video, 640);
                if (thumb == null) {
                    return null;
                }
                boolean result = saveBitmap(thumb, imagePath, imageName, 70);
                // After compressing, the bitmap's pixels are no longer needed because only the
                // path is returned.
                if (!thumb.isRecycled()) {
                    thumb.recycle();
                }
                if (result) {
                    return imageFile.getPath();
                }
            }
        }
        return null;
    }

    /**
     * 获取视频总时长
     *
     * @param videoPath － 视频文件路径
     * @return 视频总时长（毫秒）
     */
    public static long getVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A missing duration key makes parseLong throw, which is logged and moves on to the
            // MediaPlayer attempt below.
            retriever.setDataSource(appContext, Uri.fromFile(new File(videoPath)));
            return Long.parseLong(retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            Logger.error(TAG, "duration_Retriever_err: " + videoPath);
        } finally {
            // A failing release is ignored so it cannot replace the value already being returned.
            try { retriever.release(); } catch (Exception ignored) { }
        }
        // 失败时改用 MediaPlayer 获取时长
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            Logger.error(TAG, "duration_player_err: " + videoPath);
        } finally {
            mediaPlayer.release();
        }
        // Zero means both the retriever and the player failed.
        return 0;
    }

    /**
     * 获取视频缩略图
     *
     * @param videoPath 视频文件路径
     * @param maxSide   缩略图边长最大尺寸
     * @return 视频缩略图；若为空，则视为无效
     */
    public static Bitmap getVideoThumbnail(String videoPath, int maxSide) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }

        File file = new File(videoPath);
        if (!file.exists()) {
            return null;
        }

        Bitmap videoBitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // A negative time lets the retriever return any frame it considers representative
            // instead of one at a set position.
            videoBitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // A bad source throws a RuntimeException, which is swallowed above, so a null frame covers
        // that case as well.
        if (videoBitmap == null) {
            return null;
        }

        int width = videoBitmap.getWidth();
        int height = videoBitmap.getHeight();
        int max = Math.max(width, height);
        if (max > maxSide) {
            // For example, 1280x720 with maxSide 640 gives max 1280 and scale 0.5, so the result
            // is 640x360.
            float scale = maxSide * 1.0f / max;
            Logger.debug(TAG, "getVideoThumbnail: scale = " + scale);
            Bitmap tempBitmap = Bitmap.createScaledBitmap(videoBitmap, Math.round(width * scale), Math.round(height * scale), true);
            // createScaledBitmap can return the same instance, so the source is recycled only when
            // a new bitmap was made.
            if (videoBitmap != tempBitmap && !videoBitmap.isRecycled()) {
                videoBitmap.recycle();
            }
            return tempBitmap;
        } else {
            return videoBitmap;
        }
    }

    public static void init(Context context) {
        // Keeping the application context rather than the caller's context avoids holding an
        // Activity in a static field.
        appContext = context.getApplicationContext();
    }

    /**
     * 获取缩略图保存路径
     *
     * @return 失败时返回 null
     */
    public static String getThumbnailPath(long videoId) {
        try {
            // Queries MediaStore's video thumbnail table for rows whose VIDEO_ID matches, and
            // reads only their file path.
            Cursor cursor = appContext.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "="
                    + videoId, null, null);

            try {
                // Only the first row is used; an empty or null cursor falls through to null.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    final String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    if (null != data && data.length() != 0) {
                        File file = new File(data);
                        // A path is returned only if that file can still be read on disk.
                        if (file.isFile() && file.exists() && file.canRead()) {
                            return data;
                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "queryVideoThumbnails: " + e.getMessage());
        }
        return null;
    }

    /**
     * 将bitmap保存为文件
     *
     * @param bit    要保存的bitmap
     * @param path   文件保存路径
     * @param imgPath 文件名称
     * @return true - 保存成功; false - 保存失败。
     */
    public static boolean saveBitmap(Bitmap bit, String path, String imgPath, int quality) {
        File file = new File(path, imgPath);
        // Any existing file at the target is deleted first, so the new image replaces it.
        if (file.exists()) {
            file.delete();
        }

        File dirs = new File(path);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The return value of compress is not checked, so true means only that no exception
            // was thrown.
            bit.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
            Logger.info(TAG, "已经保存");
        } catch (Exception e) {
            Logger.info(TAG, "保存图片失败：" + e.getMessage());
            // Removes a partly written file so that a later saveVideoThumbnail call does not reuse
            // it.
            if (file.exists()) {
                file.delete();
            }
            return false;
        }
        return true;
    }
}
