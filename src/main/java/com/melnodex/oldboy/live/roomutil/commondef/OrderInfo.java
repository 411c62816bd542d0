/*
 * One order record: ID, balance, coins, time, type, payment method name and picture.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

public class OrderInfo {
    public int order_id;
    public int balance;
    public int xcoin;
    public long time;
    public String type;
    public String name;//paypal  weixin_qr, alipay_qr,
    public String upic;
}
