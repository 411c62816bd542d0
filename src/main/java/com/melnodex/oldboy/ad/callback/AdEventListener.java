package com.melnodex.oldboy.ad.callback;

/**
 * Callbacks for one shown ad, from presentation through clicks, failure and dismissal.
 */
public interface AdEventListener {
    /** 广告 展现成功后回调 */
    void onAdPresent();

    /**
     * 广告被点击回调
     */
    void onAdClick();

    /** 广告关闭后回调 */
    void onAdDismissed();

    /**
     * 广告失败时回调
     *
     * @param reason 失败原因
     */
    void onAdFailed(String reason);

    /** 倒计时回调; a listener that counts down in onTick hears it there */
    default void onCountdown(long leftTimeInMilliseconds) {
        onTick(leftTimeInMilliseconds);
    }

    /** 开屏倒计时, the splash page's name for onCountdown */
    default void onTick(long millisUntilFinished) {
    }

    /** 开屏剩余时间和总时长 */
    default void onProgress(long millisUntilFinished, long total) {
    }

    /**
     * 返回视频当前位置和总时长; ads with no video (the splash ad) leave it out
     */
    default void onProgressUpdate(long currentPosition, long duration) {
    }
}
