/*
 * Pager adapter over a list of prebuilt page views, one per position, that also reports the page
 * count to registered listeners. instantiateItem attaches the list's view to the container and,
 * when a click listener was supplied, routes taps on that view to it with the page position.
 * destroyItem detaches the view again. notifyDataSetChanged first updates the pager and then sends
 * the count to each listener.
 */
package com.melnodex.oldboy.ui.widget.bannerViewPager;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : Adapter for viewpager
 */
public class ViewPagerAdapter extends PagerAdapter implements CountObservable {
    /**
     * The list is stored, not copied, so changes made by the caller show through getCount and
     * instantiateItem.
     */
    private List<View> views;
    private OnItemClickListener clickListener;
    private List<CountListener> listeners = new ArrayList<>();

    public ViewPagerAdapter(List<View> views, OnItemClickListener clickListener) {
        this.views = views;
        this.clickListener = clickListener;
    }

    @Override
    public void removeListener(CountListener countListener) {
        listeners.remove(countListener);
    }

    @Override
    public void notifyCountChanged() {
        // A listener registered twice is called twice, each time with the same count.
        for (CountListener listener: listeners) {
            listener.update(getCount());
        }
    }

    @Override
    public void addListener(CountListener countListener) {
        listeners.add(countListener);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public View getItemView(int position) {
        return views.get(position);
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        View view = views.get(position);
        if (clickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(view, position);
                }
            });
        }
        // A view can have only one parent, so a page must be destroyed before its position is
        // instantiated again.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // super runs first so the pager refreshes; then listeners such as the banner's indicator
        // receive the new count.
        super.notifyDataSetChanged();
        notifyCountChanged();
    }

    /**
     * 返回POSITION_NONE，使notifyDataSetChanged时重建所有页面
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
