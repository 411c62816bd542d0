/*
 * Keeps count listeners and sends the current count to each one.
 */
package com.melnodex.oldboy.ui.widget.bannerViewPager;

public interface CountObservable {
    void removeListener(CountListener countListener);
    void notifyCountChanged();
    void addListener(CountListener countListener);
}
