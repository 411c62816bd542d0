/*
 * Makes a range of characters hop by giving each one its own SuperscriptSpan subclass with a
 * looping ValueAnimator. The animator moves the span's baseline shift and redraws the TextView.
 * The builder copies the view's text, puts one span on each character in the range, and sets the
 * copy back. stopJumping cancels every animator, then removes all jumping spans from the view's
 * current text. Both classes hold the TextView only weakly.
 */
package com.melnodex.oldboy.ui.widget.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Makes a range of a TextView's characters hop up and down in a loop (the "loading..." tips).
 * With the wave on, each character starts a little after the one before it; stopJumping puts the
 * text back still.
 */
public final class JumpingBeans {

    /**
     * One span per animated character, in text order.
     */
    private final JumpingBeanSpan[] spans;
    /**
     * Weak, so a running animation does not keep a discarded TextView alive.
     */
    private final WeakReference<TextView> textViewRef;

    private JumpingBeans(JumpingBeanSpan[] spans, TextView textView) {
        this.spans = spans;
        this.textViewRef = new WeakReference<>(textView);
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /**
     * Does the same as stopJumping.
     */
    public void stop() {
        stopJumping();
    }

    public void stopJumping() {
        // The animators stop first, so no update redraws the view while the spans are being
        // removed.
        for (JumpingBeanSpan span : spans) {
            span.stop();
        }
        TextView textView = textViewRef.get();
        // The spans are removed from a copy of the text, which is then set back on the view. This
        // removes every jumping span in the text, including any added by another JumpingBeans on
        // the same view.
        if (textView != null && textView.getText() instanceof Spanned) {
            SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
            for (JumpingBeanSpan span : text.getSpans(0, text.length(), JumpingBeanSpan.class)) {
                text.removeSpan(span);
            }
            textView.setText(text);
        }
    }

    public static final class Builder {

        private final TextView textView;
        private int start;
        private int end;
        private boolean wave;
        /**
         * In milliseconds.
         */
        private int loopDuration = 1300;
        private boolean repeat = true;

        private Builder(TextView textView) {
            this.textView = textView;
            // By default the whole current text jumps.
            this.end = textView.getText().length();
        }

        public Builder makeTextJump(int start, int end) {
            // start is raised to 0 and end is cut to the text length. A start at or past end
            // leaves nothing to animate.
            this.start = Math.max(0, start);
            this.end = Math.min(end, textView.getText().length());
            return this;
        }

        public Builder setRange(int start, int end) {
            return makeTextJump(start, end);
        }

        public Builder setIsWave(boolean wave) {
            this.wave = wave;
            return this;
        }

        /** Loops until stopped when true (the default); one hop per character when false. */
        public Builder setRepeat(boolean repeat) {
            this.repeat = repeat;
            return this;
        }

        public Builder setInterval(int interval) {
            return setLoopDuration(interval);
        }

        public Builder setLoopDuration(int loopDuration) {
            this.loopDuration = loopDuration;
            return this;
        }

        public JumpingBeans build() {
            SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
            // The count is 0 when the range is empty or reversed, and no span is made.
            int count = Math.max(0, end - start);
            JumpingBeanSpan[] spans = new JumpingBeanSpan[count];
            // In a wave the characters share the first half of the loop between their starts.
            int step = wave && count > 0 ? loopDuration / 2 / count : 0;
            // With a loop of 1300 and 3 characters, step is 1300 / 2 / 3 = 216, so the delays are
            // 0, 216 and 432. Without the wave, every delay is 0 and the characters hop together.
            for (int i = 0; i < count; i++) {
                // Each span starts its animator in its constructor, so the hops begin before the
                // text is set below.
                spans[i] = new JumpingBeanSpan(textView, loopDuration, i * step, repeat);
                // Each span covers exactly one character. Exclusive on both sides means text
                // inserted at its edges is not included.
                text.setSpan(spans[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The view now shows the copy that carries the spans.
            textView.setText(text);
            return new JumpingBeans(spans, textView);
        }
    }

    /**
     * Lifts one character by a shift that goes up and back down once a loop.
     */
    static final class JumpingBeanSpan extends SuperscriptSpan implements ValueAnimator.AnimatorUpdateListener {

        /**
         * Weak for the same reason as in the outer class.
         */
        private final WeakReference<TextView> textViewRef;
        private final ValueAnimator animator;
        /**
         * The current lift in pixels, added to the baseline shift at each draw.
         */
        private int shift;

        JumpingBeanSpan(TextView textView, int loopDuration, int delay, boolean repeat) {
            this.textViewRef = new WeakReference<>(textView);
            // ascent is negative, above the baseline. Half of it is the same negative lift a plain
            // superscript applies, and a negative baseline shift moves the text up.
            int height = (int) (textView.getPaint().ascent() / 2);
            // Up and down in the first part of the loop, then a rest until the loop ends.
            animator = ValueAnimator.ofInt(0, height, 0, 0, 0);
            // The five values give four equal segments. For 1300 ms the character rises over 0 to
            // 325, falls over 325 to 650, and rests from 650 to 1300.
            animator.setDuration(loopDuration);
            // The delay applies once, before the first loop; later loops follow each other with no
            // gap, so the wave offsets remain.
            animator.setStartDelay(delay);
            // With repeat off, the animator plays one loop and ends.
            animator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 0);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(this);
            animator.start();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            TextView textView = textViewRef.get();
            // If the view has been collected, the span stops its own animator.
            if (textView == null) {
                stop();
                return;
            }
            shift = (Integer) animation.getAnimatedValue();
            // The redraw calls updateDrawState, which applies the new shift.
            textView.invalidate();
        }

        void stop() {
            animator.removeAllUpdateListeners();
            animator.cancel();
            // A draw after stopping leaves the character on its normal baseline.
            shift = 0;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            // The shift is added, so it combines with any other span that moves the same
            // character.
            tp.baselineShift += shift;
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
            tp.baselineShift += shift;
        }
    }
}
