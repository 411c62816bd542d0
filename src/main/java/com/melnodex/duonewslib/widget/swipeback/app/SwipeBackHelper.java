/*
 * Drives SwipeBackLayout from an activity's lifecycle: onActivityCreate before setContentView,
 * onPostActivityCreate after it.
 */
package com.melnodex.duonewslib.widget.swipeback.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.melnodex.duonewslib.widget.swipeback.SwipeBackLayout;

/**
 * Gives an activity a SwipeBackLayout: the window is made see-through at create time, and the
 * layout takes over the content once it has been set.
 */
public class SwipeBackHelper {

    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    public void onActivityCreate() {
        // Clearing both backgrounds lets the screen below show through while the content is
        // dragged away.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackgroundDrawable(null);
        swipeBackLayout = new SwipeBackLayout(activity);
    }

    public void onPostActivityCreate() {
        // Needs onActivityCreate to have run first, or the layout is null here and this throws.
        swipeBackLayout.attachToActivity(activity);
    }

    public View findViewById(int id) {
        // Null before onActivityCreate; after that it searches the moved content.
        return swipeBackLayout == null ? null : swipeBackLayout.findViewById(id);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
