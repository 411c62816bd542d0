/*
 * Vertical from construction: setHorizontal(false) installs the vertical transformer and turns off
 * the glow, including for instances inflated from XML.
 */
package com.melnodex.common.ui.view.hvviewpager;

import android.content.Context;
import android.util.AttributeSet;

/** An HVViewPager that pages vertically (the live rooms are swiped up and down). */
public class VViewPager extends HVViewPager {

    public VViewPager(Context context) {
        this(context, null);
    }

    public VViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontal(false);
    }
}
