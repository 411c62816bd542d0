/*
 * Callback that receives the new page count after a change.
 */
package com.melnodex.oldboy.ui.widget.bannerViewPager;

public interface CountListener {
    void update(int count);
}
