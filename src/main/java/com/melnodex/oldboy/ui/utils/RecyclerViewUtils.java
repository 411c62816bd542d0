/*
 * Static helpers for list and popup layout. Three density calls pass straight to DensityUtils2,
 * measureView computes a view's size before it is attached, and getItemPosition maps any view
 * inside a list row to that row's adapter position.
 */
package com.melnodex.oldboy.ui.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.melnodex.common.util.DensityUtils2;

/**
 * Sizes and positions for views in lists and popups. Density conversions are those of
 * DensityUtils2.
 */
public class RecyclerViewUtils {

    public static int dip2px(Context context, float dp) {
        return DensityUtils2.dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils2.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return DensityUtils2.getScreenWidth(context);
    }

    /**
     * Measures a view that has no parent yet, so its measured size can be read before it is
     * shown: the width follows its params, a fixed height is kept and any other height is the
     * natural one.
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view without params is measured as full width and natural height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is unspecified with size 0, so a fixed width becomes exact, while
        // MATCH_PARENT or WRAP_CONTENT is left unbounded.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        // Only a positive height is exact, e.g. 120 gives EXACTLY 120; 0, MATCH_PARENT and
        // WRAP_CONTENT are all measured unbounded.
        int heightSpec = params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    /**
     * Adapter position of the list item that holds view (the view itself or one inside it), or
     * RecyclerView.NO_POSITION when it is not in a RecyclerView.
     */
    public static int getItemPosition(View view) {
        View child = view;
        ViewParent parent = view.getParent();
        // Climbs until the parent is a RecyclerView, leaving child as the row view directly inside
        // it; a parent that is not a View, such as the window root, ends the climb.
        while (parent instanceof View && !(parent instanceof RecyclerView)) {
            child = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof RecyclerView) {
            // getChildAdapterPosition expects a direct child, hence the climb above.
            return ((RecyclerView) parent).getChildAdapterPosition(child);
        }
        return RecyclerView.NO_POSITION;
    }
}
