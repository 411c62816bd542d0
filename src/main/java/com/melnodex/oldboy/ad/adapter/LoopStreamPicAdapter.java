/*
 * Feeds a pager from a fixed list of views that already exist, so no pages are inflated. Each page
 * is the view at its index: instantiateItem adds that view to the container, and destroyItem
 * removes the same view. Each page also gets a PicClickListener built from this adapter and the
 * page position.
 */
package com.melnodex.oldboy.ad.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class LoopStreamPicAdapter extends PagerAdapter {

    private List<View> views;

    LoopStreamPicAdapter.OnItemClickListener itemClickListener;


    public LoopStreamPicAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // This works because instantiateItem returns the page view itself as its key object.
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) { //销毁某个item
        container.removeView(views.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View v = views.get(position);
        container.addView(v);
        v.setOnClickListener(new PicClickListener(this, position));
        return v;
    }

    public void setItemClickListener(LoopStreamPicAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


}
