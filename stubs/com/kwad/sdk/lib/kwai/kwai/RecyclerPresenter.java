/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and loads no content; a load ends with a network error, as with no network. */
package com.kwad.sdk.lib.kwai.kwai;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.lib.widget.kwai.recycler.item.RecyclerItemContext;

/** Drives one view: created on its root view, bound to the list's caller context and an item. */
public class RecyclerPresenter<T, C extends RecyclerCallerContext> {
    protected View rootView;
    protected C callerContext;
    protected RecyclerItemContext<T> itemContext;

    public final void create(View rootView) {
        this.rootView = rootView;
        onCreate();
    }

    public final void bind(C callerContext, RecyclerItemContext<T> itemContext) {
        this.callerContext = callerContext;
        this.itemContext = itemContext;
        onBind();
    }

    public final void unbind() {
        onUnbind();
    }

    public final void destroy() {
        onDestroy();
    }

    public void onCreate() {
    }

    public void onBind() {
    }

    public void onUnbind() {
    }

    public void onDestroy() {
    }

    public final View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public final Context getContext() {
        return rootView == null ? null : rootView.getContext();
    }
}
