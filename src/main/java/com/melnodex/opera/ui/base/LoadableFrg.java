/*
 * Wraps the subclass content in a layout that also holds loading, failed and empty views, and
 * setState keeps exactly one of the four visible. createView builds the content, resets the page,
 * then starts the first load. refresh and loadMore reuse the same private load, which sends one
 * request at a time through NetClient. Answers go through parseResponse and its returned state is
 * applied, while errors turn a page without content to failed. A generation counter ties each
 * request to the view that sent it, so answers that arrive after onDestroyView are dropped.
 */
package com.melnodex.opera.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.opera.R;
import com.melnodex.opera.core.error.LoadError;
import com.melnodex.opera.net.NetClient;
import com.melnodex.opera.net.callback.CacheListener;
import com.melnodex.opera.net.callback.ErrorListener;
import com.melnodex.opera.net.callback.SuccessListener;
import com.melnodex.opera.request.LoadRequest;

import org.json.JSONObject;

/**
 * Page that loads its content: shows one of loading (1), content (2), failed (3) or empty (4).
 * A page builds its request in buildRequest and turns the answer into one of these states in
 * parseResponse; the boolean of both is true for a pull-to-refresh (first page again) and false
 * for the first load and load-more (the next page).
 */
public abstract class LoadableFrg extends BaseTitleFrg {

    protected static final int STATE_LOADING = 1;
    protected static final int STATE_SUCCESS = 2;
    protected static final int STATE_FAILED = 3;
    protected static final int STATE_EMPTY = 4;

    /** The next page to ask for; pages advance it in parseResponse. */
    protected int page = 0;
    protected int pageSize = 20;
    /** True while a request of this page is in flight; a second one is not sent. */
    protected boolean isLoading = false;

    /**
     * Recorded even while no view exists; createView resets it to loading before building new
     * content.
     */
    private int state = STATE_LOADING;
    private View contentView;
    private View loadingView;
    private View failedView;
    private View emptyView;

    @Override
    protected final View createView(ViewGroup container) {
        View root = getInflater().inflate(R.layout.opera_loadable, container, false);
        RelativeLayout main = (RelativeLayout) root.findViewById(R.id.opera_state_layout);
        loadingView = root.findViewById(R.id.loading_layout);
        failedView = root.findViewById(R.id.load_failed_layout);
        emptyView = root.findViewById(R.id.empty_data_layout);
        ((TextView) root.findViewById(R.id.empty_tv)).setText(getEmptyText());
        int icon = getEmptyIconRes();
        // Zero keeps the empty icon set in the layout.
        if (icon != 0) {
            ((ImageView) root.findViewById(R.id.empty_indicacte_iv)).setImageResource(icon);
        }
        root.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        // Pages with local data set their state while building the content; it is shown below.
        state = STATE_LOADING;
        View content = createContentView(main);
        // Index 0 keeps the state views above the content.
        main.addView(content, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        contentView = content;
        // page is zeroed before reset, so a subclass reset sees the first page; the state chosen
        // while building is applied before the load starts.
        page = 0;
        reset();
        setState(state);
        reloadData();
        return root;
    }

    protected abstract View createContentView(ViewGroup container);

    /** Clears the page's data and counters, before the first load. */
    protected void reset() {
    }

    /** The request for the first page (refresh) or the next page; null sends nothing. */
    protected LoadRequest buildRequest(boolean refresh) {
        return null;
    }

    /** Takes an answer into the page and returns the state to show. */
    protected int parseResponse(JSONObject response, boolean refresh) {
        return STATE_EMPTY;
    }

    protected void onLoadError(LoadError error, boolean refresh) {
    }

    /** Called when an answer leaves the page empty. */
    protected void onDataEmpty() {
    }

    /** Whether the first load shows the last stored answer while the network one comes. */
    protected boolean isCacheable() {
        return false;
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    protected String getEmptyText() {
        return "暂无相关数据";
    }

    protected int getEmptyIconRes() {
        return 0;
    }

    /** Loads the page from the start; pages with local data override it. */
    protected void reloadData() {
        // The first load is sent as a non-refresh, so parseResponse treats it like the next page
        // starting from page 0. Only this path can use the cache, since refresh and loadMore pass
        // false.
        load(buildRequest(false), false, isCacheable());
    }

    /** The retry button of the failed view. */
    protected void onRetry() {
        // Loading is shown before the request so the failed view hides at once, even when a load
        // is already in flight and this one is dropped.
        setState(STATE_LOADING);
        reloadData();
    }

    protected void refresh() {
        if (isRefreshEnabled()) {
            load(buildRequest(true), true, false);
        }
    }

    protected void loadMore() {
        if (isLoadMoreEnabled()) {
            load(buildRequest(false), false, false);
        }
    }

    private void load(LoadRequest request, final boolean refresh, boolean useCache) {
        // buildRequest has already run at this point, even when the load is now dropped because
        // another one is in flight or the request is null.
        if (isLoading || request == null) {
            return;
        }
        // isLoading stays true until the network answer or the error arrives; a cached answer
        // alone does not clear it.
        isLoading = true;
        // Captured now so the callbacks can tell whether the view was destroyed since the request
        // was sent.
        final int generation = viewGeneration;
        // A stored answer stands for the first page; the network answer then replaces it as a
        // refresh.
        CacheListener<JSONObject> cacheListener = new CacheListener<JSONObject>() {
            @Override
            public void onCache(JSONObject response) {
                if (generation != viewGeneration) {
                    return;
                }
                handleResponse(response, false);
                cacheShown = true;
            }
        };
        // Reset before the request, so a cache hit from an earlier load cannot turn this answer
        // into a refresh.
        cacheShown = false;
        NetClient.getInstance().request(request, cacheListener, useCache, new SuccessListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if (generation != viewGeneration) {
                    return;
                }
                isLoading = false;
                // For example, with the cache on, the cached JSON is parsed as page 0 with refresh
                // false. The network JSON then comes with refresh true and replaces the cached
                // data instead of being appended.
                handleResponse(response, refresh || cacheShown);
            }

            @Override
            public void onFinish() {
            }
        }, new ErrorListener() {
            @Override
            public void onError(LoadError error) {
                if (generation != viewGeneration) {
                    return;
                }
                isLoading = false;
                // Content already shown stays; only a page with nothing turns to failed.
                if (state != STATE_SUCCESS) {
                    setState(STATE_FAILED);
                }
                // The subclass is told in every case, including failed loads behind content that
                // stays shown.
                onLoadError(error, refresh);
            }
        });
    }

    /**
     * Set by the cache callback and read by the success callback of the same load.
     */
    private boolean cacheShown = false;
    /** Advanced when the view is destroyed; answers of requests sent before are ignored. */
    private int viewGeneration = 0;

    private void handleResponse(JSONObject response, boolean refresh) {
        // A fragment that is no longer attached does not parse the answer.
        if (!isAdded()) {
            return;
        }
        int newState = parseResponse(response, refresh);
        setState(newState);
        // onDataEmpty runs after the empty view is already shown.
        if (newState == STATE_EMPTY) {
            onDataEmpty();
        }
    }

    protected int getState() {
        return state;
    }

    /** 1 loading, 2 content, 3 failed, 4 empty; other values hide all four. */
    protected void setState(int state) {
        this.state = state;
        // Without a view only the value is kept; onDestroyView clears contentView to mark this
        // case.
        if (contentView == null) {
            return;
        }
        loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        contentView.setVisibility(state == STATE_SUCCESS ? View.VISIBLE : View.GONE);
        failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        // Bumping the generation invalidates every request in flight, and clearing isLoading lets
        // the next view start its own load.
        viewGeneration++;
        isLoading = false;
    }
}
