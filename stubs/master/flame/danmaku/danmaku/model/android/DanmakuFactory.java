package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Stand-in for DanmakuFlameMaster (master.flame.danmaku): makes items; b(type) makes one of that type (1 = scrolling right to left). */
public class DanmakuFactory {
    private final DanmakuContext context;

    DanmakuFactory(DanmakuContext context) {
        this.context = context;
    }

    /**
     * The type argument is ignored and every call makes the same plain item, whereas the library
     * makes a different item class for each type.
     */
    public BaseDanmaku b(int type) {
        BaseDanmaku item = new BaseDanmaku();
        item.j = context.textSize;
        return item;
    }
}
