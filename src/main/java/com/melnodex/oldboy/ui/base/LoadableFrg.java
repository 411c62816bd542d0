/*
 * Base fragment that stacks four full-size layers, for content, failure, loading and empty data,
 * in one RelativeLayout and shows at most one of them according to an integer state.
 * createContentView inflates the shared layout, lets subclasses replace the failed, loading and
 * empty layers, marks the view created and then tries to start the first load. That first load
 * runs once per view lifetime, guarded by dataInitStarted, and can wait until the page is visible
 * to the user. Each JSON result becomes a state through parseResultState and is applied by
 * setState, while the requesting flag drops overlapping requests.
 */
package com.melnodex.oldboy.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.base.adapter.BaseListAdapter;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.MainActivity;

import com.melnodex.common.util.StringUtils;

import java.util.List;

import org.json.JSONObject;

public abstract class LoadableFrg extends BaseTitleFrg {
    // 存储布局文件id字段
    protected static final String CONTENT_VIEW_ID_KEY = "content_view_id";

    // 加载态 初始
    protected static final int STATE_INIT = 0;

    // 加载状态，开始加载页面
    protected static final int STATE_LOADING = 1;
    // 加载成功，显示内容页面
    protected static final int STATE_SUCCESS = 2;

    // 加载失败，显示加载失败页面供用户重试
    protected static final int STATE_FAILED = 3;
    // 暂无数据
    protected static final int STATE_EMPTY = 4;
    protected boolean dataLoaded = false; //数据加载成功
    protected boolean dataInitStarted = false;
    protected boolean requesting = false; //正在请求

    private RelativeLayout mainLayout = null;
    private View contentView = null;
    private View failedView = null;
    private View loadingView = null;
    private View emptyView = null;
    private TextView emptyTextView;
    private Button emptyButton;
    private ImageView emptyIconView;

    /**
     * createContentView sets STATE_INIT before adding the layers, so every layer starts hidden
     * until a load changes the state.
     */
    protected int state = STATE_LOADING;

    // Fragment 相关
    protected boolean viewCreated = false;
    /**
     * Set to true by a true visibility hint or setUserVisible, and cleared by onDestroyView or
     * setUserVisible(false).
     */
    private boolean userVisible = false;

    // 分页相关
    protected int pageIndex = 0;
    protected int pageSize = 30;

    // 填充 ListAdapter，可以根据实际需要，对各种状态进行处理
    protected final <T> int fillAdapter(BaseListAdapter<T> adapter, List<T> data) {
        // null maps to FAILED and an empty list to EMPTY; only a non-empty list reaches the
        // adapter, which keeps its previous data in the other two cases.
        if (data == null) {
            return STATE_FAILED;
        }
        if (data.size() == 0) {
            return STATE_EMPTY;
        }
        adapter.setData(data);
        return STATE_SUCCESS;
    }

    /**
     * Called after requesting is cleared, with fromRemote true from requestData and false from
     * loadRequest.
     */
    protected void onLoadError(HttpError error, boolean fromRemote) {

    }

    // 返回true且canLoadOnVisible为true时，延迟到页面对用户可见后再初始化数据
    protected boolean isContentReady() {
        return false;
    }

    protected boolean canLoadOnVisible() {
        return true;
    }

    protected void onVisibilityChanged(boolean userVisible) {

    }

    private void tryInitData() {
        // The visibility gate applies only when canLoadOnVisible and isContentReady both return
        // true; with the defaults (true, false) userVis is true, so data loads as soon as the view
        // exists, while with isContentReady true the load waits for setUserVisibleHint(true).
        boolean userVis = (!canLoadOnVisible() || !isContentReady()) || userVisible;
        if (viewCreated && userVis) {
            // Makes initData run once per view; onDestroyView clears the flag so a recreated view
            // loads again, and retry calls initData without checking it.
            if (!dataInitStarted) {
                dataInitStarted = true;
                initData();
            }
        }

    }

    protected View.OnClickListener getEmptyButtonListener() {
        return null;
    }

    protected String getEmptyButtonText() {
        return "";
    }

    // 空页面的图标
    protected int getEmptyIconRes() {
        return 0;
    }

    protected String getEmptyText() {
        return "暂无相关数据";
    }

    // 创建主内容页面界面
    protected abstract View createContentView2(ViewGroup root);

    protected View createEmptyView(ViewGroup root) {
        return null;
    }

    protected View createFailedView(ViewGroup root) {
        return null;
    }

    protected View createLoadingView(ViewGroup root) {
        return null;
    }

    // 请求数据的url
    protected RequestUrl createRequest(boolean cache) {
        return null;
    }

    // 初始化的数据，转换为state状态
    protected int parseResultState(JSONObject json, boolean fromRemote) {
        // With this default, a result leaves the loading layer showing until a subclass maps it to
        // another state.
        return STATE_LOADING;
    }

    /**
     * 重置各种状态，在创建页面和重试时调用
     */
    protected void resetData() {
    }

    private void addContentView2() {
        // createContentView2 must return a non-null view, since RelativeLayout rejects a null
        // child; being added first, it sits beneath the other layers.
        contentView = createContentView2(mainLayout);
        mainLayout.addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        contentView.setVisibility(state == STATE_SUCCESS ? View.VISIBLE : View.GONE);
    }

    private void addEmptyView() {
        // A subclass view replaces the layout's default layer; on null the default from
        // loadable_fragment is kept, so that layout must contain empty_data_layout for the
        // visibility call below.
        View v = createEmptyView(mainLayout);
        if (v != null) {
            mainLayout.removeView(emptyView);
            mainLayout.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            emptyView = v;
        }
        emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }

    private void addFailedView() {
        View v = createFailedView(mainLayout);
        if (v != null) {
            mainLayout.removeView(failedView);
            mainLayout.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            failedView = v;
        }
        failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
    }

    private void addLoadingView() {
        View v = createLoadingView(mainLayout);
        if (v != null) {
            mainLayout.removeView(loadingView);
            mainLayout.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            loadingView = v;
        }
        loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    /**
     * The order matters: views are looked up before the layers are added, the state is INIT before
     * the add calls so each layer starts hidden, and viewCreated is set before tryInitData so the
     * first load can start.
     */
    @Override
    public final View createContentView(ViewGroup root) {
        View v = getInflater().inflate(R.layout.loadable_fragment, root, false);
        if (getAct() instanceof MainActivity) {
            // Only inside MainActivity is the status bar coloured, and setSystemUiVisibility(0)
            // clears any system UI flags on the window.
            StatusBarUtils.setColor(getAct(), getAct().getResources().getColor(R.color.theme_color), 0);
            getAct().getWindow().getDecorView().setSystemUiVisibility(0);
        }
        failedView = v.findViewById(R.id.load_failed_layout);
        loadingView = v.findViewById(R.id.loading_layout);
        emptyView = v.findViewById(R.id.empty_data_layout);
        mainLayout = v.findViewById(R.id.main_layout);
        mainLayout.setBackgroundColor(getBackgroundColor());
        emptyTextView = v.findViewById(R.id.empty_tv);
        emptyTextView.setText(getEmptyText());
        emptyButton = v.findViewById(R.id.btn_empty);
        String btnText = getEmptyButtonText();
        // The empty button shows only with non-empty text, and its listener may still be null from
        // the default getEmptyButtonListener.
        if (StringUtils.isEmpty(btnText)) {
            emptyButton.setVisibility(View.GONE);
        } else {
            emptyButton.setVisibility(View.VISIBLE);
            emptyButton.setText(getEmptyButtonText());
            emptyButton.setOnClickListener(getEmptyButtonListener());
        }

        emptyIconView = v.findViewById(R.id.empty_indicacte_iv);
        int res = getEmptyIconRes();
        if (res != 0 && emptyIconView != null) {
            emptyIconView.setImageResource(res);
        }

        TextView button = v.findViewById(R.id.btn_reload);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });
        }
        setState(STATE_INIT);
        addContentView2();
        addFailedView();
        addLoadingView();
        addEmptyView();
        // Clears pageIndex and dataLoaded and calls resetData before the first load can start.
        resetState();
        viewCreated = true;
        tryInitData();
        return mainLayout;
    }

    protected int getBackgroundColor() {
        return getResources().getColor(R.color.white);
    }

    protected void refreshData() {
        // reloadOnFailed false means the page is not switched to the loading layer when the remote
        // request starts.
        RequestUrl req = createRequest(false);
        loadRequest(req, false);
    }

    protected int getState() {
        return state;
    }

    private void resetState() {
        pageIndex = 0;
        dataLoaded = false;
        resetData();
    }

    public void setUserVisible(boolean visible) {
        userVisible = visible;
    }

    protected void requestData() {
        RequestUrl req = createRequest(true);
        // Dropped silently while another request is in flight or when none is built; the default
        // createRequest returns null, so nothing loads unless it is overridden.
        if (requesting == true || req == null) {
            return;
        }
        requesting = true;
        // Remote only, with no cache listener; errors here never change the state, and results
        // reach handleResult with fromRemote true.
        DuoHttpRequestFactory.newJsonRequest().asyncGet(req, null, false, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject result) {
                requesting = false;
                handleResult(result, true);
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                requesting = false;
                onLoadError(error, true);
            }
        });
    }

    private void handleResult(JSONObject result, boolean fromRemote) {
        // This local shadows the field, and setState writes it back.
        int state = parseResultState(result, fromRemote);
        if (state == STATE_SUCCESS) {
            // dataLoaded is never cleared here, so after one success the error callback in
            // loadRequest no longer shows the failed layer.
            dataLoaded = true;
        }
        setState(state);
    }

    protected void loadRequest(RequestUrl req, final boolean reloadOnFailed) {
        if (requesting || req == null) {
            return;
        }
        requesting = true;
        // Each callback clears requesting itself, and both the cache and the remote results pass
        // fromRemote false to handleResult.
        DuoHttpRequestFactory.newJsonRequest().asyncGet(req, new NetworkListeners.CacheListener<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject result) {
                requesting = false;
                handleResult(result, false);
            }
        }, true, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
                // Only a load from initData (reloadOnFailed true) shows the loading layer, and
                // only while no data has loaded; refreshData keeps the current layer.
                if (reloadOnFailed && !dataLoaded) {
                    setState(STATE_LOADING);
                }
            }

            @Override
            public void onRemoteResult(JSONObject result) {
                requesting = false;
                handleResult(result, false);
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                requesting = false;
                // Once data has loaded, an error keeps the current layer and only calls
                // onLoadError.
                if (!dataLoaded) {
                    setState(STATE_FAILED);
                }
                onLoadError(error, false);
            }
        });
    }

    protected void initData() {
        RequestUrl req = createRequest(false);
        loadRequest(req, true);
    }

    protected void retry() {
        // Calls resetData but not resetState, so pageIndex and dataLoaded keep their values; with
        // dataLoaded true a retry does not show the loading layer.
        resetData();
        initData();
    }

    /**
     * The null checks allow calls before createContentView builds the layers; STATE_INIT matches
     * no layer, so it hides all four.
     */
    protected void setState(int state) {
        this.state = state;
        if (loadingView != null) {
            loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(state == STATE_SUCCESS ? View.VISIBLE : View.GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these flags lets a recreated view run initData again; state keeps its last
        // value until createContentView sets INIT.
        viewCreated = false;
        userVisible = false;
        dataLoaded = false;
        dataInitStarted = false;
    }


    // 当fragment对用户可见时，加载数据
    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        // A false hint never clears userVisible, and a true hint is ignored when canLoadOnVisible
        // is false, while onVisibilityChanged receives every hint.
        if (isVisibleToUser && canLoadOnVisible()) {
            userVisible = true;
            tryInitData();
        }
        onVisibilityChanged(isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    /** Shown on its own in the main container, not as a page of a tab. */
    protected boolean standalone = false;

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

}
