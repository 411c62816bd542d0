/*
 * Reserves a 1dp gap below each row of a CommonAdapter list except the adapter's last row, and
 * paints a light grey 1dp bar under each on-screen child except the last one. Offsets are only
 * added for CommonAdapter adapters, and bars are only drawn for LinearLayoutManager lists.
 */
package com.melnodex.oldboy.ui.view.comment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnodex.common.util.DensityUtils2;

public class CommentDividerDecoration2 extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();

        if (!(adapter instanceof CommonAdapter)) {
            return;
        }

        // The adapter count includes header, footer and load-more rows, so the final row of any
        // kind gets no gap.
        if (position == adapter.getItemCount() - 1) {
            return;
        }
        outRect.set(0, 0, 0, DensityUtils2.dpToPx(1));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }

        Paint paint = new Paint();
        Rect rect = new Rect();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The loop stops one short of childCount, which skips the last child attached on screen;
        // that child need not be the adapter's last row.
        int childCount = parent.getChildCount();

        //最后一个不需要分割线
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The bar starts below the child's bottom margin, where the 1dp offset from
            // getItemOffsets is reserved.
            int top = child.getBottom() + params.bottomMargin;

            paint.setColor(Color.rgb(240, 240, 240));
            rect.set(left, top, right, top + DensityUtils2.dpToPx(1));
            c.drawRect(rect, paint);
        }
    }
}
