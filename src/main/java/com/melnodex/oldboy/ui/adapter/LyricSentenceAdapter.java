/*
 * Shows each lyric Sentence's content as a single text row of item_sentence.
 */
package com.melnodex.oldboy.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.sing.lyric.Sentence;

import java.util.List;

public class LyricSentenceAdapter extends BaseQuickAdapter<Sentence, BaseViewHolder> {

    public LyricSentenceAdapter(List<Sentence> data) {
        super(R.layout.item_sentence, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Sentence item, int pos) {
        // No null check is made, so every entry in the list must be non-null.
        helper.setText(R.id.tv_sentence, item.getContent());
    }
}
