/*
 * Forwards a tap on the spanned text to a listener held from construction, and styles that text as
 * a link without an underline.
 */
package com.melnodex.oldboy.ui.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A tappable link inside a text (protocol and policy links): drawn in the link colour without an
 * underline, and hands the tap to the listener it was made with. The TextView needs
 * LinkMovementMethod for the taps to arrive.
 */
public class ClickableLinkSpan extends ClickableSpan {

    private final View.OnClickListener listener;

    public ClickableLinkSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // A null listener is allowed; the tap is then dropped.
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Super is not called, so ClickableSpan's default underline is never applied; the colour
        // is whatever link colour the paint carries.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
