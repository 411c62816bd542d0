/*
 * Loads a paged list of users from one of three endpoints (followees, followers or admins), chosen
 * from the list id and admin flag given to newInstance, and shows it in a single-column list. Each
 * page response is parsed in parseData and appended to userList, and a refresh clears the list
 * first. FeedRefreshEvents keep the followee list in step with follow and unfollow events. Row
 * buttons open confirm dialogs. One kind unfollows the user. The other posts a role change to the
 * server, which on success updates UserManager, rebinds the row and posts a sticky
 * AdminChangeEvent.
 */
package com.melnodex.oldboy.ui.view.user;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.FollowListBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.AdminChangeEvent;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.FeedRefreshEvent;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.user.UserFansListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.controller.FollowController;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.utils.TextSpanUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Shows the users the current user follows, its fans when listId is 1000, or the admin list when
 * listId is 1000 with the admin flag. userList is the adapter's backing list, so changes to it show
 * up after a notify.
 */
public class UserFollowFrg extends BaseFeedFragment {

    /**
     * Argument keys written by newInstance and read back in parseBundleData, so both must use the
     * same keys.
     */
    private final static String KEY_LIST_ID = "key_list_id";
    private final static String KEY_SET_ADMIN = "key_set_admin";

    private int listId; //1000 是粉丝列表，带管理员标记时是管理员列表
    private List<UserBean> userList;

    /**
     * Together with listId 1000 this selects the admin list, and it is also handed to the adapter
     * as its third argument.
     */
    private boolean setAdmin = false;

    /**
     * Arguments go into the fragment's Bundle rather than fields, so Android restores them when it
     * recreates the fragment.
     */
    public static UserFollowFrg newInstance(int listId, boolean setAdmin) {
        UserFollowFrg fragment = new UserFollowFrg();
        Bundle args = new Bundle();
        args.putInt(KEY_LIST_ID, listId);
        args.putBoolean(KEY_SET_ADMIN, setAdmin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void parseBundleData(Bundle bundle) {
        listId = bundle.getInt(KEY_LIST_ID);
        setAdmin = bundle.getBoolean(KEY_SET_ADMIN);
    }

    /**
     * Opting in to the event bus is what lets onMessageEvent receive FeedRefreshEvents.
     */
    @Override
    protected boolean isEventBus() {
        return true;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_recyclerview;
    }

    @Override
    protected void initLoadViewHolder() {

    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    /**
     * Runs on the main thread because it edits the adapter. Only the followee list reacts: the
     * admin and fans lists are skipped. Calls after the view is gone are skipped too, since
     * userList is null then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent publishEvent) {
        if (publishEvent instanceof FeedRefreshEvent) {
            FeedRefreshEvent event = (FeedRefreshEvent) publishEvent;
            UserBean user = event.getUser();
            if (!isDestroyView() && user != null && !isAdminList() && listId != UserFollowActivity.LIST_FANS_ID) {
                // Finds the event's user by suid, and a negative index means not listed. E.g.
                // following=true for suid 42 with no row 42 appends the user; following=false with
                // suid 42 at position 3 removes position 3.
                int position = CollectionUtils.findIndex(userList, new com.melnodex.common.util.ItemMatcher<UserBean>() {
                    @Override
                    public boolean matches(UserBean userBean) {
                        return userBean.getSuid() == user.getSuid();
                    }
                });
                // A follow adds the user only when not listed yet; an unfollow removes only a
                // listed user. Other events are ignored.
                boolean following = event.isFollowing();
                if (following != (position >= 0)) {
                    if (following) {
                        getAdapter().addData(user);
                    } else {
                        getAdapter().remove(position);
                    }
                    // Switches between the empty page and the list after the edit, e.g. removing
                    // the last followee shows the empty page.
                    if (CollectionUtils.isEmpty(userList)) {
                        showPageEmpty();
                    } else {
                        showPageContent();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh list is made for each view, before the base class builds the view.
        userList = new ArrayList<>();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // userList is nulled after teardown, which is why parseData and onMessageEvent check
        // isDestroyView() before using it.
        if (userList != null) {
            userList.clear();
            userList = null;
        }
    }

    @Override
    protected int dataSetSize() {
        return userList.size();
    }

    @Override
    protected void parseData(JSONObject response, boolean isRefresh) {
        // A response that arrives after the view is destroyed is dropped, because userList is null
        // by then.
        if (isDestroyView()) {
            return;
        }
        FollowListBean bean = null;
        // A parse failure only shows a toast and leaves bean null. The method then carries on with
        // nothing to append.
        try {
            bean = JSON.parseObject(response.toString(), FollowListBean.class);
        } catch (Exception e) {
            CustomToast.show("数据解析错误");
        }
        // On refresh the old rows are cleared even when parsing failed, so a bad refresh response
        // leaves an empty list.
        if (isRefresh) {
            userList.clear();
        }
        if (bean != null) {
            List<UserBean> list = bean.getUser();
            if (!CollectionUtils.isEmpty(list)) {
                userList.addAll(list);
            }
        }
        // A full notify is used because rows may have been both cleared and appended.
        getAdapter().notifyDataSetChanged();
        // A failed parse passes false as the has-more flag.
        loadFinished(bean != null ? bean.isHas_more() : false);
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        // Child clicks branch on the view id. The unfollow button opens the unfollow dialog, and
        // any other child builds a SimpleUserInfo for the admin dialogs.
        getAdapter().setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.btn_cancel_follow) {
                    showCancelFollowDialog(position);
                } else {
                    UserBean userInfo = (UserBean) getAdapter().getItem(position);
                    String icon;
                    // Falls back to picurl when icon is empty, so the dialog and the
                    // AdminChangeEvent get whichever avatar is set.
                    if (StringUtils.isEmpty(userInfo.getIcon())) {
                        icon = userInfo.getPicurl();
                    } else {
                        icon = userInfo.getIcon();
                    }

                    SimpleUserInfo user = new SimpleUserInfo(userInfo.getName(), userInfo.getSuid(), icon);
                    if (view.getId() == R.id.btn_set) {
                        // Adding an admin is allowed only while UserManager's admin count is below
                        // 5. At 5 or more, only the toast appears.
                        int num = UserManager.getInstance().getAdminCount();
                        if (num < 5) {
                            showAdminConfirmDialog(position, user, false);
                        } else {
                            CustomToast.show("最多只能设置4个管理员");
                        }
                    } else if (view.getId() == R.id.btn_cancel_admin) {
                        // Removing an admin is not limited by the count.
                        showAdminConfirmDialog(position, user, true);
                    }
                }
            }
        });

        getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap on a row opens that user's detail page.
                UserBean userBean = (UserBean) adapter.getItem(position);
                UserDetailActivity.start(getAct(), userBean);
            }
        });
    }

    /**
     * 1000 with the admin flag marks the admin list (1000 alone is the fans list). The same value is
     * sent as the role id in postAdminState().
     */
    private boolean isAdminList() {
        return listId == 1000 && setAdmin;
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created once on first use and then reused. It wraps userList itself, so the list must
        // exist before the first call. The second argument is false only for the admin list.
        if (mAdapter == null) {
            mAdapter = new UserFansListAdapter(userList, !isAdminList(), setAdmin);
        }
        return mAdapter;
    }

    /**
     * Unfollows with no callback and leaves userList as it is, because rows leave the list only
     * through onMessageEvent or a refresh. The dialog is dismissed even when the row is null.
     */
    private void cancelFollow(int position, CommonDialog dialog) {
        UserBean bean = (UserBean) getAdapter().getItem(position);
        if (bean != null) {
            FollowController.unfollow(bean, null);
        }
        dialog.dismiss();
    }

    private void showCancelFollowDialog(int position) {
        // A negative position opens no dialog.
        if (getAdapter() == null || position < 0) return;

        // The left button confirms, and the right one only closes the dialog.
        new CommonDialog.Builder(getAct())
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setMessage("您确定要取消关注吗？")
                .setLeftButton("确定", (dialog) -> {
                    cancelFollow(position, dialog);
                })
                .setRightButton("取消", null)
                .show();
    }

    /**
     * 设置/取消管理员
     */
    public void showAdminConfirmDialog(int position, SimpleUserInfo user, boolean isAdmin) {
        // isAdmin true means the user is already an admin and is being removed; false means the
        // user is being added. Either message highlights the user's name in the theme color.
        String message = String.format("确定设置%s为管理员", user.name);
        Spannable text = TextSpanUtils.createHighlightSpannable(isAdmin ? String.format("确定将%s移出管理员", user.name) : message, user.name, ContextCompat.getColor(getActivity(), R.color.theme_color), 0, false);
        new CommonDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage(text)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setRightButtonColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
                .setLeftButton("取消", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setRightButton("确定", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        // The dialog closes before the request starts, and the change is applied
                        // only when the server answers.
                        dialog.dismiss();
                        postAdminState(position, user, isAdmin);
                    }
                })
                .show();
    }

    private void postAdminState(int position, SimpleUserInfo user, boolean isAdmin) {
        // Role id 1000 is the same value isAdminList() tests, and isAdmin is passed on unchanged.
        RequestUrl request = NetworkApi.updateLivebcRole(1000, isAdmin);
        JSONObject post = getPostObject(user);
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(request, post, new NetworkListeners.RemoteListener() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(Object response) {
                // Local state changes only on success. The UserManager admin list is updated, only
                // the clicked row is rebound through a payload, and a sticky AdminChangeEvent
                // carries the user's suid, name and avatar to listeners.
                UserManager.getInstance().updateAdminList(isAdmin, user.suid, 1000);
                mAdapter.notifyDataItemChange(position, "payloads_admin_state");
                EventBus.postSticky(new AdminChangeEvent(isAdmin, user.suid, user.name, user.upic));
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError httpError) {

            }
        });
    }

    public JSONObject getPostObject(SimpleUserInfo user) {
        // Builds {"admin": {suid: name}} with the suid as text, e.g. suid 42 and name Tom give
        // {"admin":{"42":"Tom"}}.
        JSONObject admin = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(user.suid + "", user.name);
            admin.put("admin", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return admin;
    }


    @Override
    protected RequestUrl getRequestUrl() {
        // _page and _pageSize come from the base feed fragment. All list types page the same way.
        if (isAdminList()) {
            return NetworkApi.getAdminList(_page, _pageSize);
        } else if (listId == UserFollowActivity.LIST_FANS_ID) {
            return NetworkApi.getFollowerList(_page, _pageSize);
        } else {
            return NetworkApi.getFolloweeList(_page, _pageSize);
        }
    }


}
