/*
 * Forwards a tapped word to the fragment's listener field. The field is read at tap time, so a
 * listener set later still receives the word; a null listener drops the tap.
 */
package com.melnodex.duonewslib.ui.fragment;

import com.melnodex.duonewslib.ui.a.HotWordAdapter;

/**
 * Passes a tapped hot word to the host, when it listens.
 */
class HotWordItemClickListener implements HotWordAdapter.Listener {

    private final HotWordFragment fragment;

    HotWordItemClickListener(HotWordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHotWordClick(String hotWord) {
        if (fragment.listener != null) {
            fragment.listener.onHotWordSelected(hotWord);
        }
    }
}
