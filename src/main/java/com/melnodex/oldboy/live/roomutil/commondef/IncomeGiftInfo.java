/*
 * One gift entry in an income list: sender, time, order ID, gift, user ID, amount, price and
 * coins.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

/**
 * 收益表中的礼物记录
 */
public class IncomeGiftInfo {
    public SimpleUserInfo uinfo;
    public long time;
    public int order_id;
    public GiftInfo gift;
    public int suid;
    public int gift_ammount;
    public int gift_price;
    public int order_xcoin;

}
