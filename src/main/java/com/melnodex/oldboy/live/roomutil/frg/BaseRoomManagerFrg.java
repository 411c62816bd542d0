/*
 * Base fragment for one live-room role list, chosen by the subclass's page type: 1000 for admins,
 * or 1001 and 1002, which the code marks as mute and blacklist. It loads room info for the current
 * streamer and shows the managed users from mAdminList. A numeric id search fetches one user into
 * a separate result list. A row button in that list, or the cancel button in the managed list,
 * leads to a confirm dialog, or a mute-time dialog for 1001. After that, operation() posts the
 * role change and moves the user between the two lists. Subclasses supply the page type, the
 * search adapter, the request body and whether the admin cap applies.
 */
package com.melnodex.oldboy.live.roomutil.frg;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.parser.ResponseParser;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.live.dialog.MuteTimeDialog;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.UserListAdapter;
import com.melnodex.oldboy.ui.base.LiveBaseFeedFragment;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.TextSpanUtils;

import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 直播管理员 基类
 */
public abstract class BaseRoomManagerFrg extends LiveBaseFeedFragment implements View.OnClickListener {

    /**
     * Page type for the admin list; the code also branches on the literal types 1001 (mute) and
     * 1002 (blacklist).
     */
    public static final int PAGE_TYPE_ADMIN = 1000;


    /**
     * Backing list of the main adapter built in getAdapter(), so adding to or removing from
     * mAdapter changes this list; the count label and the empty checks read its size afterwards.
     */
    public List<SimpleUserInfo> mAdminList = new ArrayList<>();

    public List<SimpleUserInfo> mSearchResultList = new ArrayList<>();

    /**
     * Starts as the admin type and is overwritten in initData() with getPageType(), before any
     * dialog or request reads it.
     */
    public int pageType = PAGE_TYPE_ADMIN;//管理员
    private RecyclerView mSearchResultRv;
    private AutoCompleteTextView mSearchInput;
    private TextView mTvSearch;
    private ImageView mIvClearText;
    private BaseQuickAdapter mSearchUserListAdapter;

    public TextView mTvAdminCount;
    /**
     * Cap used by the set-button check and the count label only when isShowLimitCount() is true.
     */
    public int mMaxAdminCount = 4;


    @Override
    protected boolean isEventBus() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room_admin;
    }

    /**
     * When true, the count label is shown and the cap of mMaxAdminCount is enforced before setting
     * a user.
     */
    public abstract boolean isShowLimitCount();

    public abstract int getPageType();

    @Override
    protected boolean isCanLoadMore() {
        // The list is loaded in one request, with no paging.
        return false;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return NetworkApi.getLivebcRoomInfo();
    }


    @Override
    protected JSONObject getPostObj() {
        JSONObject object = new JSONObject();
        // Uses the signed-in user's own suid when they are a streamer, otherwise the suid of the
        // streamer whose room was entered.
        int streamerSuid = UserManager.getInstance().isStreamer() ? UserManager.getInstance()
                .getSuid() : AppState.enterStreamerSuid;
        try {
            object.put("streamer_suid", streamerSuid);
        } catch (Exception e) {

        }
        return object;
    }


    @Override
    protected void parseData(JSONObject result) {

    }


    @Override
    protected int dataSetSize() {
        return mAdminList.size();
    }

    @Override
    protected void initData() {
        super.initData();
        // The page type must be set before any dialog or request uses it.
        pageType = getPageType();
        mSearchInput = rootView.findViewById(R.id.search_input_edit);

        // Non-streamers only see a hint here; the search button also blocks them.
        if (!UserManager.getInstance().isStreamer()) {
            mSearchInput.setHint("您还不是主播，请先注册主播～");
        }

        mTvSearch = rootView.findViewById(R.id.tv_search);
        mIvClearText = rootView.findViewById(R.id.iv_clear_text);
        mIvClearText.setOnClickListener(this);
        mTvSearch.setOnClickListener(this);
        mTvAdminCount = rootView.findViewById(R.id.tv_admin_count);
        // With the limit off, the count label stays hidden, though operation() still updates its
        // text.
        if (isShowLimitCount()) {
            mTvAdminCount.setVisibility(View.VISIBLE);
        } else {
            mTvAdminCount.setVisibility(View.GONE);
        }
        initSearchEditText();

        mSearchResultRv = rootView.findViewById(R.id.recycler_search_result);
        mSearchResultRv.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = (new LinearLayoutManager(getContext()));
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSearchResultRv.setLayoutManager(layoutManager);

        // The subclass supplies the search adapter, and the set-button handler below is attached
        // to it.
        mSearchUserListAdapter = getSearchResultAdapter();
        mSearchResultRv.setAdapter(mSearchUserListAdapter);
        mSearchUserListAdapter.setOnItemChildClickListener(new BaseQuickAdapter
                .OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                if (view.getId() == R.id.btn_set) {
                    // Example: with the cap at 4 and four users already listed, the toast is shown
                    // and no dialog opens.
                    if (isShowLimitCount() && mAdminList.size() >= mMaxAdminCount) {
                        CustomToast.show("最多只能设置" + mMaxAdminCount + "");
                        return;
                    }
                    // Guards against a stale position once the result list has changed.
                    if (position >= 0 && position < mSearchResultList.size()) {
                        final SimpleUserInfo simpleUserInfo = mSearchResultList.get(position);
                        int suid = simpleUserInfo.suid;

                        //禁止设置主播为管理员
                        if (suid == AppState.enterStreamerSuid) {
                            return;
                        }
                        //禁言
                        if (pageType == 1001) {
                            MuteTimeDialog dialog = MuteTimeDialog.newInstance
                                    (simpleUserInfo.name, suid);
                            dialog.show(getChildFragmentManager(), "MuteTimeDialog");
                            dialog.setCallback(new MuteTimeDialog.MuteCallback() {
                                @Override
                                public void onSuccess(int mute_remain) {
                                    simpleUserInfo.mute_remain = mute_remain;
                                    //禁言成功 添加到列表
                                    mSearchUserListAdapter.remove(position);
                                    mSearchResultRv.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    mAdapter.addData(0, simpleUserInfo);
                                    showPageContent();
                                }

                                @Override
                                public void onFailed() {

                                }
                            });
                        } else {
                            // 显示弹窗
                            showConfirmDialog(position, false, simpleUserInfo);
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void initLoadViewHolder() {
        // Only a holder created by the base class gets centred.
        if (null != mLoadViewHolder) {
            // 空内容时居中
            mLoadViewHolder.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public void onClick(View v) {
        // Clear icon empties the input; that edit also triggers afterTextChanged, which restores
        // the managed list.
        switch (v.getId()) {
            case R.id.iv_clear_text:
                mSearchInput.setText("");
                break;
            case R.id.tv_search:
                // The search button works only for streamers.
                if (!UserManager.getInstance().isStreamer()) {
                    CustomToast.show("您还不是主播，请先注册主播喔～");
                    return;
                }

                // When the button label is empty, this resets the view: it clears and unfocuses
                // the input, hides the keyboard and shows the managed list or the empty page. Any
                // other label starts a search.
                if ("".equals(mTvSearch.getText().toString())) {
                    mSearchInput.setText("");
                    mSearchInput.clearFocus();
                    sendInputMethodMessage(SOFT_INPUT_HIDDEN, mSearchInput);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mSearchResultRv.setVisibility(View.GONE);
                    if (CollectionUtils.isEmpty(mAdminList)) {
                        showPageEmpty();
                    } else {
                        showPageContent();
                    }
                    mTvSearch.setText("");

                } else {
                    beginSearch();
                }
                break;
        }
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        // Cancel button on a managed row opens the confirm dialog with isCancel true, after the
        // same bounds check on mAdminList.
        getAdapter().setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                if (view.getId() == R.id.btn_cancel_set) {
                    if (position >= 0 && position < mAdminList.size()) {
                        SimpleUserInfo simpleUserInfo = mAdminList.get(position);
                        showConfirmDialog(position, true, simpleUserInfo);
                    }
                }
            }
        });
    }

    /**
     * Builds the prompt text from pageType and isCancel. For a page type not handled in the
     * switch, the title stays null. The user's name is highlighted in the theme colour. Back and
     * outside touches cannot close the dialog, so one of its two buttons must be pressed. The
     * positive button dismisses the dialog before calling operation().
     */
    public void showConfirmDialog(final int position, final boolean isCancel, final SimpleUserInfo
            info) {
        String title = null;
        switch (pageType) {
            case PAGE_TYPE_ADMIN:
                title = String.format("确定设置%s为管理员", info.name);
                if (isCancel) {
                    title = String.format("", info.name);
                }
                break;
            case 1001:
                //禁言
                title = String.format("", info.name);
                break;
            case 1002:
                //黑名单
                if (isCancel) {
                    title = String.format("确定将%s移出黑名单", info.name);
                } else {
                    title = String.format("", info.name);
                }
                break;
        }
        Spannable content = TextSpanUtils.createHighlightSpannable(title, info.name, ContextCompat
                .getColor(getActivity(), R.color.theme_color), 0, false);
        new CommonDialog.Builder(getActivity())
                .setTitle("")
                .setMessage(content)
                .setCancelable(false)//返回按钮的事件，点击不消失
                .setCanceledOnTouchOutside(false)//外部点击事件，点击不消失
                .setPositiveTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
                .setNegativeButton("", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                        operation(position, isCancel, info);
                    }
                })
                .show();
    }

    /**
     * 确定设置为管理员/移出管理员/禁言/解禁言
     */
    private void operation(final int position, final boolean isCancel, final SimpleUserInfo info) {

        // URL depends on both the page type and whether the role is being removed; the body comes
        // from the subclass.
        RequestUrl requestUrl = NetworkApi.updateLivebcRole(pageType, isCancel);
        JSONObject postString = getPostObject(info);
        DuoHttpRequestFactory.encryptInstance().asyncJsonPostEncrypt(requestUrl, postString, new
                NetworkListeners.RemoteListener() {

                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(Object result) {
                        // Cancelling removes the row from the managed adapter, which shrinks
                        // mAdminList. Setting moves the user from the search results to the top of
                        // the managed list and shows that list.
                        if (isCancel) {
                            //取消设置
                            mAdapter.remove(position);
                        } else {
                            mSearchUserListAdapter.remove(position);
                            mSearchResultRv.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mAdapter.addData(0, info);
                            showPageContent();
                        }
                        //同步更新全局列表
                        UserManager.getInstance().updateAdminList(isCancel, info.suid, pageType);
                        // Example: after a third admin is added with a cap of 4, the label reads
                        // 已设置管理员（3/4).
                        mTvAdminCount.setText("已设置管理员（" + mAdminList.size() + "/" +
                                mMaxAdminCount + ")");
                        // Checked after a removal, so the page switches to its empty state when
                        // the last user goes.
                        if (CollectionUtils.isEmpty(mAdminList)) {
                            showPageEmpty();
                        }
                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError error) {

                    }
                });
    }

    public abstract JSONObject getPostObject(SimpleUserInfo info);

    /**
     * 开始搜索
     */
    private void beginSearch() {
        //获取输入的搜索
        final String userId = mSearchInput.getText().toString();
        //判断合法性
        if (StringUtils.isEmpty(userId)) {
            CustomToast.show("输入内容为空");
            return;
        }
        // Rejects non-digit input before parsing, so only the overflow case below reaches the -1
        // fallback.
        if (!CommonUtils.isNumeric(userId)) {
            CustomToast.show("请输入正确的多多号");
            return;
        }
        // Digits too many for an int give -1.
        int suid = StringUtils.parseInt(userId, -1);
        if (suid < 0) {
            CustomToast.show("请输入正确的多多号");
            return;
        }
        // Keyboard hides only when the input passes all checks.
        sendInputMethodMessage(SOFT_INPUT_HIDDEN, mSearchInput);
        RequestUrl requestUrl = NetworkApi.getUserInfo(suid);
        DuoHttpRequestFactory.plainInstance().asyncGet(requestUrl, new NetworkListeners
                        .RemoteListener<String>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(String result) {
                        // The reply can arrive after the fragment is detached; then its views are
                        // not touched.
                        if (isDetached()) {
                            return;
                        }
                        BaseResponse<UserBean> response = ResponseParser.getInstance().parseUser(result);
                        // A missing response, a failed status or empty data all lead to the
                        // no-result toast.
                        if (null != response && response.isSuccess() && response.getData() !=
                                null) {
                            UserBean user = response.getData();
                            //请求成功 刷新待搜索用户列表
                            mSearchResultList.clear();
                            SimpleUserInfo simpleUserInfo = new SimpleUserInfo();
                            simpleUserInfo.name = user.getName();
                            // Prefers the icon field and falls back to picurl when it is empty.
                            simpleUserInfo.upic = StringUtils.isEmpty(user.getIcon()) ? user
                                    .getPicurl() : user.getIcon();
                            simpleUserInfo.suid = user.getSuid();
                            mSearchUserListAdapter.addData(simpleUserInfo);

                            // Swaps the views: search results are shown and the managed list is
                            // hidden until the next edit or reset.
                            mSearchResultRv.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                            showPageContent();
                            mTvSearch.setText("");
                        } else {
                            CustomToast.show("没有搜索结果，请检查输入的多多号");
                        }
                    }
                }
                , new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                        CustomToast.show("");
                    }
                });
    }


    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        // No ad-style adapter is supplied for this list.
        return null;
    }

    public abstract BaseQuickAdapter getSearchResultAdapter();

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Built once, over mAdminList, and it also gets the page type; later calls return the same
        // instance.
        if (mAdapter == null) {
            mAdapter = new UserListAdapter(mAdminList, true, pageType);
        }
        return mAdapter;
    }

    @Override
    protected int getItemColumn() {
        // Rows are laid out in a single column.
        return 1;
    }

    private void initSearchEditText() {
        // 设置输入几个字符后显示提示
        mSearchInput.setThreshold(0);
        mSearchInput.setOnClickListener(this);
        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit resets the search button label and shows the managed list again, so
                // stale search results never stay beside changed input.
                mTvSearch.setText("");
                // Clear icon is visible only while there is text to clear.
                if (StringUtils.isEmpty(s.toString())) {
                    mIvClearText.setVisibility(View.GONE);
                } else {
                    mIvClearText.setVisibility(View.VISIBLE);
                }
                mRecyclerView.setVisibility(View.VISIBLE);
                mSearchResultRv.setVisibility(View.GONE);
                if (CollectionUtils.isEmpty(mAdminList)) {
                    showPageEmpty();
                } else {
                    showPageContent();
                }
            }
        });
        // 监听搜索动作
        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Keyboard search action runs the same checks as the search button, minus the
                // streamer check, and returns true to consume the event; other actions pass
                // through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Logger.log(TAG, "");
                    beginSearch();
                    return true;
                }
                return false;
            }
        });
    }

}
