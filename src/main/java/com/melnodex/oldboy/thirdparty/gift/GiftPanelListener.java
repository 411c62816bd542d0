package com.melnodex.oldboy.thirdparty.gift;

/**
 * The audience panel's gift listener.
 */
public class GiftPanelListener extends GiftListener {
}
