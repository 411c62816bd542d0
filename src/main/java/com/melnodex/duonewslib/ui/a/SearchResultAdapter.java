/*
 * Shares the caller's result list: the caller appends each page to it and then calls
 * searchFinished. The loading flag keeps only one request out at a time. search sets it, binding
 * the last row sets it when more pages exist, and searchFinished clears it. The keyword saved by
 * search is sent again for every following page.
 */
package com.melnodex.duonewslib.ui.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.bean.SearchBean;

import java.util.List;

/**
 * Search results. A new keyword clears the list and asks the listener to search; reaching the last
 * result asks for the next page while the service has more.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.Holder> {

    public interface Listener {
        void onItemClick(int position);

        void onSearch(String keyword);
    }

    private final int searchType;
    private final int videoType;
    private final Context context;
    private final List<SearchBean.DataBean> results;
    private final Listener listener;
    private String keyword;
    private boolean hasMore;
    private boolean loading;

    public SearchResultAdapter(int searchType, int videoType, Context context, List<SearchBean.DataBean> results,
                               Listener listener) {
        this.searchType = searchType;
        this.videoType = videoType;
        this.context = context;
        this.results = results;
        this.listener = listener;
    }

    /** Starts a search for keyword. */
    public void search(String keyword) {
        this.keyword = keyword;
        // The list is cleared before the request, so old results never mix with those for the new
        // keyword.
        results.clear();
        notifyDataSetChanged();
        // Paging stays off until searchFinished reports that more results exist.
        hasMore = false;
        loading = true;
        listener.onSearch(keyword);
    }

    public void searchFinished(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
        // Rebinding lets a visible last row check hasMore again and ask for the next page at once.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A videoType of 0 uses the grid row and any other value uses the list row; Holder looks
        // up the same two ids in either one.
        int layout = videoType == 0 ? R.layout.news_search_grid_item : R.layout.news_list_item;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        SearchBean.DataBean bean = results.get(position);
        holder.title.setText(bean.getTitle());
        holder.source.setText(bean.getSource());
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
        // Binding the last row is the scroll-to-end signal. For example, with 20 results, binding
        // position 19 while hasMore is true and nothing is loading asks for the next page exactly
        // once.
        if (position == results.size() - 1 && hasMore && !loading) {
            loading = true;
            listener.onSearch(keyword);
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView source;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_item_title);
            source = itemView.findViewById(R.id.news_item_source);
        }
    }
}
