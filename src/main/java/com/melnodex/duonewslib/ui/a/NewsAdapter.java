/*
 * An adapter over a list that the caller owns, shared and changed in place by addFirst. A loading
 * flag drops refresh calls while a request is out. Only loadFinished clears that flag, so the
 * caller must call it after every refresh, whether it succeeds or fails, or all later refreshes
 * are ignored. The SwipeRefreshLayout spinner follows the same flag.
 */
package com.melnodex.duonewslib.ui.a;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.bean.NewsBean;

import java.util.List;

/**
 * A category's news list. Refreshing (pull down, or refresh()) asks the listener for new items, which
 * come back through addFirst and end with loadFinished.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.Holder> {

    public interface Listener {
        void onItemClick(int index);

        void onRefresh();
    }

    private final Context context;
    private final String categoryId;
    /**
     * Stored by reference, so the caller's list and this adapter's rows always match.
     */
    private final List<NewsBean.DataBean> newsList;
    private final Listener listener;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True from refresh until loadFinished.
     */
    private boolean loading;

    public NewsAdapter(Context context, String categoryId, List<NewsBean.DataBean> newsList, Listener listener) {
        this.context = context;
        this.categoryId = categoryId;
        this.newsList = newsList;
        this.listener = listener;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /** Pulling the layout down refreshes the list. */
    public void setRefreshLayout(SwipeRefreshLayout layout) {
        refreshLayout = layout;
        if (layout != null) {
            // A pull also goes through refresh, so it is ignored while a load is running.
            layout.setOnRefreshListener(this::refresh);
        }
    }

    /** Starts a refresh, unless one is running. */
    public void refresh() {
        // A second request made while one is running is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        if (refreshLayout != null) {
            // Shows the spinner for refreshes started in code as well, such as from the error view
            // or after the cache loads.
            refreshLayout.setRefreshing(true);
        }
        listener.onRefresh();
    }

    public boolean isLoading() {
        return loading;
    }

    /** Puts newer items on top, leaving out those already listed. */
    public void addFirst(List<NewsBean.DataBean> items) {
        int index = 0;
        for (NewsBean.DataBean item : items) {
            if (!contains(item)) {
                // index++ keeps the incoming order at the top. With the list [A5, B7] and items
                // [C9, A5, D0], C goes to position 0, A is skipped and D goes to position 1,
                // giving [C, D, A, B]. Items already added in this call are also checked, so
                // duplicates within items are dropped too.
                newsList.add(index++, item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A linear scan, so addFirst costs the list size times the number of items.
     */
    private boolean contains(NewsBean.DataBean item) {
        for (NewsBean.DataBean listed : newsList) {
            // An id of 0 never counts as a match, so items without an id are always added.
            if (listed.getItemId() == item.getItemId() && listed.getItemId() != 0) {
                return true;
            }
        }
        return false;
    }

    public void loadFinished() {
        loading = false;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.news_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        NewsBean.DataBean bean = newsList.get(position);
        holder.title.setText(bean.getTitle());
        holder.source.setText(bean.getSource());
        // getAdapterPosition is read at click time, so it stays correct after addFirst shifts
        // rows; it is NO_POSITION (-1) while the row is not laid out.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return newsList.size();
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
