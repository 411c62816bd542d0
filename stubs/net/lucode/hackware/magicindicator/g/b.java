/*
 * Stand-in for net.lucode.hackware.magicindicator.g.b, the shrunk name under which some callers
 * write MagicIndicator's UIUtil: a(context, dp) is UIUtil.dip2px.
 */
package net.lucode.hackware.magicindicator.g;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

public final class b {

    public static int a(Context context, double dpValue) {
        return UIUtil.dip2px(context, dpValue);
    }
}
