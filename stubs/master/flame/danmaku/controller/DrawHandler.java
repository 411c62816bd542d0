package master.flame.danmaku.controller;

import master.flame.danmaku.b.a.c;
import master.flame.danmaku.b.a.e_2;

/** Stand-in for DanmakuFlameMaster (master.flame.danmaku): the drawing loop's callbacks. */
public class DrawHandler {
    /** a: prepared; b: clock updated; d: an item shown; c: every item drawn. */
    public interface b {
        void a();

        void b(e_2 timer);

        void d(c danmaku);

        void c();
    }
}
