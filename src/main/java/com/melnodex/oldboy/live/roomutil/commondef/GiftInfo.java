/*
 * Serializable holder of one gift's data with plain public fields and no logic, so each value's
 * meaning rests on the callers that fill and read it.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

import java.io.Serializable;

/**
 * 礼物数据
 */
public class GiftInfo implements Serializable {
    /**
     * One gift of the room's gift list, a gift bag entry or a wish-list item. 10019, 10020 and
     * 10021 are the special gift ids the callers test for (10021 is the red pocket).
     */
    public int id;
    public String name;
    public String thumb;
    public String url;// 动画地址，以 .svga 结尾时播放 SVGA 动画
    public int price;// 单位：戏币
    public int amt;// 数量（背包中的剩余数量，或一次送出的数量）
    public int need_count;// 心愿单目标数量
    public int get_count;// 心愿单已收到数量

}
