/*
 * Gathers image helpers. It reads image sizes without decoding pixels, draws a View or outlined
 * text into a new Bitmap, and scales bitmaps to the notification large-icon size. It also loads
 * URLs through Glide or UIL with placeholders. The Glide loaders share one private load method
 * that skips a finishing or destroyed Activity before calling Glide.with. convertBitmap reads its
 * dimensions from the Context stored by init and falls back to system resources when init has not
 * run. Two text helpers format durations and shorten strings.
 */
package com.melnodex.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Locale;

/**
 * 图片工具类：图片尺寸、截图、文字图片、头像与封面加载
 */
public class ImageUtils {

    /**
     * Null until init runs; convertBitmap checks for that and uses system resources instead.
     */
    private static Context appContext;

    /**
     * 在Application启动时调用，保存应用的Context
     */
    public static void init(Application app) {
        appContext = app.getApplicationContext();
    }

    /**
     * 图片文件的宽高；maxNumOfPixels大于0且像素数超过它时按比例缩小到不超过它，
     * 如4000x3000、250000得到577x433。读不出尺寸时为{0, 0}
     */
    public static int[] getImageSize(String path, int maxNumOfPixels) {
        int[] size = new int[]{0, 0};
        if (StringUtils.isEmpty(path)) {
            return size;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: no pixel memory is allocated and decodeFile returns null, but
        // outWidth and outHeight are filled in.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file leaves both values at -1, which ends here with {0, 0}.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return size;
        }
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        // The product is taken as a long so very large images, such as 50000x50000, do not
        // overflow int.
        long pixels = (long) size[0] * size[1];
        if (maxNumOfPixels > 0 && pixels > maxNumOfPixels) {
            // Scaling both sides by the square root of the pixel ratio keeps the aspect ratio and
            // brings the area to the limit: 4000x3000 with 250000 gives a scale of about 0.1443,
            // and 577.3 and 433.0 truncate to 577x433.
            double scale = Math.sqrt((double) maxNumOfPixels / pixels);
            // Truncation can only lower the area further, and max(1, …) keeps a very thin image
            // from collapsing to 0.
            size[0] = Math.max(1, (int) (size[0] * scale));
            size[1] = Math.max(1, (int) (size[1] * scale));
        }
        return size;
    }

    public static int dp2px(Context context, int dp) {
        return DensityUtils2.dpToPx(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return DensityUtils2.spToPx(context, sp);
    }

    public static int sp2px(Context context, int sp) {
        return DensityUtils2.spToPx(context, sp);
    }

    /**
     * 把View当前的样子画成图片
     */
    public static Bitmap captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that has not been laid out has zero size and cannot back a bitmap, so null is
        // returned.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // draw renders the view and its children as currently laid out onto the bitmap, not what
        // is on screen behind it.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 文字图片(水印)：textColor的文字，外加strokeColor的描边，textSize为像素
     */
    public static Bitmap createTextBitmap(String text, int textSize, int textColor, int strokeColor) {
        if (text == null) {
            text = "";
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        // The stroke is a tenth of the text size and at least 1: 40 px text gives a 4 px stroke.
        int stroke = Math.max(1, textSize / 10);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Width is the text advance rounded up plus stroke on both sides, so 40 px text measuring
        // 100.3 px gives 101 + 8 = 109.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)) + stroke * 2);
        // ascent is negative, so descent minus ascent is the full line height; stroke is added on
        // both sides, and max keeps createBitmap from getting a zero size.
        int height = Math.max(1, metrics.descent - metrics.ascent + stroke * 2);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float x = stroke;
        // Placing the baseline at stroke minus ascent puts the top of the line at y = stroke,
        // leaving room for the outline.
        float y = stroke - metrics.ascent;
        // The stroke is drawn first and the fill on top at the same spot, so the fill covers the
        // inner half of the outline and only its outer part shows.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(strokeColor);
        canvas.drawText(text, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        canvas.drawText(text, x, y, paint);
        return bitmap;
    }

    /**
     * 缩放到通知栏大图标的尺寸
     */
    public static Bitmap convertBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Resources res = appContext != null ? appContext.getResources() : Resources.getSystem();
        int width = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int height = res.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        // When the size already matches or the dimension reads as 0, the same instance is returned
        // rather than a copy.
        if (width <= 0 || height <= 0 || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        // Scaled with filtering to exactly width x height without keeping the aspect ratio, so a
        // 200x100 bitmap is stretched to the icon's proportions.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 秒数显示为"时:分:秒"，如3725为"01:02:05"
     */
    public static String formatDuration(int seconds) {
        // For 3725: 3725 / 3600 = 1 hour, 125 / 60 = 2 minutes, 3725 % 60 = 5 seconds. Hours are
        // not capped, so 90000 gives "25:00:00".
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        // %02d pads to at least two digits; an hour count of 100 or more simply widens that field.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * 超过maxLength个字时截断并加"..."
     */
    public static String limitLength(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // Keeps the first maxLength chars and appends three dots, so the result is maxLength + 3
        // long: ("abcdef", 4) gives "abcd...".
        return text.substring(0, maxLength) + "...";
    }

    private static boolean isGone(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Activity.isDestroyed exists only from API 17; on older versions only isFinishing is
            // checked.
            return activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
        }
        // A context that is not an Activity, such as the application, is never treated as gone;
        // only null is.
        return context == null;
    }

    private static void load(Context context, ImageView target, String url, RequestOptions options) {
        // Skipping a finishing or destroyed Activity keeps Glide.with from rejecting it; a null
        // target is skipped as well.
        if (target == null || isGone(context)) {
            return;
        }
        Glide.with(context).load(url).apply(options).into(target);
    }

    /**
     * 加载图片，加载中和失败时显示placeholder
     */
    public static void loadImage(Context context, ImageView target, String url, int placeholder) {
        load(context, target, url, new RequestOptions().placeholder(placeholder).error(placeholder));
    }

    /**
     * 圆形头像
     */
    public static void loadAvatar(Context context, ImageView target, String url, int placeholder) {
        load(context, target, url, RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder));
    }

    /**
     * 铺满的封面
     */
    public static void loadCover(Context context, ImageView target, String url, int placeholder) {
        load(context, target, url, RequestOptions.centerCropTransform().placeholder(placeholder).error(placeholder));
    }

    /**
     * 释放内存中缓存的图片
     */
    public static void clearImage(Context context) {
        // Glide requires this call on the main thread; it clears only the memory cache and leaves
        // the disk cache in place.
        Glide.get(context).clearMemory();
    }

    /**
     * 播放出错离开页面前，释放内存中缓存的图片
     */
    public static void handlePlayError(Context context) {
        clearImage(context);
    }

    /**
     * UIL的显示选项：加载中、地址为空和失败时显示placeholder，cornerRadius大于0时为圆角
     */
    public static DisplayImageOptions buildOptions(int placeholder, int cornerRadius,
                                                   boolean cacheInMemory, boolean cacheOnDisk) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk);
        if (cornerRadius > 0) {
            // RoundedBitmapDisplayer takes the radius in pixels; a value of 0 or less keeps UIL's
            // default displayer.
            builder.displayer(new RoundedBitmapDisplayer(cornerRadius));
        }
        return builder.build();
    }

    public static void displayImage(String url, ImageView target, DisplayImageOptions options) {
        // The UIL singleton must be initialised before this call; options are typically built by
        // buildOptions.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, target, options);
    }
}
