/*
 * Spaces the items of a RecyclerView grid. Each item's offsets are split from the given horizontal
 * and vertical spacing by its column and row. Adjacent gaps add up to the full spacing, while the
 * outer edges of the grid get none. Only a GridLayoutManager is handled; any other layout manager
 * gets untouched offsets and a warning log.
 */
package com.melnodex.common.ui.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnodex.common.log.AppLog2;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private static final String logTag = "GridItemDecoration";

    private float horizontalSpacing;
    private float verticalSpacing;

    public GridItemDecoration(float horizontalSpacing, float verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            AppLog2.w(logTag, "getItemOffsets：not is GridLayoutManager");
            return;
        }
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        int position = parent.getChildLayoutPosition(view);
        // Column and row come from the adapter position, which assumes every item takes exactly
        // one span.
        int column = position % layoutManager.getSpanCount();  // 计算这个child 处于第几列
        int spanCount = layoutManager.getSpanCount();
        int itemCount = parent.getAdapter().getItemCount();
        // rowCount is itemCount / spanCount rounded up; for example, 7 items in 3 spans give 3
        // rows.
        int remainCount = itemCount % spanCount;
        int rowCount;
        if (remainCount == 0) {
            rowCount = itemCount / spanCount;
        } else {
            rowCount = itemCount / spanCount + 1;
        }
        int row = position / layoutManager.getSpanCount();  //计算这个child 处于第几行

        // Example with spacing 30 and 3 spans: columns 0, 1 and 2 get left 0, 10, 20 and right 20,
        // 10, 0. Each inner gap is 20+10 = 30 and the outer edges stay flush. Adding 0.5 before
        // the cast rounds to the nearest pixel.
        outRect.left = (int) (horizontalSpacing / spanCount * column + 0.5f);
        outRect.right = (int) (horizontalSpacing
                - horizontalSpacing / spanCount
                - horizontalSpacing / spanCount * column + 0.5f);

        // Rows use the same split over rowCount, so the top of the first row and the bottom of the
        // last row are 0.
        outRect.top = (int) (verticalSpacing / rowCount * row + 0.5f);
        outRect.bottom = (int) (verticalSpacing - verticalSpacing / rowCount - verticalSpacing / rowCount * row+ 0.5f);

        AppLog2.d(logTag, "getItemOffsets: position = " + position + "("
                + outRect.left + ","
                + outRect.right + ","
                + outRect.top + ","
                + outRect.bottom + ")");
    }
}
