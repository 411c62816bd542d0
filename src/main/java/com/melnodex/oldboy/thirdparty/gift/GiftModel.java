/*
 * A plain holder whose setters return this for chaining; the subclasses narrow those return types.
 * Nothing is checked: a count may be zero or negative, and any field may stay null. GiftManager
 * reads the sender and gift fields for display, uses getKey for merging, and adds counts into the
 * stored object itself.
 */
package com.melnodex.oldboy.thirdparty.gift;

/**
 * One gift sent in a live room, as the gift banner shows it: who sent which gift, how many, and
 * when. Gifts of one sender and one kind are counted together in one banner row.
 */
public class GiftModel {
    private String giftId;
    private String giftName;
    /**
     * GiftManager adds merged counts into this int, with no bound check.
     */
    private int giftCount;
    private String giftPic;
    private String sendUserId;
    private String sendUserName;
    private String sendUserPic;
    /**
     * Only stored; GiftManager does not use it for ordering or timing.
     */
    private long sendGiftTime;
    private boolean currentStart;

    public GiftModel setGiftId(String giftId) {
        this.giftId = giftId;
        return this;
    }

    public GiftModel setGiftName(String giftName) {
        this.giftName = giftName;
        return this;
    }

    public GiftModel setGiftCount(int giftCount) {
        this.giftCount = giftCount;
        return this;
    }

    public GiftModel setGiftPic(String giftPic) {
        this.giftPic = giftPic;
        return this;
    }

    public GiftModel setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
        return this;
    }

    public GiftModel setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
        return this;
    }

    public GiftModel setSendUserPic(String sendUserPic) {
        this.sendUserPic = sendUserPic;
        return this;
    }

    public GiftModel setSendGiftTime(long sendGiftTime) {
        this.sendGiftTime = sendGiftTime;
        return this;
    }

    /** Whether this gift was sent by the current user. */
    public GiftModel setCurrentStart(boolean currentStart) {
        this.currentStart = currentStart;
        return this;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public String getGiftPic() {
        return giftPic;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public String getSendUserPic() {
        return sendUserPic;
    }

    public long getSendGiftTime() {
        return sendGiftTime;
    }

    public boolean isCurrentStart() {
        return currentStart;
    }

    /** Gifts with one key share a banner row: the same sender sending the same gift. */
    String getKey() {
        // Package-private and built by plain concatenation. Sender "7" and gift "3" give "7_3". A
        // null id becomes the text "null", so two gifts with both ids null share a key.
        return sendUserId + "_" + giftId;
    }
}
