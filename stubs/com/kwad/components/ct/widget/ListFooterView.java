/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and loads no content; a load ends with a network error, as with no network. */
package com.kwad.components.ct.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The line under a list: loading, or whether more items follow. */
public class ListFooterView extends LinearLayout {
    private final TextView text;

    public ListFooterView(Context context, boolean dark) {
        super(context);
        setGravity(Gravity.CENTER);
        text = new TextView(context);
        addView(text);
    }

    public void showLoading() {
        text.setText("加载中…");
    }

    public void setHasMore(boolean hasMore) {
        text.setText(hasMore ? "" : "没有更多了");
    }
}
