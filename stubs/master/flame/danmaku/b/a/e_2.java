package master.flame.danmaku.b.a;

/** Stand-in for DanmakuFlameMaster (master.flame.danmaku): the drawing clock (DanmakuTimer). */
public class e_2 {
    public long a;
}
