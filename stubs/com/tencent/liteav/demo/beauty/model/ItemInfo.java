package com.tencent.liteav.demo.beauty.model;

/** Stand-in for the beauty panel module of Tencent LiteAV demo (com.tencent.liteav.demo.beauty): one item of a tab (a level setting). */
public class ItemInfo {
    public final int type;
    public final String name;
    public int level;

    public ItemInfo(int type, String name, int level) {
        this.type = type;
        this.name = name;
        this.level = level;
    }
}
