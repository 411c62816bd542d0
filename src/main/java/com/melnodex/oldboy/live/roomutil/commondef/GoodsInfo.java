/*
 * Describes one purchasable item: price, coin amount, discount percentage, availability,
 * first-gift multiple and text, and bonus; it is Serializable for Java serialization.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

import java.io.Serializable;

/**
 * 商品数据
 */
public class GoodsInfo implements Serializable {
    public int id;
    public int price;//单位：星贝
    public int xcoin;// 单位：星币
    public int discount;//折扣，百分比值(如 80 代表 8折)
    public boolean enabled;
    public boolean first_enjoy;
    public int first_enjoy_multiple;// 首次赠送的收益的倍数
    public String first_enjoy_text;
    public int bonus;

}
