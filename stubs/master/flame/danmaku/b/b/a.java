package master.flame.danmaku.b.b;

import master.flame.danmaku.danmaku.model.android.d_2;

/** Stand-in for DanmakuFlameMaster (master.flame.danmaku): the parser that supplies the first items (BaseDanmakuParser); f() parses them. */
public abstract class a {
    protected abstract d_2 f();

    public d_2 getDanmakus() {
        return f();
    }
}
