/*
 * Public-field holder for one VIP offer: its price, days, renewal and promotion values. It has no
 * logic.
 */
package com.melnodex.oldboy.data.bean;

public class VipItemBean{

    public int id;
    public String platform;
    public int price;
    public int days;
    public String desp;

    public int renew_price;
    public boolean auto_renew;
    public String promotion_desp;
    public int promotion_price;

}
