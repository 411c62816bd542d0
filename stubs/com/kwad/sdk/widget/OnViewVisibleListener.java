/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and opens no content page. */
package com.kwad.sdk.widget;

import android.view.View;

public interface OnViewVisibleListener {
    void onViewVisible(View view);
}
