/*
 * Supplies the single layout and the matching holder that the paged adapter inflates.
 */
package com.belvofen.holder;

import android.view.View;

public interface HolderFactory {

    int getLayoutId();

    BaseHolder createHolder(View root);
}
