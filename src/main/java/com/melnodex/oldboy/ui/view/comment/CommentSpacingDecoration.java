/*
 * Adds 6dp of horizontal space before the first item and after the last item of a list, and gives
 * inner items no offset.
 */
package com.melnodex.oldboy.ui.view.comment;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnodex.common.util.DensityUtils2;

public class CommentSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * @param outRect 左右上下的偏移
     * @param view    传入 ViewHolder 的 itemView
     * @param parent  RecyclerView
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);

        // In a one-item list only the left offset is applied, because position 0 is tested first.
        if (position == 0) {
            outRect.left = DensityUtils2.dp2px(6);
        } else if (position == adapter.getItemCount() - 1) {
            outRect.right = DensityUtils2.dp2px(6);
        }
    }

}
