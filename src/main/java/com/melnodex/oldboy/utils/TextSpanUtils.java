/*
 * Builds text in which the first occurrence of value gets an optional color, pixel size and bold
 * style. createSpannableFromResource first formats the string resource with value, then hands the
 * result to createHighlightSpannable.
 */
package com.melnodex.oldboy.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class TextSpanUtils {
    public static Spannable createSpannableFromResource(Context ctx, @StringRes int resId,
                                                        String value, @ColorInt int txtColor,
                                                        int txtSize, boolean bold) {
        String txt = ctx.getString(resId, value);
        return createHighlightSpannable(txt, value, txtColor, txtSize, bold);
    }

    public static Spannable createHighlightSpannable(String txt, String value, @ColorInt int txtColor, int txtSize, boolean bold) {
        SpannableString spanString = new SpannableString(txt);
        if (txt != null && value != null) {
            // If value does not occur in txt, indexOf returns -1 and setSpan throws; the catch
            // below prints it and the text is returned without styling. For example, "Got 30
            // coins" with value "30" gives start 4 and end 6.
            int starIndex = txt.indexOf(value);
            int endIndex = starIndex + value.length();
            try {
                // A color of 0 means "no color", so a fully transparent color can never be
                // applied.
                if (txtColor != 0) {
                    spanString.setSpan(new ForegroundColorSpan(txtColor), starIndex, endIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (txtSize > 0) {
                    // AbsoluteSizeSpan(int) takes a size in pixels; 0 or a negative value adds no
                    // size span.
                    spanString.setSpan(new AbsoluteSizeSpan(txtSize), starIndex, endIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (bold) {
                    spanString.setSpan(new StyleSpan(Typeface.BOLD), starIndex, endIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return spanString;
    }
}
