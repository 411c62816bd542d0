package master.flame.danmaku.danmaku.model;

/** Stand-in for DanmakuFlameMaster (master.flame.danmaku): the drawing clock (DanmakuTimer). */
public class DanmakuTimer {
    public long a;
}
