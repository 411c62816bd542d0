/*
 * Treats the lyric line index as a list position and scrolls there smoothly.
 */
package com.melnodex.oldboy.sing;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.sing.lyric.LyricRender;

/**
 * A new lyric line is sung on the recording page: the sentence list scrolls to it.
 */
class LyricLineChangeHandler implements LyricRender.LyricLineChangeListener {

    private final RecordVideoFragment fragment;

    LyricLineChangeHandler(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLyricLineChange(int offset) {
        ViewGroup container = fragment.getContainerView();
        // No container or a negative index means there is nothing to scroll.
        if (container == null || offset < 0) {
            return;
        }
        RecyclerView recycler = (RecyclerView) container.findViewById(R.id.lv_lyric);
        // An index past the adapter's item count is dropped, so a lyric with more lines than the
        // list does not scroll out of range.
        if (recycler != null && recycler.getAdapter() != null
                && offset < recycler.getAdapter().getItemCount()) {
            recycler.smoothScrollToPosition(offset);
        }
    }
}
