/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and loads no content; a load ends with a network error, as with no network. */
package com.kwad.components.ct.profile.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.kwad.components.ct.widget.KSPageLoadingView;

public class KSProfilePageLoadingView extends KSPageLoadingView {
    public KSProfilePageLoadingView(Context context) {
        super(context);
    }

    public KSProfilePageLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
