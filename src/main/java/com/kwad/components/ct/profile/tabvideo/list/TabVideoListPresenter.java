/*
 * Drives the full-page loading view and the list footer of the profile tab video list from
 * page-list load events. onCreate finds the loading view and builds the footer; onBind takes the
 * page list, header/footer adapter and item adapter from the caller context and registers the
 * listener, and onUnbind unregisters it. When the adapter holds no rows, the callbacks switch the
 * page between loading, empty and no-network states; otherwise they show the footer's spinner or
 * an error toast. Finish and error both sync the footer's has-more flag with the page list.
 */
package com.kwad.components.ct.profile.tabvideo.list;

import android.view.View;

import com.kwad.components.ct.profile.widget.KSProfilePageLoadingView;
import com.kwad.components.ct.response.model.CtAdTemplate;
import com.kwad.components.ct.widget.KSPageLoadingView;
import com.kwad.components.ct.widget.ListFooterView;
import com.kwad.sdk.R;
import com.kwad.sdk.core.network.NetworkError;
import com.kwad.sdk.lib.kwai.kwai.RecyclerCallerContext;
import com.kwad.sdk.lib.kwai.kwai.RecyclerPresenter;
import com.kwad.sdk.lib.pagelist.PageList;
import com.kwad.sdk.lib.pagelist.PageListListener;
import com.kwad.sdk.lib.pagelist.SimplePageListListener;
import com.kwad.sdk.lib.widget.kwai.RecyclerAdapter;
import com.kwad.sdk.lib.widget.kwai.RecyclerHeaderFooterAdapter;
import com.kwad.sdk.utils.NetworkUtils;
import com.kwad.sdk.utils.ToastUtils;

public final class TabVideoListPresenter extends RecyclerPresenter<CtAdTemplate, RecyclerCallerContext<?, CtAdTemplate>> {

    ListFooterView footer;
    PageList<?, CtAdTemplate> pageList;
    RecyclerAdapter<CtAdTemplate, ?> resultList;
    KSProfilePageLoadingView loadingView;
    RecyclerHeaderFooterAdapter loadMoreHelper;

    /**
     * The null check covers a retry click that arrives before onBind has set pageList.
     */
    private KSPageLoadingView.RetryClickListener retryListener = new KSPageLoadingView.RetryClickListener() {
        @Override
        public final void onRetryClick() {
            if (pageList != null) {
                pageList.refresh();
            }
        }
    };

    private PageListListener pageListener = new SimplePageListListener() {
        @Override
        public final void onError(boolean isEmpty, int resultCode, String reason) {
            loadingView.setVisibility(View.GONE);
            if (isEmpty) {
                if (resultList.isEmpty()) {
                    if (NetworkUtils.isNetworkConnected(loadingView.getContext())) {
                        loadingView.showEmptyView();
                    } else {
                        loadingView.showNoNetworkView();
                    }
                }
            } else {
                // A result code equal to the network error code gets the network toast; any other
                // code gets the generic load-error toast.
                if (NetworkError.NETWORK_ERROR.errorCode == resultCode) {
                    ToastUtils.showNetworkErrorToast(getContext());
                } else {
                    ToastUtils.showLoadErrorToast(getContext());
                }
            }
            // Runs on both branches, so after any error the footer's has-more flag matches the
            // page list.
            footer.setHasMore(pageList.hasMore());
        }

        @Override
        public final void onStartLoad(boolean isFromCache, boolean isEmpty) {
            // Only a load flagged isFromCache shows the full-page spinner, and only while no rows
            // exist; every other load shows the footer's spinner instead.
            if (isFromCache) {
                if (resultList.isEmpty()) {
                    loadingView.showLoadingView();
                }
            } else {
                footer.showLoading();
            }
        }

        @Override
        public final void onFinishLoad(boolean isFromCache, boolean isEmpty) {
            loadingView.setVisibility(View.GONE);
            // After a load flagged isFromCache, an empty adapter shows the empty view, while rows
            // attach the footer; containsFooterView keeps later loads from adding it twice.
            if (isFromCache) {
                if (resultList.isEmpty()) {
                    loadingView.showEmptyView();
                } else {
                    if (!loadMoreHelper.containsFooterView(footer)) {
                        loadMoreHelper.addFooterView(footer);
                    }
                }
            }
            footer.setHasMore(pageList.hasMore());
        }
    };

    @Override
    public final void onBind() {
        super.onBind();
        // All three come from the caller context, and the listener is registered only after they
        // are set, so its callbacks never see these fields unset.
        this.pageList = this.callerContext.pageList;
        this.loadMoreHelper = this.callerContext.headerFooterAdapter;
        this.resultList = this.callerContext.adapter;
        this.pageList.registerListener(this.pageListener);
        this.loadingView.setRetryClickListener(this.retryListener);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        this.loadingView = (KSProfilePageLoadingView) findViewById(R.id.ksad_page_loading);
        // One footer per presenter, reused across binds; it joins the adapter only from
        // onFinishLoad.
        this.footer = new ListFooterView(getContext(), false);
    }

    @Override
    public final void onUnbind() {
        super.onUnbind();
        // Unregistering stops later page-list events from reaching this presenter's views after
        // unbind.
        this.pageList.unregisterListener(this.pageListener);
        this.loadingView.setRetryClickListener(null);
    }
}
