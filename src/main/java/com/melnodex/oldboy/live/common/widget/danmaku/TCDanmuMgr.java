/*
 * Turns requests made of an avatar URL, a name, a comment and a type into styled danmaku items for
 * an attached IDanmakuView. sendDanmu posts each request to a private HandlerThread. There
 * addDanmu blocks on a Glide load, wraps the bitmap in a drawable, builds the text with buildText
 * and queues the item 500 ms past the view's current time. The type is stored on the item so the
 * inner DanmuRenderer can pick a background per type. attachView must come before sending, because
 * addDanmu drops items while no view is attached. release ends the worker thread and clears the
 * view and the context.
 */
package com.melnodex.oldboy.live.common.widget.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.melnodex.oldboy.R;
import com.melnodex.common.util.ImageUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

public class TCDanmuMgr {
    private static final String TAG = "TCDanmuMgr";
    private static final long DELAY_MS = 500;
    public static final int DANMU_TYPE_ADMIN = 0;
    public static final int DANMU_TYPE_FST = 1;
    public static final int DANMU_TYPE_SYSTEM = 2;
    public static final int DANMU_TYPE_PRIZE_COMMENT = 3;
    public static final int DANMU_TYPE_PRIZE_SEND_GIFT = 4;
    public static final int DANMU_TYPE_PRIZE_OTHER = 5;
    private static final int COLOR_PRIZE_NAME = 0xffff5a93;
    private static final int COLOR_PRIZE_TEXT = 0xffff815a;
    private static final int COLOR_SHADOW = 0xB2000000;
    /**
     * Icon size that buildText uses for the avatar bounds. addDanmu overwrites these before
     * building an item, so they hold the values of the most recent item that set them.
     */
    private int iconWidth = 80;
    private int iconHeight = 80;
    /**
     * These start as dp or sp counts, and applyDimensions rewrites them in place to pixels. It
     * must therefore run exactly once, before they are read.
     */
    private float textSize = 14;          // dp
    private int paddingTop = 5;             // dp
    private int paddingBottom = 7;             // dp
    private int paddingLeft = 8;             // dp

    private int sendNameColor = 0;

    private Context context;
    private DanmakuContext danmakuContext;
    private IDanmakuView engine;

    private HandlerThread workerThread;
    private Handler workerHandler;

    /**
     * Its b replaces Spanned text in b_3 with an empty string; its a does nothing.
     */
    private master.flame.danmaku.danmaku.model.android.BaseCacheStuffer.Proxy spannedFilter = new master.flame.danmaku.danmaku.model.android.BaseCacheStuffer.Proxy() {
        @Override
        public void b(BaseDanmaku danmaku) {
            if (danmaku.b_3 instanceof Spanned) { // 过滤掉SpannableString
                danmaku.b_3 = "";
            }
        }

        @Override
        public void a(BaseDanmaku danmaku, boolean fromCollection) {

        }
    };

    /**
     * Uses one line, 0.9 density and white names. Starts the worker thread that sendDanmu posts
     * to.
     */
    public TCDanmuMgr(Context context) {
        this.context = context;
        applyDimensions(context);
        initContext(1, 0.9f);
        workerThread = new HandlerThread("DamuThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        sendNameColor = this.context.getResources().getColor(R.color.white);

    }

    public TCDanmuMgr(Context context, int lineNum, float density) {
        this.context = context;
        applyDimensions(context);
        initContext(lineNum, density);
        workerThread = new HandlerThread("DamuThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        sendNameColor = this.context.getResources().getColor(R.color.colorSendName);

    }

    /**
     * Runs on the worker thread, so the blocking Glide get() does not stall the caller. Returns
     * without adding anything while no view is attached or after release has cleared the context.
     */
    private void addDanmu(String headPicUrl, String nickName, String comment, final int type) {
        final Context context = this.context;
        if (engine == null || context == null)
            return;
        BaseDanmaku danmaku = danmakuContext.A.b(1);
        if (danmaku == null) {
            return;
        }
        // DanmuRenderer.c reads the type back from here to choose the background.
        danmaku.x = type;

        Drawable avatar = null;
        Bitmap bitmap = null;
        // Admin and system items get a 27dp square avatar from the URL, or no icon if the URL is
        // empty. A failed or interrupted load falls back to icon_author. URLs containing
        // "redpocket" are drawn square; all others are drawn as a circle without a badge.
        if (type == DANMU_TYPE_ADMIN || type == DANMU_TYPE_SYSTEM) {
            if (!TextUtils.isEmpty(headPicUrl)) {
                iconWidth = ImageUtils.dp2px(context, 27);
                iconHeight = ImageUtils.dp2px(context, 27);
                RequestManager manager = Glide.with(context);
                try {
                    bitmap = manager.asBitmap().load(headPicUrl).submit(iconWidth, iconHeight).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                if (bitmap == null) {
                    avatar = context.getResources().getDrawable(R.drawable.icon_author);
                } else {
                    if(headPicUrl.contains("redpocket")) {
                        avatar = new ShaderBitmapDrawable(bitmap);
                    } else {
                        avatar = new CircleAvatarDrawable(context, bitmap, false);
                    }
                }
            }
        } else if (type == DANMU_TYPE_FST) {
            iconWidth = ImageUtils.dp2px(context, 35);
            iconHeight = ImageUtils.dp2px(context, 20);
            avatar = context.getResources().getDrawable(R.drawable.ic_add_fst_yes);
        }

        danmaku.b_3 = buildText(context, avatar, nickName, comment, type);
        danmaku.l = paddingTop;
        danmaku.m = 1;
        danmaku.v = false;

        // The field is read into a local and checked again because release may clear it from
        // another thread during the slow load above.
        final IDanmakuView engine = this.engine;
        if (engine == null)
            return;
        danmaku.a = engine.getCurrentTime() + DELAY_MS;
        // Uses the converted textSize when z is set, otherwise 18sp converted to pixels.
        if (danmaku.z)
            danmaku.j = textSize;
        else
            danmaku.j = ImageUtils.sp2px(context, 18);
        danmaku.e = Color.WHITE;
        danmaku.h = 0;
        engine.a(danmaku);
    }

    /**
     * Builds the placeholder "bitmap" carrying the icon span, then a space and the name, then a
     * space and the comment, then two spaces unless the type is PRIZE_OTHER. Example with an icon,
     * name "Tom", comment "hi" and no marker: the text is "bitmap Tom hi  ". The name colour spans
     * 0 to 11, which covers the icon, the name and the space before the comment.
     */
    private SpannableStringBuilder buildText(Context context, Drawable avatar, String nickName, String comment, int type) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String bitmapFlag = "bitmap";
        int bitmapLength = 0;

        if (avatar != null) {
            int start = spannableStringBuilder.length();
            spannableStringBuilder.append(bitmapFlag);
            // The bounds set here decide both the width that DrawableImageSpan.getSize reports and
            // the area where the icon draws.
            avatar.setBounds(0, 0, iconWidth, iconHeight);
            DrawableImageSpan offsetImageSpan = new DrawableImageSpan(avatar);
            spannableStringBuilder.setSpan(offsetImageSpan, start, start + bitmapFlag.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            bitmapLength = bitmapFlag.length();
        }
        int nameLength = 0;

        if (!TextUtils.isEmpty(nickName)) {
            spannableStringBuilder.append(" ").append(nickName.trim());
            // This count includes the leading space. The comment branch adds one more for its own
            // leading space.
            nameLength = nickName.trim().length() + 1;
        }
        if (!TextUtils.isEmpty(comment)) {
            // Adding one skips the space appended next, so offset is the index of the comment's
            // first character.
            int offset = spannableStringBuilder.length() + 1;
            spannableStringBuilder.append(" ").append(comment.trim());
            nameLength += 1;
            // If either marker is found after the first character, the text from the marker to the
            // end is coloured colorClickText. In that case the name colour and the trailing spaces
            // are not applied. A marker at index 0, or no marker, takes the else path. An empty
            // comment gets no colour span at all.
            int start = comment.trim().indexOf("送礼物");
            if (start < 0) start = comment.trim().indexOf("发评论");
            if (start > 0) {
                spannableStringBuilder.setSpan(
                        new ForegroundColorSpan(context.getResources().getColor(R.color.colorClickText)),
                        offset + start, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                if(type != DANMU_TYPE_PRIZE_OTHER) {
                    spannableStringBuilder.append("  ");
                }
                spannableStringBuilder.setSpan(new ForegroundColorSpan(sendNameColor),
                        0, bitmapLength + nameLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    private Bitmap loadBitmap(int resourceId) {
        return BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    /**
     * The max-lines map is keyed by 1. The overlap map is keyed by 1 and by
     * DANMU_TYPE_PRIZE_OTHER. DanmuRenderer and spannedFilter are passed together to v.
     */
    private void initContext(int lineNum, float density) {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1, lineNum); // 滚动弹幕最大显示行数
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true); // 滚动弹幕
        overlappingEnablePair.put(DANMU_TYPE_PRIZE_OTHER, true);
        danmakuContext = DanmakuContext
                .d();
        danmakuContext.y(0).B(false)
                .M(density)
                .L(1.0f)
                .v(new DanmuRenderer(), spannedFilter)
                .H(maxLinesPair)
                .r(overlappingEnablePair);
    }

    /**
     * Does nothing until a view is attached. When the callback's c fires, the view is started. The
     * parser returns an empty Danmakus collection, so in this class items arrive only through
     * addDanmu.
     */
    private void setupEngine() {
        if (engine != null) {
            engine.setCallback(new DrawHandler.Callback() {
                @Override
                public void a() {

                }

                @Override
                public void b(DanmakuTimer timer) {

                }

                @Override
                public void d(BaseDanmaku danmaku) {

                }

                @Override
                public void c() {
                    engine.start();
                }
            });
            engine.h(new master.flame.danmaku.danmaku.parser.BaseDanmakuParser() {
                @Override
                protected master.flame.danmaku.danmaku.model.android.Danmakus f() {
                    return new master.flame.danmaku.danmaku.model.android.Danmakus();
                }
            }, danmakuContext);
            engine.n(true);
        }
    }

    /**
     * Replaces each field with the result of dp2px or sp2px applied to its current value.
     */
    private void applyDimensions(Context context) {
        paddingTop = ImageUtils.dp2px(context, paddingTop);
        paddingBottom = ImageUtils.dp2px(context, paddingBottom);
        paddingLeft = ImageUtils.dp2px(context, paddingLeft);
        textSize = ImageUtils.sp2px(context, textSize);
    }

    /**
     * Queues the request on the worker thread and returns at once. Requests run in the order they
     * were posted.
     */
    public void sendDanmu(final String picUrl, final String userName, final String content, final int type) {
        if (null != workerHandler) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    addDanmu(picUrl, userName, content, type);
                }
            });
        }
    }

    /**
     * Quitting the worker drops requests that have not run yet. Clearing the context makes any
     * request still running return early.
     */
    public void release() {
        if (null != workerThread) {
            workerThread.quit();
            workerThread = null;
        }
        if (engine != null) {
            engine.release();
            engine = null;
        }
        context = null;
    }

    public void start() {
        if (engine != null) {
            engine.o();
        }
    }

    public void pause() {
        // pause acts only on a prepared view, and resume only on a view that is prepared and
        // paused, so repeated calls do nothing.
        if (engine != null && engine.isPrepared()) {
            engine.pause();
        }
    }

    public void resume() {
        if (engine != null && engine.isPrepared() && engine.isPaused()) {
            engine.resume();
        }
    }

    /**
     * Replaces the view and registers the callback and parser on it. This must happen before
     * sendDanmu for items to appear.
     */
    public void attachView(IDanmakuView danmuView) {
        this.engine = danmuView;
        setupEngine();
    }

    public void show() {
        if(null != engine) {
            engine.show();
        }
    }

    /**
     * Paints a background for each item according to its type. d is overridden with an empty body,
     * and f only delegates to the superclass.
     */
    private class DanmuRenderer extends SpannedCacheStuffer {
        final Paint paint = new Paint();
        @Override
        public void d(BaseDanmaku danmaku, String lineText, Canvas canvas, float x,
                              float y, Paint paint) {


        }

        @Override
        public void f(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
            super.f(danmaku, paint, fromWorkerThread);
        }

        @Override
        public void c(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
            paint.setAntiAlias(true);
            Drawable background;
            // FST items use fst_enter_danmu_bg, admin and system items use admin_msg_bg, and every
            // other type uses message_prize_tip_background.
            int type = danmaku.x;
            if (type == DANMU_TYPE_FST) {
                background = context.getResources().getDrawable(R.drawable.fst_enter_danmu_bg);
            } else if (type == DANMU_TYPE_ADMIN || type == DANMU_TYPE_SYSTEM) {
                background = context.getResources().getDrawable(R.drawable.admin_msg_bg);
            } else {
                background = context.getResources().getDrawable(R.drawable.message_prize_tip_background);
            }
            if (background != null) {
                // The top edge sits 5 pixels below top. The right and bottom edges come from n and
                // o.
                background.setBounds((int) left, (int) top + 5, (int) (danmaku.n), (int) (danmaku.o));
                background.draw(canvas);
            }
        }
    }
}
