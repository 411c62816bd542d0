/*
 * Callback for a tap on a pager page, given its view and index.
 */
package com.melnodex.oldboy.ui.widget.bannerViewPager;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View itemView, int position);
}
