package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

/** Stand-in for DanmakuFlameMaster (master.flame.danmaku): the drawing loop's callbacks. */
public class DrawHandler {
    /** a: prepared; b: clock updated; d: an item shown; c: every item drawn. */
    public interface Callback {
        void a();

        void b(DanmakuTimer timer);

        void d(BaseDanmaku danmaku);

        void c();
    }
}
