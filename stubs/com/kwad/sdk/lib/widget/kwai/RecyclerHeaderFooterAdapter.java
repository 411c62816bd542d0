/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and loads no content; a load ends with a network error, as with no network. */
package com.kwad.sdk.lib.widget.kwai;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Keeps the footer views shown below a list. */
public class RecyclerHeaderFooterAdapter {
    private final List<View> footers = new ArrayList<>();

    public boolean containsFooterView(View view) {
        return footers.contains(view);
    }

    public void addFooterView(View view) {
        footers.add(view);
    }

    public boolean removeFooterView(View view) {
        return footers.remove(view);
    }
}
