/*
 * Shows remote and local images in ImageViews through the Universal Image Loader singleton, once
 * init has configured it and built the shared defaultOptions. Every method that draws into a view
 * ends in displayInternal or displayIfValid. Those two handle a null view, an empty or "null" url
 * and bare paths before calling displayImage, and most other public methods simply forward to
 * them. buildOptions caches one rounded option set per placeholder, while the other builders make
 * a fresh set on each call. pauseLoading and resumeLoading gate the shared loader's queue.
 */
package com.melnodex.oldboy.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.widget.CornerRadiusDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import com.melnodex.common.util.FileUtil2;
import com.melnodex.common.util.FileUtils2;
import com.melnodex.common.util.StringUtils;

/**
 * All state is static, and getDefaultOptions is the only instance method.
 */
public class AvatarLoader {

    /**
     * Passed to threadPoolSize in init, so at most three images load at once.
     */
    private static final int THREAD_POOL_SIZE = 3;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes for the in-memory bitmap cache.
     */
    private static final int MEMORY_CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Keyed by placeholder resource id and filled only by buildOptions. Entries are never removed,
     * so each id keeps the first option set built for it.
     */
    private static SparseArray<DisplayImageOptions> optionsCache = new SparseArray<>();

    /**
     * Stays null until init runs. Callers that pass it before then hand displayImage null options.
     */
    private static DisplayImageOptions defaultOptions;


    /**
     * An empty or "null" url shows the author icon directly, not the default cover.
     */
    public static void displayAuthor(String url, ImageView imageView) {
        displayInternal(url, imageView, defaultOptions, R.drawable.icon_author, null);
    }

    /**
     * The listener here only logs, except on failure, where it also reports and writes a log line.
     */
    public static void displayCover(String url, ImageView imageView) {
        displayInternal(url, imageView, defaultOptions, R.drawable.default_dance_cover,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Logger.d("load_pic", "start");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason
                            failReason) {
                        // A failure with no cause is ignored, so nothing is sent or written for
                        // it.
                        if (failReason != null && failReason.getCause() != null) {
                            Logger.d("pic_error", failReason.getCause().getMessage());
                            Logger.d("load_pic", "fail_url====" + imageUri);
                            AnalyticsManager.Ins_Analytics.sendEvent("image_loader_error",
                                    failReason.getCause().getMessage());
                            // The record is the failed url and the cause message on two lines,
                            // written to pic_log.temp under StoragePaths.getPath(1).
                            String log = "load_pic:failed_url:" + imageUri + '\n' +
                                    "failed_reason:" + failReason.getCause().getMessage();
                            FileUtil2.writeText(StoragePaths.getPath(1) +
                                    "/pic_log.temp", log);
                        }

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Logger.d("load_pic", "complete");
                        Logger.d("load_pic", "succ_url====" + imageUri);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        Logger.d("load_pic", "cancel");
                    }
                });
    }

    /**
     * Unlike displayAuthor, this passes the cached rounded options for the same placeholder, so
     * the view gets 9-pixel corners.
     */
    public static void displayWithPlaceholder(String url, ImageView imageView, int placeholderResId) {
        displayInternal(url, imageView, buildOptions(placeholderResId), placeholderResId, null);
    }

    public static void display(String url, ImageView target, DisplayImageOptions options) {
        displayInternal(url, target, options, R.drawable.default_dance_cover, null);
    }

    /**
     * resId is used only for the empty-url case handled here. While loading and on failure, the
     * view shows whatever the options set.
     */
    public static void displayInternal(String url, ImageView target, DisplayImageOptions options, int resId, ImageLoadingListener listener) {
        if (target == null) {
            return;
        }
        // The literal text "null" counts as empty, so a url built from a null value shows the
        // placeholder instead of being requested.
        if (StringUtils.isEmpty(url) || "null".equals(url)) {
            target.setImageResource(resId);
            return;
        }
        // Paths without a known scheme are treated as local files
        if (ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.UNKNOWN) {
            url = "file://" + url;
        }
        // Any Throwable from the loader is swallowed, so a failed call leaves the view showing
        // what it had before.
        try {
            ImageLoader.getInstance().displayImage(url, target, options, listener);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Unlike displayInternal, an empty or "null" url leaves the view untouched, so it keeps its
     * previous image and no placeholder is set.
     */
    public static void displayIfValid(String url, ImageView target, DisplayImageOptions options, ImageLoadingListener listener) {
        if (target == null || StringUtils.isEmpty(url) || "null".equals(url)) {
            return;
        }
        if (ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.UNKNOWN) {
            url = "file://" + url;
        }
        try {
            ImageLoader.getInstance().displayImage(url, target, options, listener);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Uses the shared default options with the default cover as the empty-url image.
     */
    public static void displayWithListener(String url, ImageView imageView, ImageLoadingListener listener) {
        displayInternal(url, imageView, defaultOptions, R.drawable.default_dance_cover, listener);
    }

    /**
     * An empty url is skipped entirely rather than replaced with a placeholder.
     */
    public static void displayIfValidWithListener(String url, ImageView imageView, ImageLoadingListener listener) {
        displayIfValid(url, imageView, defaultOptions, listener);
    }

    /**
     * Returns the cached rounded set for the default cover, not the unrounded defaultOptions built
     * in init.
     */
    public DisplayImageOptions getDefaultOptions() {
        return buildOptions(R.drawable.default_dance_cover);
    }

    /**
     * Repeated calls with the same id return the same instance. For example, two calls with
     * R.drawable.icon_author build once and then read the cache.
     */
    public static DisplayImageOptions buildOptions(int placeHolderResId) {
        DisplayImageOptions options;
        DisplayImageOptions.Builder builder;

        // A cached entry short-circuits the build, so later calls cannot change how an id's
        // options are made.
        if (optionsCache.get(placeHolderResId) != null) {
            options = optionsCache.get(placeHolderResId);
            return options;
        }

        // The placeholder covers both an empty uri and the loading phase.
        // RoundedBitmapDisplayer(9) rounds the corners by 9 pixels.
        builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(placeHolderResId)    // 空白图片 正在加载的图片
                .showImageOnLoading(placeHolderResId)
                .cacheInMemory(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(9))  // 设置圆角
                .cacheOnDisk(true);

        options = builder.build();
        // append suits keys added in ascending order; with any other order the SparseArray still
        // places the key by search.
        optionsCache.append(placeHolderResId, options);
        return options;
    }

    /**
     * Both caches are turned on.
     */
    public static DisplayImageOptions buildDefaultOptions(int placeHolderResId, int roundedRadius) {

        return buildConfiguredOptions(placeHolderResId, roundedRadius, true, true);
    }

    /**
     * A fresh, uncached set on every call. No loading image is set, so the view keeps its current
     * content until the result arrives.
     */
    public static DisplayImageOptions buildConfiguredOptions(int placeHolderResId, int roundedRadius,
                                                             boolean cacheOnDisk, boolean cacheInMemory) {
        DisplayImageOptions.Builder builder;
        builder = new DisplayImageOptions.Builder();

        builder.showImageForEmptyUri(placeHolderResId);//空白图片
        // Any positive roundedRadius turns on the same 9-pixel rounding. Zero or a negative value
        // keeps the loader's default displayer.
        if (roundedRadius > 0) {
            builder.displayer(new RoundedBitmapDisplayer(9));// 设置圆角
        }

        builder.cacheOnDisk(cacheOnDisk);
        builder.cacheInMemory(cacheInMemory);

        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, at the cost of any alpha
        // channel.
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        return builder.build();
    }

    /**
     * Builds the same settings as buildOptions but without the cache, so each call returns a new
     * instance.
     */
    public static DisplayImageOptions buildRoundedOptions(int placeholderResId) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(placeholderResId)    // 空白图片 正在加载的图片
                .showImageOnLoading(placeholderResId)
                .cacheInMemory(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(9))  // 设置圆角
                .cacheOnDisk(true).build();
    }

    /**
     * The uri must match the key used when the image was cached for the disk-cache lookup to find
     * it.
     */
    public static String getCachedFilePath(String uri) {
        File imageFile = ImageLoader.getInstance().getDiskCache().get(uri);
        String filePath = imageFile.getAbsolutePath();
        // An empty path or a file no longer on disk both give "", so callers check for the empty
        // string, not for null.
        if (TextUtils.isEmpty(filePath) || !FileUtils2.exists(filePath)) {
            filePath = "";
        }
        return filePath;
    }

    /**
     * The displayer gets 5 dp, converted to pixels for the current screen density, as its first
     * two arguments and 0 as the last two.
     */
    public static DisplayImageOptions buildEffectOptions(int placeHolderResId) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(placeHolderResId)    // 空白图片 正在加载的图片
                .showImageOnLoading(placeHolderResId)
                .cacheInMemory(true)
                .considerExifParams(true)
                .displayer(new CornerRadiusDisplayer(DensityUtils2.dpToPx(5.0F), DensityUtils2.dpToPx(5.0F), 0, 0))  // 设置圆角
                .cacheOnDisk(true).build();
    }

    /**
     * Must run before any other call here: the loader needs its configuration, and the shared
     * defaultOptions are built only here.
     */
    public static void init(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(context)
                .threadPoolSize(THREAD_POOL_SIZE)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(MEMORY_CACHE_SIZE)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);

        // Unrounded defaults with the dance cover as both the empty-uri and the loading image.
        defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_dance_cover)
                .showImageOnLoading(R.drawable.default_dance_cover)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Nothing is drawn into a view; the 80×80 target lets the decoder scale the bitmap down for
     * that size before the listener receives it.
     */
    public static void loadThumbnail(String url, ImageLoadingListener listener) {
        ImageSize targetSize = new ImageSize(80, 80);
        ImageLoader.getInstance().loadImage(url, targetSize, listener);
    }

    public static void preload(String url, ImageLoadingListener imageLoadingListener) {
        if (!StringUtils.isEmpty(url)) {
            try {
                ImageLoader.getInstance().loadImage(url, imageLoadingListener);
            } catch (Throwable ignored) {

            }
        }
    }

    /**
     * load, loadImage and displayAvatar below all forward to display, which uses the default cover
     * as the empty-url image.
     */
    public static void load(String url, ImageView target) {
        display(url, target, defaultOptions);
    }

    public static void load(String url, ImageView target, DisplayImageOptions options) {
        display(url, target, options);
    }

    public static void loadImage(String url, ImageView target) {
        display(url, target, defaultOptions);
    }

    public static void loadImage(String url, ImageView target, DisplayImageOptions options) {
        display(url, target, options);
    }

    public static void loadImage(String url, ImageLoadingListener listener) {
        preload(url, listener);
    }

    public static void displayImage(String url, ImageView target, ImageLoadingListener listener) {
        displayWithListener(url, target, listener);
    }

    /**
     * Uses the default cover, not the author icon that loadAvatar uses.
     */
    public static void displayAvatar(String url, ImageView target) {
        display(url, target, defaultOptions);
    }

    public static void displayAvatar(String url, ImageView target, DisplayImageOptions options) {
        display(url, target, options);
    }

    /**
     * An author's head picture, with the author placeholder.
     */
    public static void loadAvatar(String url, ImageView target) {
        displayAuthor(url, target);
    }

    /**
     * Rounded options with placeHolderResId, as buildOptions makes them.
     */
    public static DisplayImageOptions placeholder(int placeHolderResId) {
        return buildOptions(placeHolderResId);
    }

    /**
     * Any positive roundedRadius gives the same 9-pixel rounding.
     */
    public static DisplayImageOptions createOptions(int placeHolderResId, int roundedRadius) {
        return buildDefaultOptions(placeHolderResId, roundedRadius);
    }

    /**
     * Queued loads are held until resumeLoading runs on the same shared loader; without it they
     * stay held.
     */
    public static void pauseLoading() {
        ImageLoader.getInstance().pause();
    }

    public static void resumeLoading() {
        ImageLoader.getInstance().resume();
    }
}
