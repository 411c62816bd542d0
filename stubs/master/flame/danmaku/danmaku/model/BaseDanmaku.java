package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku): one comment item (BaseDanmaku),
 * with the fields TCDanmuMgr fills: a time, b_3 text, e text colour, h shadow colour, j text
 * size, l padding, m priority, n and o right and bottom edges, v live flag, x the caller's type
 * tag, z whether the text size was set by the context.
 */
public class BaseDanmaku {
    public long a;
    public CharSequence b_3;
    public int e;
    public int h;
    public float j;
    public int l;
    public int m;
    public float n;
    public float o;
    public boolean v;
    public int x;
    public boolean z;
}
