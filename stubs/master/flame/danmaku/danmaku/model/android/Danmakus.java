package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

/** Stand-in for DanmakuFlameMaster (master.flame.danmaku): a list of items (Danmakus). */
public class Danmakus implements IDanmakus {
    /**
     * Items stay in the order they were added, whereas the library's collection keeps its items
     * sorted by time.
     */
    public final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public int size() {
        return items.size();
    }
}
