/*
 * Callbacks for a splash ad: shown, clicked, countdown ticks with milliseconds left, failure with
 * an error, exposure and dismissal.
 */
package com.melnodex.mobads.gdt;

public interface IGdtSplashAdListener {
    /**
     * 开屏广告成功展示
     */
    void onADPresent();

    /**
     * 开屏广告点击时回调
     */
    void onADClicked();

    /**
     * 开屏广告倒计时回调
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    void onADTick(long millisUntilFinished);

    /**
     * 开屏广告展示失败时回调
     */
    void onNoAD(IGdtAdError error);

    /**
     * 开屏广告曝光时回调
     */
    void onADExposure();

    /**
     * 开屏广告结束时回调
     */
    void onADDismissed();
}
