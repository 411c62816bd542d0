package master.flame.danmaku.danmaku.model.android.b;

import master.flame.danmaku.b.a.c;

/** Stand-in for DanmakuFlameMaster (master.flame.danmaku): a hook run before an item is drawn (b) and when it is released (a). */
public abstract class a {
    public abstract void b(c danmaku);

    public abstract void a(c danmaku, boolean fromCollection);
}
