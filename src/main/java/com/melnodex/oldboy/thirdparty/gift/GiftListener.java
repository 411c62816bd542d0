/*
 * A class rather than an interface, so a subclass can override just one of the two. GiftManager
 * holds a default instance and so never calls through null.
 */
package com.melnodex.oldboy.thirdparty.gift;

/**
 * Told when a banner row starts showing a gift and when the row ends. Does nothing by default.
 */
public class GiftListener {
    public void onGiftShow(GiftModel gift) {
    }

    public void onGiftEnd(GiftModel gift) {
    }
}
