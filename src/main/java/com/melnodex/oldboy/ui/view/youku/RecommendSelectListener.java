/*
 * Implements OnSelectListener for YkShortDetailActivity. The id goes straight to
 * activity.player.play, and a selection made before the player exists is dropped.
 */
package com.melnodex.oldboy.ui.view.youku;

/**
 * A video picked in the recommendation list plays in this page's player; the argument is the
 * video's Youku id.
 */
class RecommendSelectListener implements YkShortRecommendFrg.OnSelectListener {
    final YkShortDetailActivity activity;

    RecommendSelectListener(YkShortDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(String view) {
        if (activity.player != null) {
            activity.player.play(view);
        }
    }
}
