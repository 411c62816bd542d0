package master.flame.danmaku.danmaku.model;

/** Stand-in for DanmakuFlameMaster (master.flame.danmaku): a collection of items (IDanmakus). */
public interface IDanmakus {
    int size();
}
