/*
 * Each method returns a new Animation, so a started one is never shared between rows. GiftManager
 * plays rowIn when a row shows a gift, countPop when its count grows, and rowOut when it ends. A
 * subclass passed to setCustomAnim can change any of them.
 */
package com.melnodex.oldboy.thirdparty.gift;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The gift banner's animations: a row slides in from the left, its count pops when it grows, and
 * the row fades out at the end.
 */
public class CustomAnim {
    public Animation rowIn() {
        // Moves from -1 to 0 of the view's own width on x: the row starts one full width to the
        // left and arrives at its layout place over 300 ms.
        TranslateAnimation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        in.setDuration(300);
        return in;
    }

    public Animation countPop() {
        // Scales from 1.6 to 1 around the centre (0.5, 0.5), so the count starts 60% larger and
        // settles within 200 ms.
        ScaleAnimation pop = new ScaleAnimation(1.6f, 1f, 1.6f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pop.setDuration(200);
        return pop;
    }

    public Animation rowOut() {
        AlphaAnimation out = new AlphaAnimation(1f, 0f);
        out.setDuration(300);
        return out;
    }
}
