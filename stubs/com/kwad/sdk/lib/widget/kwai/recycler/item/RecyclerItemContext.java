/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and loads no content; a load ends with a network error, as with no network. */
package com.kwad.sdk.lib.widget.kwai.recycler.item;

import com.kwad.sdk.lib.pagelist.PageList;

/** One list item for its presenters: the item, its position and the list it is in. */
public class RecyclerItemContext<T> {
    public T data;
    public int mCurrentPosition;
    public PageList<?, T> pageList;
}
