/*
 * A lazily inflated layer that lists DLNA devices for casting and passes the chosen one to the
 * presenter. updateModel rebuilds mDevs and switches the layer: on Wi-Fi it fills mDevs with
 * online then recent devices and shows the list (layer 0) or a no-device message (layer 1);
 * otherwise it shows layer 1. It runs on show, on connectivity changes and on device add/remove. A
 * search is shown as running by showing a title and hiding the refresh icon, and a runnable posted
 * 5000 ms later restores the icon and stops the search. A tapped device missing from the DLNA
 * device set is kept as pending and selected once onDevAdd finds it.
 */
package com.youku.player2.plugin.dlnadevicepicker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.layermanager.ILMLayerManager;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.WifiUtil;
import com.youku.multiscreen.Client;
import com.youku.oneplayer.core.R;
import com.youku.oneplayer.view.BasePresenter;
import com.youku.oneplayer.view.LazyInflatedView;
import com.youku.player2.util.ViewFadeUtil;
import com.youku.player2.widget.ListDividerDecoration;
import com.youku.player2.view.DlnaPopupItemView;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.bridge.devs.DevsSort;
import com.yunos.tvhelper.ui.bridge.mtop.ContentItemDo;
import com.yunos.tvhelper.ui.bridge.mtop.MtopMemberSceneReq;
import com.yunos.tvhelper.ui.bridge.mtop.MtopMemberSceneResp;
import com.yunos.tvhelper.youku.dlna.api.DlnaApiBu;
import com.yunos.tvhelper.youku.dlna.api.DlnaPublic;

import java.util.ArrayList;
import java.util.List;

public class DlnaDevicePickerView
        extends LazyInflatedView
        implements DevicePickerContract.View {

    FragmentActivity mActivity;
    DevicePickerPresenter mPresenter;
    /**
     * Set true only at the end of initUI; before that, device callbacks and row clicks do nothing.
     */
    boolean mIsViewCreated = false;

    private LayerLayout mLayerView;
    private TextView mTitleView;
    private TextView mProjTipsView;
    private LinearLayout mTipsView;
    private TextView mFeedbackView;
    private TextView mWifiDeivceView;
    private TextView mWifiSettingView;
    TextView mSearchTitleView;
    ImageView mSearchIconView;
    TextView mProjSenceView;
    /**
     * The device tapped while absent from the DLNA device set; onDevAdd clears it once it is
     * selected, and a later tap overwrites it.
     */
    Client mPendingDev;

    public DlnaDevicePickerView(Context context,
                                ILMLayerManager<ViewGroup> layerMgr, String layerNO) {
        super(context, layerMgr, layerNO, R.layout.plugin_dlna_device);

        // The constructor requires an Activity context of type FragmentActivity, otherwise this
        // cast throws ClassCastException.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        // Narrows to the typed overload, so any presenter passed here must be a
        // DevicePickerPresenter.
        this.setPresenter((DevicePickerPresenter) presenter);
    }

    public void setPresenter(DevicePickerPresenter presenter) {
        mPresenter = presenter;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Tapping the container around the content closes the picker.
                case R.id.device_picker_contaniner:
                    hide();
                    break;
                case R.id.dlna_proj_sence:
                    handleProjSence();
                    break;
                case R.id.dlna_feedback_btn:
                    break;

                case R.id.dlna_proj_tips:
                    break;

                case R.id.dlna_wifi_setting:
                    WifiUtil.popWifiSetIf(getContext(), getContext().getString(R.string.devs_wifi_set_title));
                    break;

                case R.id.dlna_refresh_btn:
                    handleDeviceRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Unlike showDeviceRefresh, this also starts a DLNA search; both switch to the searching
     * display and schedule mSearchDevsRunalbe to end it after 5000 ms.
     */
    final void handleDeviceRefresh() {
        if (mSearchTitleView.getVisibility() == View.INVISIBLE) {
            mSearchTitleView.setVisibility(View.VISIBLE);
        }
        mSearchIconView.setVisibility(View.INVISIBLE);
        DlnaApiBu.api().devs().search();
        LegoApp.handler().postDelayed(mSearchDevsRunalbe, 5000);
    }

    final void handleProjSence() {
        StrUtil.isValidStr((String) mProjSenceView.getTag());
    }

    /**
     * Runs once from onInflate. It looks up the views, wires clicks and the device list, registers
     * the connectivity and device listeners, then starts the searching display.
     */
    private void initUI(View oView) {
        mTitleView = (TextView) oView.findViewById(R.id.dlna_dev_text);
        mLayerView = (LayerLayout) oView.findViewById(R.id.dlna_layerlout);
        mFeedbackView = (TextView) oView.findViewById(R.id.dlna_feedback_btn);
        mProjTipsView = (TextView) oView.findViewById(R.id.dlna_proj_tips);
        mTipsView = (LinearLayout) oView.findViewById(R.id.dlna_tips_view);
        mWifiDeivceView = (TextView) oView.findViewById(R.id.wifi_no_device);
        mWifiSettingView = (TextView) oView.findViewById(R.id.dlna_wifi_setting);
        mSearchTitleView = (TextView) oView.findViewById(R.id.dlna_refresh_title);
        mSearchIconView = (ImageView) oView.findViewById(R.id.dlna_refresh_btn);
        mProjSenceView = (TextView) oView.findViewById(R.id.dlna_proj_sence);

        mProjTipsView.setOnClickListener(mOnClickListener);
        mFeedbackView.setOnClickListener(mOnClickListener);
        mWifiSettingView.setOnClickListener(mOnClickListener);
        mSearchIconView.setOnClickListener(mOnClickListener);
        mProjSenceView.setOnClickListener(mOnClickListener);

        oView.findViewById(R.id.device_picker_contaniner).setOnClickListener(mOnClickListener);

        RecyclerView recyclerView = (RecyclerView) oView.findViewById(R.id.dlna_dev_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 1));

        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
        DlnaApiBu.api().devs().registerListener(mDevsListener);
        showDeviceRefresh();
        mIsViewCreated = true;

        // Returning false leaves the touch unconsumed, so normal touch handling, including click
        // listeners, still runs.
        oView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Returns early if the views are not inflated yet; unlike handleDeviceRefresh it only updates
     * the display and the timer and does not call search().
     */
    private void showDeviceRefresh() {
        if (mSearchIconView == null  || mSearchTitleView == null) {
            return;
        }
        if (mSearchTitleView.getVisibility() == View.INVISIBLE) {
            mSearchTitleView.setVisibility(View.VISIBLE);
        }
        mSearchIconView.setVisibility(View.INVISIBLE);
        LegoApp.handler().postDelayed(mSearchDevsRunalbe, 5000);
    }

    /**
     * Reads mDevs directly. getItemCount reports 0 when mDevs is null after onDestroyView, so no
     * row is bound from a null list.
     */
    private RecyclerView.Adapter mAdapter = new RecyclerView.Adapter() {

        @Override
        public int getItemCount() {
            return mDevs != null ? mDevs.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Client dev = mDevs.get(position);
            ((DlnaPopupItemView) holder.itemView).setDev(dev);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with the application context; onBindViewHolder casts the root to
            // DlnaPopupItemView, so the layout's root must be that view type.
            ViewGroup v = (ViewGroup) LayoutInflater.from(LegoApp.ctx())
                    .inflate(R.layout.full_func_dev_list_item, parent, false);

            ViewHolder vh = new ViewHolder(DlnaDevicePickerView.this, v);
            // Each row's ViewHolder handles its own click and resolves the device from its adapter
            // position.
            v.setOnClickListener(vh);
            return vh;
        }
    };

    final String tag() {
        return LogEx.tag(this);
    }

    /**
     * Ignores the old and new types and re-reads the current connectivity inside updateModel.
     */
    private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType old, ConnectivityMgr.ConnectivityType nuevo) {
            updateModel();
        }
    };

    /**
     * Ends the searching display by showing the icon, hiding the title and stopping discovery;
     * hide, onDestroyView and refreshData cancel it.
     */
    private Runnable mSearchDevsRunalbe = new Runnable() {
        @Override
        public void run() {
            if (mSearchIconView != null) {
                mSearchIconView.setVisibility(View.VISIBLE);
            }
            if (mSearchTitleView != null) {
                mSearchTitleView.setVisibility(View.INVISIBLE);
            }
            DlnaApiBu.api().devs().stopSearch();
        }
    };

    /**
     * Holds online devices first, then recent ones. onDestroyView sets it to null and updateModel
     * recreates it.
     */
    List<Client> mDevs = new ArrayList<>();

    /**
     * For example, on Wi-Fi with two online devices and one recent device, mDevs holds three
     * entries in that order and layer 0 is shown. Entries are appended without removing
     * duplicates.
     */
    final void updateModel() {
        ConnectivityMgr.ConnectivityType connType = ConnectivityMgr.getInst().getCurrentConnectivity();
        LogEx.i(tag(), "conn type: " + connType);

        // Recreates the list when it was nulled by onDestroyView.
        if (mDevs == null) {
            mDevs = new ArrayList<>();
        }
        if (ConnectivityMgr.ConnectivityType.WIFI == connType) {
            mDevs.clear();
            mDevs.addAll(DevsSort.getInst().onlineDevs());
            mDevs.addAll(DevsSort.getInst().recentDevs());
            // On Wi-Fi with no devices, layer 1 shows the SSID message together with the tips and
            // feedback views.
            if (mDevs.isEmpty()) {
                mWifiDeivceView.setText(LegoApp.ctx().getString(R.string.devs_title_wifi_nodev, WifiUtil.getSSID()));
                mLayerView.showOneLayer(1);
                mTipsView.setVisibility(View.VISIBLE);
                mFeedbackView.setVisibility(View.VISIBLE);
                mProjSenceView.setVisibility(View.GONE);
                mTitleView.setText(R.string.dlna_not_device_tishi);
            } else {
                mWifiDeivceView.setText(LegoApp.ctx().getString(R.string.devs_title_wifi, WifiUtil.getSSID()));
                mTitleView.setText(R.string.dlna_select_device);
                mLayerView.showOneLayer(0);
                // The rows are redrawn from the refilled list in this branch.
                mAdapter.notifyDataSetChanged();
                mProjSenceView.setVisibility(View.VISIBLE);
            }
            mWifiSettingView.setVisibility(View.GONE);
        } else if (ConnectivityMgr.ConnectivityType.NONE == connType) {
            mWifiDeivceView.setText(R.string.devs_title_no_network);
            mLayerView.showOneLayer(1);
            mTipsView.setVisibility(View.GONE);
            mFeedbackView.setVisibility(View.GONE);
            mProjSenceView.setVisibility(View.VISIBLE);
            mWifiSettingView.setVisibility(View.VISIBLE);
            mDevs.clear();
        } else {
            mWifiDeivceView.setText(R.string.devs_title_mobile);
            mLayerView.showOneLayer(1);
            mTipsView.setVisibility(View.VISIBLE);
            mFeedbackView.setVisibility(View.GONE);
            mProjSenceView.setVisibility(View.VISIBLE);
            mWifiSettingView.setVisibility(View.VISIBLE);
            mDevs.clear();
        }

        // A search starts only on Wi-Fi, after the display is updated, so every updateModel on
        // Wi-Fi, including those from onDevAdd, issues another search.
        if (ConnectivityMgr.ConnectivityType.WIFI == connType) {
            DlnaApiBu.api().devs().search();
        }
    }

    /**
     * Does nothing before inflation. It removes the connectivity listener and cancels the pending
     * stop, while the device listener stays registered until onDestroyView.
     */
    @Override
    public void hide() {
        if (isInflated) {
            // Visibility is read before super.hide() changes it, so the fade-out runs only if the
            // layer was actually visible.
            boolean isShow = mInflatedView.getVisibility() == View.VISIBLE ? true : false;
            super.hide();
            if (isShow) {
                ViewFadeUtil.fadeOut(mInflatedView,null);
            }
            ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
            LegoApp.handler().removeCallbacks(mSearchDevsRunalbe);
        }
    }

    @Override
    public void show() {
        // The state is captured before super.show(), so the model is rebuilt and the fade-in runs
        // only on a hidden-to-shown change.
        boolean isShow = isShow();
        super.show();
        if (!isShow) {
            updateModel();
            ViewFadeUtil.fadeIn(mInflatedView,null);
        }
    }

    public void onBack(int nCount) {
        LogEx.i("DevpickerFragment", "onBack:" + nCount);
    }

    /**
     * Undoes the registrations from initUI and cancels any scene request; nulling mDevs makes the
     * adapter report zero rows.
     */
    public void onDestroyView() {
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
        LegoApp.handler().removeCallbacks(mSearchDevsRunalbe);
        DlnaApiBu.api().devs().unregisterListenerIf(mDevsListener);
        SupportApiBu.api().mtop().cancelReqIf(mSenceListener);
        mDevs = null;
    }

    @Override
    protected void onInflate(View inflatedView) {
        initUI(inflatedView);
    }

    /**
     * Both callbacks are ignored until initUI has run and the views exist.
     */
    private DlnaPublic.IDlnaDevsListener mDevsListener = new DlnaPublic.IDlnaDevsListener() {
        @Override
        public void onDevAdd(Client dev) {
            if (!mIsViewCreated) {
                return;
            }
            updateModel();
            // select the device the user tapped earlier once it shows up
            if (mPendingDev != null) {
                // The pending device is selected only once it is in the DLNA device set, and it is
                // cleared before selectDevice so it is picked at most once.
                if (DlnaApiBu.api().devs().devs().contains(mPendingDev)) {
                    Client pendingDev = mPendingDev;
                    mPendingDev = null;
                    mPresenter.selectDevice(pendingDev);
                    hide();
                }
            }
        }

        @Override
        public void onDevRemove(Client dev) {
            if (!mIsViewCreated) {
                return;
            }
            updateModel();
        }
    };

    /**
     * Re-registers the connectivity listener that hide removes. On Wi-Fi it cancels any pending
     * stop and starts a fresh 5000 ms searching display, without calling search() itself.
     */
    public void refreshData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            if (mIsViewCreated) {
                ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
                ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
            }
        }
        if (ConnectivityMgr.getInst().getCurrentConnectivity() == ConnectivityMgr.ConnectivityType.WIFI) {
            LegoApp.handler().removeCallbacks(mSearchDevsRunalbe);
            showDeviceRefresh();
        }
    }

    /**
     * A failure passes null to handleResult, so a failed request leaves the scene view unchanged.
     */
    private MtopPublic.IMtopListener<MtopMemberSceneResp> mSenceListener = new MtopPublic.IMtopListener<MtopMemberSceneResp>() {

        private void handleResult(MtopMemberSceneResp resp) {
            if (resp != null) {
                // Only the first content item is considered.
                if(resp.result.content_list.isEmpty()) {
                    LogEx.i(tag(), "empty list");
                } else {
                    ContentItemDo itemDo = resp.result.content_list.get(0);
                    processContentItem(itemDo);
                }

            }
        }

        // Every check must pass: show_content set, type "H5" ignoring case, data_ext present, a
        // valid caption, a valid link URL and an inflated view. Only then does the caption become
        // the text and the link the view's tag, where handleProjSence reads it.
        private void processContentItem(ContentItemDo itemDo) {
            if (!itemDo.show_content) {
                LogEx.e(tag(), "not show_content");
                return;
            }
            if (!itemDo.content_type.equalsIgnoreCase("H5")) {
                LogEx.e(tag(), "content_type not H5");
                return;
            }
            if (itemDo.data_ext == null) {
                return;
            }

            String caption = (String) itemDo.data_ext.get("caption");
            if (! StrUtil.isValidStr(caption)) {
                LogEx.e(tag(), "invalid caption");
                return;
            }

            String link = (String) itemDo.data_ext.get("link");
            if (! URLUtil.isValidUrl(link)) {
                LogEx.e(tag(), "invalid link");
                return;
            }

            if (mProjSenceView == null) {
                return;
            }
            mProjSenceView.setText(caption);
            mProjSenceView.setTag(itemDo.data_ext.get("link"));
        }

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopBaseReq, @NonNull MtopMemberSceneResp mtopResp, MtopPublic.MtopDataSource mtopDataSource) {
            handleResult(mtopResp);
        }

        public void onMtopFailed(MtopPublic.MtopBaseReq mtopBaseReq, MtopPublic.MtopErr mtopErr) {
            handleResult(null);
        }
    };

    /**
     * Sends a fixed "play_tv" scene request, with most fields set to "0"; the reply arrives at
     * mSenceListener.
     */
    public void requestScence() {
        MtopMemberSceneReq req = new MtopMemberSceneReq();
        req.scene = "play_tv";
        req.device = "6";
        req.ytid = "0";
        req.videoId = "0";
        req.channel = "0";
        req.psid = "0";
        req.mediaId = "0";
        req.platform = "0";
        req.uid = "0";
        req.mediaType = "0";
        SupportApiBu.api().mtop().sendReq(req, MtopMemberSceneResp.class, mSenceListener);
    }

    /**
     * Turns a row tap into a device choice through the picker's presenter.
     */
    static class ViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        final DlnaDevicePickerView picker;

        ViewHolder(DlnaDevicePickerView picker, ViewGroup view) {
            super(view);
            this.picker = picker;
        }

        @Override
        public void onClick(View view) {
            Client dev = null;
            if (picker.mIsViewCreated) {
                int position = this.getAdapterPosition();
                // getAdapterPosition returns -1 (NO_POSITION) for an unbound row, and the range
                // check turns that into null.
                dev = position >= 0 && position < this.picker.mDevs.size() ? picker.mDevs.get(position) : null;
            }
            // The device is selected at once only if it is still in the DLNA device set. Otherwise
            // it is remembered and a new search starts, for example a recent device that is
            // currently offline.
            if (dev != null && DlnaApiBu.api().devs().devs().contains(dev)) {
                this.picker.mPresenter.selectDevice(dev);
                this.picker.hide();
                return;
            }
            // dev can be null here, which clears any earlier pending device.
            this.picker.mPendingDev = dev;
            this.picker.handleDeviceRefresh();
        }
    }
}
