/*
 * setPageDatas turns a null list into an empty one, installs the pager adapter and rebuilds one
 * grid RecyclerView for each page of spanCount × rowCount items. b and c find an item's page by
 * dividing its list position by that page size and notify only that page's adapter, so they reach
 * only the pages built by the last rebuild.
 */
package com.belvofen;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belvofen.adapter.PageMenuAdapter;
import com.belvofen.holder.HolderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PageMenuLayout widget of the page-menu library whose adapter and holder
 * classes sit in com.belvofen: a ViewPager whose pages are grids of spanCount x rowCount items,
 * each page a RecyclerView with a PageMenuAdapter over the one shared list.
 */
public class PageMenuLayout<T> extends ViewPager {
    private int spanCount = 4;
    private int rowCount = 2;
    private List<T> datas = new ArrayList<>();
    private HolderFactory holderFactory;
    private final List<RecyclerView> pages = new ArrayList<>();
    private final PagesAdapter pagesAdapter = new PagesAdapter();

    public PageMenuLayout(@NonNull Context context) {
        super(context);
    }

    public PageMenuLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setOnPageListener(OnPageChangeListener listener) {
        addOnPageChangeListener(listener);
    }

    public void setPageDatas(List<T> datas, HolderFactory holderFactory) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
        this.holderFactory = holderFactory;
        setAdapter(pagesAdapter);
        pagesAdapter.notifyDataSetChanged();
    }

    private int pageSize() {
        return spanCount * rowCount;
    }

    public int getPageCount() {
        return (datas.size() + pageSize() - 1) / pageSize();
    }

    /** Redraws the items at two list positions with a payload (a moved selection, say). */
    public void c(int oldPosition, int newPosition, Object payload) {
        b(oldPosition, payload);
        b(newPosition, payload);
    }

    /** Redraws the item at one list position with a payload. */
    public void b(int position, Object payload) {
        int page = position / pageSize();
        if (position >= 0 && page < pages.size() && pages.get(page).getAdapter() != null) {
            pages.get(page).getAdapter().notifyItemChanged(position % pageSize(), payload);
        }
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public void notifyDataSetChanged() {
            pages.clear();
            for (int i = 0; i < getPageCount(); i++) {
                RecyclerView page = new RecyclerView(getContext());
                page.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
                page.setAdapter(new PageMenuAdapter<>(holderFactory, datas, i, pageSize()));
                pages.add(page);
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
