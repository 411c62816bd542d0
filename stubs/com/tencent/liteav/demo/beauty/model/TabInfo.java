package com.tencent.liteav.demo.beauty.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the beauty panel module of Tencent LiteAV demo (com.tencent.liteav.demo.beauty): one tab of the panel and its items. */
public class TabInfo {
    public final String name;
    public final List<ItemInfo> items = new ArrayList<>();

    public TabInfo(String name) {
        this.name = name;
    }
}
