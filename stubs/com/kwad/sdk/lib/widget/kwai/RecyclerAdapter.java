/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and loads no content; a load ends with a network error, as with no network. */
package com.kwad.sdk.lib.widget.kwai;

import java.util.ArrayList;
import java.util.List;

/** The items a list shows; C is the caller context type. */
public class RecyclerAdapter<T, C> {
    private final List<T> items = new ArrayList<>();

    public List<T> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
