package com.tencent.liteav.demo.beauty.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the beauty panel module of Tencent LiteAV demo (com.tencent.liteav.demo.beauty): the panel's tabs and background colour. */
public class BeautyInfo {
    public final List<TabInfo> tabs = new ArrayList<>();
    public String beautyBg;

    public void setBeautyBg(String color) {
        beautyBg = color;
    }
}
