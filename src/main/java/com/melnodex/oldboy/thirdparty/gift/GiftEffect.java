/*
 * Adds fluent setters under other names that return GiftEffect, so chains keep the subtype. Each
 * one writes the same field as its GiftModel counterpart; for example, setAmount writes the gift
 * count, and setUid writes the sender id that goes into the banner key.
 */
package com.melnodex.oldboy.thirdparty.gift;

/**
 * A gift for the anchor's gift banner, filled under the names the anchor screen uses.
 */
public class GiftEffect extends GiftModel {
    public GiftEffect setId(String id) {
        setGiftId(id);
        return this;
    }

    public GiftEffect setName(String name) {
        setGiftName(name);
        return this;
    }

    public GiftEffect setAmount(int amount) {
        setGiftCount(amount);
        return this;
    }

    public GiftEffect setUrl(String url) {
        setGiftPic(url);
        return this;
    }

    public GiftEffect setUid(String uid) {
        setSendUserId(uid);
        return this;
    }

    public GiftEffect setUname(String uname) {
        setSendUserName(uname);
        return this;
    }

    public GiftEffect setUpic(String upic) {
        setSendUserPic(upic);
        return this;
    }

    public GiftEffect setTime(long time) {
        setSendGiftTime(time);
        return this;
    }

    /**
     * Writes GiftModel's currentStart flag; GiftManager does not read this flag when it picks
     * animations.
     */
    public GiftEffect setShowAnimation(boolean showAnimation) {
        setCurrentStart(showAnimation);
        return this;
    }
}
