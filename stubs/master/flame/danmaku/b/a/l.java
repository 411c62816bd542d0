package master.flame.danmaku.b.a;

/** Stand-in for DanmakuFlameMaster (master.flame.danmaku): a collection of items (IDanmakus). */
public interface l {
    int size();
}
