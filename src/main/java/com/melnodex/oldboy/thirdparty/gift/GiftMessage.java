/*
 * Overrides GiftModel's four gift setters only to narrow their return type to GiftMessage, so a
 * chain stays typed. Sender setters under other names write GiftModel's sender fields. The key is
 * built from the same fields, so within one GiftManager a GiftMessage and a GiftEffect from the
 * same sender for the same gift merge into one row.
 */
package com.melnodex.oldboy.thirdparty.gift;

/**
 * A gift for the audience's gift panel, filled under the names the audience screen uses.
 */
public class GiftMessage extends GiftModel {
    @Override
    public GiftMessage setGiftId(String giftId) {
        super.setGiftId(giftId);
        return this;
    }

    @Override
    public GiftMessage setGiftName(String giftName) {
        super.setGiftName(giftName);
        return this;
    }

    @Override
    public GiftMessage setGiftCount(int giftCount) {
        super.setGiftCount(giftCount);
        return this;
    }

    @Override
    public GiftMessage setGiftPic(String giftPic) {
        super.setGiftPic(giftPic);
        return this;
    }

    public GiftMessage setSenderId(String senderId) {
        setSendUserId(senderId);
        return this;
    }

    public GiftMessage setSenderName(String senderName) {
        setSendUserName(senderName);
        return this;
    }

    public GiftMessage setSenderAvatar(String senderAvatar) {
        setSendUserPic(senderAvatar);
        return this;
    }

    public GiftMessage setSendTime(long sendTime) {
        setSendGiftTime(sendTime);
        return this;
    }

    /**
     * Writes currentStart, the same flag that GiftEffect.setShowAnimation writes.
     */
    public GiftMessage setSelfSent(boolean selfSent) {
        setCurrentStart(selfSent);
        return this;
    }
}
