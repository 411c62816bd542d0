/*
 * Two int constants and checks on them. Any other value, including 0, is neither a feed ad nor a
 * video ad.
 */
package com.melnodex.oldboy.thirdparty.youku;

/**
 * Kinds of the ads that come with Youku short-video lists (CommonBean.mYkAdType): picture feed
 * ads and video ads both sit in the feed; only video ads play in the ad screen's player.
 */
public class YoukuAdUtils {
    public static final int AD_TYPE_FEED_PIC = 1;
    public static final int AD_TYPE_FEED_VIDEO = 2;

    public static boolean isFeedAd(int adType) {
        return adType == AD_TYPE_FEED_PIC || adType == AD_TYPE_FEED_VIDEO;
    }

    /**
     * Every video ad is also a feed ad, but not the other way round.
     */
    public static boolean isVideoAd(int adType) {
        return adType == AD_TYPE_FEED_VIDEO;
    }
}
