/*
 * Reserves and paints gaps below the rows of a comment list: a wide gap under the first row,
 * medium gaps under hot-comment rows, thin gaps under the other rows, and no gap under the last
 * row. getItemOffsets sizes each gap from the row's adapter position. onDraw fills a colored strip
 * under each visible child except the last, choosing its height and color from the child's index
 * among the visible children. Both methods use the shared wrapper's hot-comment count to decide
 * where hot rows end.
 */
package com.melnodex.oldboy.ui.view.comment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.data.bean.list.PostDetailCommentListWrapper;

public class CommentDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * May be null, in which case every row after the first gets the thin gap.
     */
    private PostDetailCommentListWrapper wrapper;

    public CommentDividerDecoration(PostDetailCommentListWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * @param outRect 左右上下的偏移
     * @param view    传入 ViewHolder 的 itemView
     * @param parent  RecyclerView
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Any other adapter keeps the zero offsets set by the default implementation.
        if (!(adapter instanceof PostDetailCommentAdapter)) {
            return;
        }

        // The last row gets no bottom gap.
        if (position == adapter.getItemCount() - 1) {
            return;
        }

        if (position == 0) {
            outRect.bottom = DensityUtils2.dp2px(13);
            return;
        }

        // Position 0 sits before the hot rows, so hot row n is at position n+1. Example: with 3
        // hot comments, positions 1 to 3 get 5dp and position 4 onward gets 1dp.
        if (wrapper == null || position - 1 >= wrapper.getHotCommentSize()) {
            outRect.bottom = DensityUtils2.dp2px(1);
        } else {
            outRect.bottom = DensityUtils2.dp2px(5);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // A new Paint and Rect are made on every draw pass.
        Paint paint = new Paint();
        Rect rect = new Rect();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // Stops one short of childCount, so the last visible child gets no strip.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts below the child's bottom margin and spans the padded width of the
            // list.
            int top = child.getBottom() + lp.bottomMargin;
            int bottom2 = top;
            if (i == 0) {
                paint.setColor(Color.rgb(245, 245, 245));
                bottom2 += DensityUtils2.dp2px(14);
            } else if (wrapper == null || i - 1 >= wrapper.getHotCommentSize()) {
                paint.setColor(Color.rgb(242, 242, 242));
                bottom2 += DensityUtils2.dp2px(1);
            } else {
                paint.setColor(Color.rgb(245, 245, 245));
                bottom2 += DensityUtils2.dp2px(5);
            }
            rect.set(left, top, right, bottom2);
            c.drawRect(rect, paint);
        }
    }
}
