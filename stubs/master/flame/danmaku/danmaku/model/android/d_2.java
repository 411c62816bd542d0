package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.b.a.c;
import master.flame.danmaku.b.a.l;

/** Stand-in for DanmakuFlameMaster (master.flame.danmaku): a list of items (Danmakus). */
public class d_2 implements l {
    public final List<c> items = new ArrayList<>();

    @Override
    public int size() {
        return items.size();
    }
}
