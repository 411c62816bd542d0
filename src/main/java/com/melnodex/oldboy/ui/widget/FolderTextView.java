/*
 * Switches a TextView between a three-line ellipsized form and its full text on each click, by
 * changing maxLines; a single flag flipped by the click listener holds the fold state.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A description text folded to a few lines with an ellipsis; a tap unfolds the whole text and
 * another tap folds it again.
 */
public class FolderTextView extends TextView {

    private static final int FOLDED_LINES = 3;

    /**
     * False at start, matching the three-line limit the constructor sets.
     */
    private boolean unfolded;

    public FolderTextView(Context context) {
        this(context, null);
    }

    public FolderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(FOLDED_LINES);
        // This listener makes the view clickable. A later setOnClickListener by a caller would
        // replace it and stop the folding.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unfolded = !unfolded;
                setMaxLines(unfolded ? Integer.MAX_VALUE : FOLDED_LINES);
            }
        });
    }
}
