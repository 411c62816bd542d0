/*
 * Shows a centered, non-cancelable membership purchase dialog that loads its plan list from the
 * network when created. onCreate sets the layout and window, then initViews shows a loading state,
 * starts loadVipList and builds a tappable agreement text. A successful response fills a
 * horizontal list whose taps set the selected index, while a failure shows a retry that reloads.
 * The pay button passes the selected plan's id to the hosting VipActivity, and the close button
 * dismisses the dialog.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.VipItemBean;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.VipListAdapter;
import com.melnodex.oldboy.ui.base.LoadViewHolder;
import com.melnodex.oldboy.ui.view.mine.VipActivity;
import com.melnodex.oldboy.ui.widget.ClickableLinkSpan;
import com.melnodex.oldboy.utils.JsonUtils2;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VipRenewDialog extends Dialog implements View.OnClickListener {


    /**
     * Backing list shared with the adapter; the adapter's indexes and the pay button's selection
     * both refer to it.
     */
    private List<VipItemBean> vipItems = new ArrayList<>();
    /**
     * Stays null until a non-empty list arrives, which keeps the pay button inert until then.
     */
    private VipListAdapter adapter;
    private RecyclerView recyclerView;
    private TextView privacyText;
    private LoadViewHolder loadingView;
    /**
     * Kept to open the agreement page and to check whether the host is a VipActivity.
     */
    private Context context;


    public VipRenewDialog(@NonNull Context context) {
        super(context, R.style.DDDialog);
        this.context = context;

    }


    /**
     * Makes the tail of the tip text clickable. A tap opens WebViewActivity with url and title
     * extras.
     */
    private void setupPrivacyText() {
        String protocolTitle = context.getResources().getString(R.string.vip_protocol);
        String showContent = context.getResources().getString(R.string.text_vip_tip);
        SpannableString sps = new SpannableString(showContent);
        ClickableLinkSpan linkSpan = new ClickableLinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", NetworkApi.getVipServicePolicyUrl());
                intent.putExtra("title", "戏曲多多会员协议");
                context.startActivity(intent);
            }
        });

        //参数1 Link span 2 开始位置 3 结束位置
        int start = showContent.indexOf(protocolTitle);
        // The span runs from one character before the protocol title to the end of the text. For a
        // 20-character tip whose title starts at 12, characters 11 through 19 are linked.
        // EXCLUSIVE_INCLUSIVE lets text appended at the end join the link.
        int end = showContent.length();
        int flag = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
        sps.setSpan(linkSpan, start - 1, end, flag);


        //点击协议
        privacyText.setText(sps);
        // Needed so taps on the span reach its click listener.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

    }


    private void initViews() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_pay).setOnClickListener(this);
        recyclerView = findViewById(R.id.ry_vip_item);
        privacyText = findViewById(R.id.tv_charge_privacy);
        View root = findViewById(R.id.rl_root);
        loadingView = new LoadViewHolder(root);
        // The loading state shows and the list stays hidden until a response is handled.
        loadingView.showLoading();
        recyclerView.setVisibility(View.GONE);

        loadVipList();
        setupPrivacyText();


    }


    private void showVipList(JSONObject data) {
        // Plans are read from the "data" field as a JSON string and parsed into beans. An empty
        // result shows the empty state and leaves adapter null.
        String dataStr = JsonUtils.getString(data, "data", "");
        List<VipItemBean> items = JsonUtils2.parseList(dataStr, VipItemBean.class);
        if (CollectionUtils.isEmpty(items)) {
            loadingView.showEmpty();
            return;
        }
        // Appended to the shared list that the adapter is built on.
        vipItems.addAll(items);
        adapter = new VipListAdapter(vipItems, true);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The outer adapter is named explicitly because the callback parameter shadows the
                // field. The selection is then logged with the plan's description.
                VipRenewDialog.this.adapter.setSelectedIndex(position);
                VipItemBean bean = vipItems.get(position);
                AnalyticsManager.Ins_Analytics.sendEvent("VIP_ITEMS_SELECT", bean.desp + "");
            }
        });
        loadingView.hide();
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * 拉取充值列表
     */
    private void loadVipList() {
        // Posts an encrypted JSON body carrying only the platform name. A null result and a
        // network error both end in the same retry state.
        final RequestUrl requestUrl = NetworkApi.getVipItemList();
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("platform", "Android");
        } catch (Exception e) {

        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(requestUrl, parmas, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject data) {
                if (data == null) {
                    loadingView.showFailed(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reruns the request with the same body.
                            loadVipList();
                        }
                    });
                } else {
                    showVipList(data);
                }
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                loadingView.showFailed(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadVipList();
                    }
                });
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                AnalyticsManager.Ins_Analytics.sendEvent("BUY_VIP_DIALOG", "close");
                this.dismiss();
                break;
            case R.id.tv_pay:
                //点击充值
                if (adapter == null) {
                    // Pay is ignored until a plan list has loaded and created the adapter.
                    return;
                }

                // Purchase is handed to the host activity, so the button does nothing when the
                // dialog's context is not a VipActivity.
                if (context instanceof VipActivity) {
                    int index = adapter.getSelectedIndex();
                    // Rejects a missing or stale selection. With 3 plans only indexes 0 to 2 pass,
                    // and -1 asks the user to choose again.
                    if (index > vipItems.size() - 1 || index < 0) {
                        CustomToast.show("请重新选择");
                        return;
                    }
                    VipItemBean item = vipItems.get(index);
                    ((VipActivity) context).buyVip(item.id);

                    AnalyticsManager.Ins_Analytics.sendEvent("BUY_VIP_DIALOG", "charge");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy_vip);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        // Back and outside taps are disabled, so the close icon is the only way out. The show
        // event is sent once each time the dialog is created.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        initViews();
        AnalyticsManager.Ins_Analytics.sendEvent("BUY_VIP_DIALOG", "show");
    }
}
