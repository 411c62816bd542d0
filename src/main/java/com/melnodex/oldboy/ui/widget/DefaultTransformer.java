/*
 * Cancels each page's horizontal offset and instead moves it vertically by the same fraction of
 * its height. For example, position -1 gives translationX = width and translationY = -height, so
 * pages slide vertically instead of sideways.
 */
package com.melnodex.oldboy.ui.widget;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class DefaultTransformer implements ViewPager.PageTransformer{

    @Override
    public void transformPage(@NonNull View view, float position) {

        // the sign is computed but not applied to the position
        if (!(0 <= position && position <= 1) && -1 < position) {
            int sign = position < 0 ? -1 : position == 0 ? 0 : 1;
        }

        view.setTranslationX(view.getWidth() * -position);
        view.setTranslationY(position * view.getHeight());
    }
}
