/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and loads no content; a load ends with a network error, as with no network. */
package com.kwad.sdk.lib.pagelist;

import com.kwad.sdk.core.network.NetworkError;

import java.util.ArrayList;
import java.util.List;

/** A paged list of items of type T loaded by pages of P. The stand-in has no source: a refresh
 *  tells the listeners it started and then that it failed with a network error. */
public class PageList<P, T> {
    private final List<T> items = new ArrayList<>();
    private final List<PageListListener> listeners = new ArrayList<>();

    public List<T> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean hasMore() {
        return false;
    }

    public void refresh() {
        boolean empty = items.isEmpty();
        for (PageListListener listener : new ArrayList<>(listeners)) {
            listener.onStartLoad(false, empty);
        }
        for (PageListListener listener : new ArrayList<>(listeners)) {
            listener.onError(empty, NetworkError.NETWORK_ERROR.errorCode, NetworkError.NETWORK_ERROR.msg);
        }
    }

    public void registerListener(PageListListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(PageListListener listener) {
        listeners.remove(listener);
    }
}
