package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Stand-in for DanmakuFlameMaster (master.flame.danmaku): the item renderers' base, here only the holder of its hook (Proxy). */
public abstract class BaseCacheStuffer {

    /** A hook run before an item is drawn (b) and when it is released (a). */
    public abstract static class Proxy {
        public abstract void b(BaseDanmaku danmaku);

        public abstract void a(BaseDanmaku danmaku, boolean fromCollection);
    }
}
