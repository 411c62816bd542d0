/*
 * Static helpers with no state. The position tag uses its own resource key, so it does not clash
 * with a view's plain tag.
 */
package com.melnodex.opera.ui.helper;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.melnodex.opera.R;

/**
 * View helpers of opera: the list position a row's button carries, dp to px, and the status bar
 * height.
 */
public class ViewUtils {

    /** Adapters mark the buttons of a row with the row's position. */
    public static void setPosition(View view, int position) {
        view.setTag(R.id.opera_tag_position, position);
    }

    /** The position set by setPosition, -1 when none was set. */
    public static int getPosition(View view) {
        Object tag = view.getTag(R.id.opera_tag_position);
        return tag instanceof Integer ? (Integer) tag : -1;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive sizes: at
        // density 1.5, 3 dp is 4.5 px and gives 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimension and returns 0 when the platform
        // lacks it.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
