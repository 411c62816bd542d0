/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and loads no content; a load ends with a network error, as with no network. */
package com.kwad.sdk.lib.kwai.kwai;

import com.kwad.sdk.lib.pagelist.PageList;
import com.kwad.sdk.lib.widget.kwai.RecyclerAdapter;
import com.kwad.sdk.lib.widget.kwai.RecyclerHeaderFooterAdapter;

/** What a list's presenters share: the page list, the adapter and its footers. */
public class RecyclerCallerContext<P, T> {
    public PageList<?, T> pageList;
    public RecyclerAdapter<T, ?> adapter;
    public RecyclerHeaderFooterAdapter headerFooterAdapter;
}
