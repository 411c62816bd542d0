/*
 * Wraps JumpingBeans for the buffering tip. Its builder forwards range, wave and duration to a
 * JumpingBeans.Builder and leaves repeat at its default, so the hopping loops until stop is
 * called.
 */
package com.melnodex.oldboy.ui.widget.jumpingbeans;

import android.widget.TextView;

/**
 * The hopping text of the live room's buffering tip: JumpingBeans set up with range, wave and
 * loop duration, stopped with stop().
 */
public final class JumpingTextAnimator {

    private final JumpingBeans beans;

    private JumpingTextAnimator(JumpingBeans beans) {
        this.beans = beans;
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /**
     * Cancels the animators and takes the spans back out of the text.
     */
    public void stop() {
        beans.stopJumping();
    }

    public static final class Builder {

        /**
         * Each call below passes straight through, so ranges are clamped exactly as JumpingBeans
         * does it.
         */
        private final JumpingBeans.Builder beans;

        private Builder(TextView textView) {
            beans = JumpingBeans.with(textView);
        }

        public Builder setRange(int start, int end) {
            beans.makeTextJump(start, end);
            return this;
        }

        public Builder setWave(boolean wave) {
            beans.setIsWave(wave);
            return this;
        }

        public Builder setDuration(int duration) {
            beans.setLoopDuration(duration);
            return this;
        }

        /**
         * The hopping starts as soon as this returns.
         */
        public JumpingTextAnimator build() {
            return new JumpingTextAnimator(beans.build());
        }
    }
}
