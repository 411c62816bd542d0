/*
 * Builds one TextView per item given to setLabels and keeps the items in labelData at the same
 * index as the child views, so child, data and listener all share one position. Taps go through
 * onLabelClick, which applies the SelectType rules. Every real change goes through
 * setLabelSelected, the only place the listener is called. onMeasure and onLayout walk the
 * children in the same order, wrapping to a new row when a label would pass the right edge, with
 * one gap between labels and between rows.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels laid out in rows that wrap, each a TextView of one label width. Tapping a label selects
 * it according to the select type and tells the listener of every change.
 */
public class LabelsView extends ViewGroup {

    public enum SelectType {
        /** Labels cannot be selected. */
        NONE,
        /** One label at a time; tapping it again clears it. */
        SINGLE,
        /** One label at a time, and a tap never clears it. */
        SINGLE_IRREVOCABLY,
        /** Any number of labels. */
        MULTI
    }

    /**
     * Called once per real change, with the label's view, its item from setLabels and its index.
     */
    public interface LabelSelectListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    /**
     * Holds 7 dp in pixels. It is the space between labels in a row, the space between rows, and
     * each label's inner padding on all sides.
     */
    private final int gap;
    private int labelWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Kept as a template: each label gets its own mutated copy from the constant state, so labels
     * do not share one drawable's state.
     */
    private Drawable labelBackground;
    private SelectType selectType = SelectType.NONE;
    private LabelSelectListener listener;
    private final List<Object> labelData = new ArrayList<>();

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
    }

    public void setLabelWidth(int width) {
        this.labelWidth = width;
        for (int i = 0; i < getChildCount(); i++) {
            // The existing params are changed in place, so requestLayout is needed for the new
            // width to be measured.
            getChildAt(i).getLayoutParams().width = width;
        }
        requestLayout();
    }

    public void setLabelBackgroundDrawable(Drawable drawable) {
        this.labelBackground = drawable;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackground(drawable == null ? null : drawable.getConstantState().newDrawable().mutate());
        }
    }

    public void setLabels(List<?> labels) {
        // Both lists are cleared together so that data indices stay in step with child indices. A
        // null list leaves the view empty, and no earlier selection survives because every label
        // is new.
        removeAllViews();
        labelData.clear();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            Object data = labels.get(i);
            labelData.add(data);
            addView(createLabel(data, i));
        }
    }

    private TextView createLabel(Object data, final int position) {
        final TextView label = new TextView(getContext());
        // String.valueOf gives "null" for a null item and otherwise the item's toString.
        label.setText(String.valueOf(data));
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        int padding = gap;
        label.setPadding(padding, padding, padding, padding);
        label.setTextColor(Color.DKGRAY);
        if (labelBackground != null) {
            label.setBackground(labelBackground.getConstantState().newDrawable().mutate());
        }
        // Width follows labelWidth as set before this call; height always wraps the text.
        label.setLayoutParams(new ViewGroup.LayoutParams(labelWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the label is made. It stays correct because labels
                // are only ever replaced all together, by setLabels.
                onLabelClick(label, position);
            }
        });
        return label;
    }

    /**
     * MULTI toggles the tapped label alone. SINGLE clears a selected label, and SINGLE_IRREVOCABLY
     * ignores one; otherwise both fall through. Falling through clears every other selected label
     * and then selects this one, so the listener hears the deselection before the new selection.
     */
    private void onLabelClick(TextView label, int position) {
        switch (selectType) {
            case NONE:
                return;
            case MULTI:
                setLabelSelected(position, !label.isSelected());
                return;
            case SINGLE:
                if (label.isSelected()) {
                    setLabelSelected(position, false);
                    return;
                }
                break;
            case SINGLE_IRREVOCABLY:
                if (label.isSelected()) {
                    return;
                }
                break;
            default:
                break;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (i != position && getChildAt(i).isSelected()) {
                setLabelSelected(i, false);
            }
        }
        setLabelSelected(position, true);
    }

    private void setLabelSelected(int position, boolean selected) {
        TextView label = (TextView) getChildAt(position);
        // Returning early means the listener only hears real changes, and callers may pass every
        // label without firing events for those already in the wanted state.
        if (label.isSelected() == selected) {
            return;
        }
        label.setSelected(selected);
        if (listener != null) {
            listener.onLabelSelectChange(label, labelData.get(position), selected, position);
        }
    }

    public void setSelectType(SelectType type) {
        this.selectType = type;
        // Without selection nothing stays selected.
        if (type == SelectType.NONE) {
            // setSelected is called directly here, so the listener is not told about these
            // deselections.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * Selects the labels at these positions (only the first for the single types) and clears
     * the others. The listener hears each change.
     */
    public void setSelects(int... positions) {
        if (selectType == SelectType.NONE || positions == null) {
            return;
        }
        // The single types keep only the first position: in SINGLE, setSelects(2, 5) selects label
        // 2 alone. An empty array clears every label in any type.
        int count = selectType == SelectType.MULTI ? positions.length : Math.min(1, positions.length);
        List<Integer> wanted = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            wanted.add(positions[i]);
        }
        // Positions outside the children never match and are ignored. Changes are announced in
        // child order, not in the order the positions were given.
        for (int i = 0; i < getChildCount(); i++) {
            setLabelSelected(i, wanted.contains(i));
        }
    }

    public void setOnLabelSelectChangeListener(LabelSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Only a bounded width can force wrapping; under UNSPECIFIED all labels go on one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The first label of a row never wraps, so a label wider than maxWidth still gets a
            // row of its own. For example, with maxWidth 300, gap 14 and labels 120 wide, the
            // second label ends at 254 and a third would end at 388, so the third starts a new
            // row.
            if (x > 0 && bounded && x + gap + w > maxWidth) {
                height += lineHeight + gap;
                x = 0;
                lineHeight = 0;
            }
            // The gap goes only between labels, never before the first one in a row.
            x += (x > 0 ? gap : 0) + w;
            widest = Math.max(widest, x);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Adds the last row, which the loop never closes; with no children the height is just the
        // padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // EXACTLY takes the given width; AT_MOST and UNSPECIFIED shrink to the widest row plus
        // padding.
        int width = bounded && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // This is the measuring rule restated. Here x already includes the gap after the
            // previous label, so when the view gets its measured width, rows break where onMeasure
            // broke them.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                // Each row step is the tallest label in the previous row plus the gap.
                y += lineHeight + gap;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + gap;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
