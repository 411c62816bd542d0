// Stand-in for the Youku cloud player SDK (not in the repo, not served): the layout the
// player draws into.
package com.youku.cloud.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class YoukuRelativeLayout extends RelativeLayout {
    public YoukuRelativeLayout(Context context) {
        super(context);
    }

    public YoukuRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YoukuRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
