package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/**
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku): the comment view as the callers drive
 * it: h prepares it with a parser and a context, n turns on the drawing cache, o starts it, a
 * adds an item.
 */
public interface IDanmakuView {
    /** Taps: a on one item, b on a group. */
    interface OnDanmakuClickListener {
        void a(BaseDanmaku item);

        void b(IDanmakus danmakus);
    }

    void setCallback(DrawHandler.Callback callback);

    void h(master.flame.danmaku.danmaku.parser.BaseDanmakuParser parser, DanmakuContext context);

    void n(boolean enable);

    void o();

    void start();

    void pause();

    void resume();

    void show();

    void release();

    boolean isPrepared();

    boolean isPaused();

    long getCurrentTime();

    void a(BaseDanmaku item);

    void setOnDanmakuClickListener(OnDanmakuClickListener listener);

    void setVisibility(int visibility);
}
