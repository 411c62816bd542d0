package master.flame.danmaku.controller;

import master.flame.danmaku.b.a.c;
import master.flame.danmaku.b.a.l;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

/**
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku): the comment view as the callers drive
 * it: h prepares it with a parser and a context, n turns on the drawing cache, o starts it, a
 * adds an item.
 */
public interface IDanmakuView {
    /** Taps: a on one item, b on a group. */
    interface a {
        void a(c item);

        void b(l danmakus);
    }

    void setCallback(DrawHandler.b callback);

    void h(master.flame.danmaku.b.b.a parser, DanmakuContext context);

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

    void a(c item);

    void setOnDanmakuClickListener(a listener);

    void setVisibility(int visibility);
}
