/*
 * Shows one fixed-size page of a shared item list in a RecyclerView. Each adapter position is
 * offset by pageIndex * pageSize into items, and binding and view creation are handed to a
 * HolderFactory and the BaseHolder it builds.
 */
package com.belvofen.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvofen.holder.BaseHolder;
import com.belvofen.holder.HolderFactory;

import java.util.List;

public class PageMenuAdapter<T> extends RecyclerView.Adapter<BaseHolder> {
    private List<T> items;
    // 分页大小
    private int pageSize;
    // 当前页码
    private int pageIndex;

    private HolderFactory holderFactory;

    public PageMenuAdapter(HolderFactory holderFactory, List<T> menuItems, int pageIndex, int pageSize) {
        items = menuItems;
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        this.holderFactory = holderFactory;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        // This maps a page-local position to a list index: with pageSize 4 on page 2, position 1
        // becomes 1 + 2 * 4 = 9.
        int index = position + pageIndex * pageSize;
        holder.bindView(holder, items.get(index), index);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position, @NonNull List<Object> payloads) {
        int index = pageIndex * pageSize + position;
        if (!holder.bindView(holder, items.get(index), index, payloads)) {
            // A false return means the holder did not handle the payloads, so the base method
            // falls back to a full bind through the two-argument overload.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = holderFactory.getLayoutId();
        // viewType is ignored, so every row uses the factory's single layout; attachToRoot is
        // false because RecyclerView adds the view itself.
        View root = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return holderFactory.createHolder(root);
    }

    @Override
    public long getItemId(int position) {
        return position + pageIndex * pageSize;
    }

    @Override
    public int getItemCount() {
        // Full pages report pageSize and the last page reports the remainder: with 10 items and
        // pageSize 4, pages 0 and 1 get 4, while page 2 gets 10 - 8 = 2.
        return items.size() > (pageIndex + 1) * pageSize ? pageSize : items.size() - pageIndex * pageSize;
    }
}
