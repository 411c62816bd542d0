package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.android.Danmakus;

/** Stand-in for DanmakuFlameMaster (master.flame.danmaku): the parser that supplies the first items (BaseDanmakuParser); f() parses them. */
public abstract class BaseDanmakuParser {
    protected abstract Danmakus f();

    /**
     * In this stub, f() runs again on every call, whereas the library parses once and then returns
     * the same collection.
     */
    public Danmakus getDanmakus() {
        return f();
    }
}
