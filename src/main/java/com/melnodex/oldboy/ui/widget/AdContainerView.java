/*
 * A RelativeLayout that can limit which touches reach its children to a set of rectangles. Zones
 * are added from coordinates, from a child's current bounds, or as AdZone objects.
 * dispatchTouchEvent passes an event on only when there are no zones or its point lies inside one.
 * Otherwise it reports the event handled, so the children never see it. Zones only accumulate;
 * nothing in this class removes them.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class AdContainerView extends RelativeLayout {
    private List<AdZone> zones = new ArrayList<>();

    public AdContainerView(Context context) {
        super(context);
    }

    public AdContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Edges are inclusive; for example, zone 0,0,100,50 accepts a touch at x=100, y=50.
     */
    private boolean containsTouch(float x, float y) {
        if (CollectionUtils.isEmpty(zones)) {
            return true;
        }
        for (AdZone zone : zones) {
            if (x >= zone.left && x <= zone.right && y >= zone.top && y <= zone.bottom) {
                return true;
            }
        }
        return false;
    }

    public void addZone(int left, int top, int right, int bottom) {
        addZoneObject(new AdZone(left, top, right, bottom));
    }

    /**
     * Copies the view's bounds at call time, relative to its parent, so they line up with touch
     * coordinates only for a direct child. Before layout all four are 0, and later moves are not
     * followed.
     */
    public void addViewZone(View view) {
        if (view == null) {
            return;
        }
        addZone(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    public void addZoneObject(AdZone adZone) {
        zones.add(adZone);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        Logger.error("TAG", "dispatchTouchEvent: " + ev.getAction() + " x:" + ev.getX() + " y:" + ev.getY());
        if (CollectionUtils.isEmpty(zones)) {
            return super.dispatchTouchEvent(ev);
        }
        if (containsTouch(ev.getX(), ev.getY())) {
            return super.dispatchTouchEvent(ev);
        }
        // Returning true swallows a touch outside every zone instead of handing it back up the
        // view tree.
        return true;
    }

    private class AdZone {
        private int left;
        private int right;
        private int top;
        private int bottom;

        public AdZone(int left, int top, int right, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }
}
