/*
 * Shows a list of quick chat messages whose source depends on the "is_admin" argument. In admin
 * mode, initData splits a '|'-separated string from shared preferences and no network request is
 * made, because getRequestUrl returns null. Otherwise the base feed loads them and parseData
 * appends the server's "data" array. Item taps go to LivebcAdminEasyMsgListener. In admin mode,
 * onDestroy joins mMsgList back into the same string and saves it.
 */
package com.melnodex.oldboy.live.roomutil.frg;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.LivebcAdminEasyMsgAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivebcAdminEasyMsg extends BaseFeedFragment {
    /**
     * Backing list of the adapter; onDestroy saves its contents in admin mode.
     */
    ArrayList<String> mMsgList = new ArrayList<>();
    /**
     * Receives selected text and add requests; while it is null, those taps only send analytics
     * events.
     */
    public LivebcAdminEasyMsgListener mListener;
    private boolean isAdmin;

    public static LivebcAdminEasyMsg getIns(boolean isAdmin) {
        LivebcAdminEasyMsg frg = new LivebcAdminEasyMsg();
        Bundle args = new Bundle();
        args.putBoolean("is_admin", isAdmin);
        frg.setArguments(args);
        return frg;
    }

    public interface LivebcAdminEasyMsgListener {
        void onTextSelect(String s, boolean isAdmin);

        void onAddEasyMsg();
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_livebc_easy_msg;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Pull-to-refresh is turned off; the list is filled once in initData.
        mSwipeRefresh.setEnabled(false);

    }

    @Override
    protected void initData() {
        if (isAdmin) {
            // Messages are stored as one '|'-joined string. The stored string or the three-item
            // default is split, and empty pieces are skipped.
            String strMsg = SharedPrefsUtil.getStringWithDefault("lbc_admin_fast_msg", "欢迎各位朋友，快来给主播点点关注吧～|关注主播，开播不错过！|点击屏幕可以给主播点赞哦～");
            // The pipe is escaped because split takes a regex. A saved "a|b|" yields ["a", "b"],
            // since Java drops trailing empty strings.
            final String[] str = strMsg.split("\\|");
            for (int i = 0; i < str.length; i++) {
                if (!StringUtils.isEmpty(str[i])) {
                    mMsgList.add(str[i]);
                }
            }
            showPageContent();
        } else {
            super.initData();
        }
        // Paging is disabled in both modes, so the list never asks for more.
        mAdapter.setEnableLoadMore(false);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                int i = view.getId();
                // A message tap forwards the text at that position with the admin flag; non-admin
                // taps also log the position.
                if (i == R.id.tv_msg) {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_admin_fast_msg", "use");
                    if (mListener != null) {
                        mListener.onTextSelect(mMsgList.get(position), isAdmin);
                    }
                    if (!isAdmin) {
                        AnalyticsManager.Ins_Analytics.sendEvent("USER_EASY_MSG_CLICK", position + "");
                    }
                } else if (i == R.id.tv_add) {//新增
                    AnalyticsManager.Ins_Analytics.sendEvent("event_admin_fast_msg", "add_new");
                    if (mListener != null) {
                        mListener.onAddEasyMsg();
                    }
                } else if (i == R.id.iv_delete) {//删除
                    AnalyticsManager.Ins_Analytics.sendEvent("event_admin_fast_msg", "delete");
                    new CommonDialog.Builder(getAct())
                            .setTitle("删除快捷用语")
                            .setMessage("您确定想要删掉这条快捷消息吗？")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setNegativeButton("我再想想", new CommonDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveTextColor(getResources().getColor(R.color.theme_color))
                            .setPositiveButton("确定", new CommonDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog) {
                                    dialog.dismiss();
                                    // Removal goes through the adapter, and onDestroy saves
                                    // whatever mMsgList holds afterwards.
                                    mAdapter.remove(position);
                                }
                            })
                            .show();
                }

            }
        });
    }

    @Override
    protected void initLoadViewHolder() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only admin lists are saved. Each message is followed by '|', so ["a", "b"] becomes
        // "a|b|", which initData splits back into the same two messages.
        if (mMsgList != null && isAdmin) {
            String str = "";
            for (int i = 0; i < mMsgList.size(); i++) {
                str = str + mMsgList.get(i) + "|";
            }
            SharedPrefsUtil.putString("lbc_admin_fast_msg", str);
        }
    }

    @Override
    protected void parseBundleData(Bundle arguments) {
        // Defaults to the non-admin, network-backed mode when the argument is missing.
        isAdmin = getArguments().getBoolean("is_admin", false);
    }


    @Override
    protected int dataSetSize() {
        return mMsgList.size();
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new LivebcAdminEasyMsgAdapter(mMsgList, isAdmin);
        }
        return mAdapter;
    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        if (isAdmin) {
            return null;
        }
        return NetworkApi.getUserEasyMsg();
    }


    public void setListener(LivebcAdminEasyMsgListener listener) {
        mListener = listener;
    }

    /**
     * Ignored until the adapter has been created, so a message added earlier is dropped.
     */
    public void addMessage(String string) {
        if (mAdapter != null) {
            ((LivebcAdminEasyMsgAdapter) mAdapter).addMessage(string);
        }
    }

    @Override
    protected void parseData(JSONObject result, boolean isRefresh) {
        if (isDestroyView() || result == null) {
            return;
        }
        Logger.d(TAG, result.toString());
        // A response without a "data" array shows the empty page and adds nothing.
        JSONArray dataStr = JsonUtils.getJSONArray(result, "data");
        if (dataStr != null) {
            // Each array element is parsed as a string and appended, not replaced, since this list
            // never refreshes.
            final List<String> data = JsonUtils2.parseList(dataStr.toString(), String.class);
            mAdapter.addData(data);
            showPageContent();
        } else {
            showPageEmpty();
        }
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

}
