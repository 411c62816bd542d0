/*
 * A TextView for text with clickable spans in which only span taps count as handled touches.
 * ClickSpanMovementMethod maps down and up touches to a text offset, selects the span on down,
 * runs its onClick on up, and sets the view's clickHandled flag. onTouchEvent clears that flag and
 * runs the normal path, which calls the installed movement method. With consumeClicks on, it
 * returns only that flag, so touches that miss every span go to the parent. The movement method
 * has to be installed on the view for the flag ever to be set.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickSpanTextView extends android.support.v7.widget.AppCompatTextView {

    public ClickSpanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClickSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickSpanTextView(Context context) {
        super(context);
    }

    @Override
    public boolean hasFocus() {
        return false;
    }


    /**
     * Cleared at the start of each onTouchEvent and set by ClickSpanMovementMethod during the
     * super call.
     */
    boolean clickHandled; // whether or not a click has been handled by a span
    /**
     * When true, onTouchEvent reports only whether a span was hit; when false, it returns the
     * TextView's own result.
     */
    boolean consumeClicks = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        clickHandled = false;
        boolean handled = super.onTouchEvent(event);
        return consumeClicks ? clickHandled : handled;
    }

    @Override
    public boolean performLongClick() {
        return false;
    }

    /*
     * 屏蔽 performLongClick，并重写 LinkMovementMethod.onTouchEvent 使点击不传递
     */
    static public class ClickSpanMovementMethod extends LinkMovementMethod {

        static ClickSpanMovementMethod instance;

        /**
         * Created on the first call and reused; the method holds no per-view state, so one
         * instance serves every view.
         */
        static public ClickSpanMovementMethod getInstance() {
            if (instance == null) {
                instance = new ClickSpanMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_DOWN ) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch into layout coordinates by removing padding and adding
                // scroll; for example, x 120 with 16 padding and no scroll gives 104.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length range returns the spans covering that offset, and only the first
                // one is used.
                ClickableSpan[] links = buffer.getSpans(off, off,
                        ClickableSpan.class);

                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(links[0]),
                                buffer.getSpanEnd(links[0]));
                    }

                    // tell the ClickSpanTextView that a click was handled
                    if (widget instanceof ClickSpanTextView) {
                        ((ClickSpanTextView) widget).clickHandled = true;
                    }
                } else {
                    // On a miss the selection is cleared and Touch still gets the event, but false
                    // is returned so the click stays unconsumed.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
                return true;
            }
            // Other actions such as MOVE go straight to Touch and bypass LinkMovementMethod's own
            // handling.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }

    public void setTextViewHTML(String html)
    {
        // Links and styles from the HTML end up as spans in the text, which the movement method
        // can then find.
        Spanned sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        setText(strBuilder);
    }
}
