package com.youku.player2.plugin.changequality;

import android.view.View;

/**
 * 清晰度列表项点击监听.
 */
public interface QualityAdapter$OnRecyclerViewItemClickListener {
    void onItemClick(View view, int position);
}
