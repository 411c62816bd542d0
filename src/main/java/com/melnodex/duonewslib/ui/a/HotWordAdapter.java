/*
 * Keeps its own copy of the hot-word beans, which setData replaces as a whole. Each row's inflated
 * root is used directly as a TextView showing the bean's key word. A tap passes that word to the
 * Listener.
 */
package com.melnodex.duonewslib.ui.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.bean.HotWordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot words, each a tappable label; empty until setData gives them.
 */
public class HotWordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Listener {
        void onHotWordClick(String hotWord);
    }

    private final Context context;
    private final Listener listener;
    private final List<HotWordBean> hotWords = new ArrayList<>();

    public HotWordAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Copies the list, so later changes to words do not show until setData is called again. A null
     * list clears the rows.
     */
    public void setData(List<HotWordBean> words) {
        hotWords.clear();
        if (words != null) {
            hotWords.addAll(words);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An anonymous holder is enough because binding uses only the root view, with no child
        // views to look up.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.news_hot_word_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The word is captured at bind time, so a click reports the same text the row shows.
        final String word = hotWords.get(position).getKeyWord();
        ((TextView) holder.itemView).setText(word);
        holder.itemView.setOnClickListener(v -> listener.onHotWordClick(word));
    }

    @Override
    public int getItemCount() {
        return hotWords.size();
    }
}
