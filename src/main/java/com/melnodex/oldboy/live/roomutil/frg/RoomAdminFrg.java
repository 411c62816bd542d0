/*
 * Shows the room's administrator list. parseData reads the "admin" array into SimpleUserInfo
 * items, skips the signed-in user, appends the rest to the adapter, and then sets the count label
 * and page state. getPostObject builds the JSON body for one chosen user, and both the search
 * adapter and the page type use 1000. onMessageEvent is a main-thread EventBus subscriber that
 * keeps the list in step with admin changes, removing or appending one user and then rechecking
 * whether the page is empty.
 */
package com.melnodex.oldboy.live.roomutil.frg;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.model.AdminChangeEvent;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.ui.adapter.UserListAdapter;
import com.melnodex.oldboy.ui.view.user.UserFollowActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.melnodex.oldboy.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理员
 */
public class RoomAdminFrg extends BaseRoomManagerFrg implements View.OnClickListener {

    /**
     * Attaches an empty Bundle so that reading the arguments later returns a Bundle rather than
     * null.
     */
    public static RoomAdminFrg getInstance() {
        RoomAdminFrg frg = new RoomAdminFrg();
        frg.setArguments(new Bundle());
        return frg;
    }

    @Override
    public JSONObject getPostObject(SimpleUserInfo userInfo) {
        JSONObject post = new JSONObject();
        try {
            JSONObject admin = new JSONObject();
            // The body holds one entry keyed by the suid as text, so suid 42 named Ann gives
            // {"admin":{"42":"Ann"}}.
            admin.put("" + userInfo.suid, userInfo.name);
            post.put("admin", admin);
        } catch (Exception e) {
            // A JSON error is only logged, and the object is still returned, possibly empty.
            e.printStackTrace();
        }
        return post;
    }

    @Override
    public BaseQuickAdapter getSearchResultAdapter() {
        return new UserListAdapter(mSearchResultList, false, 1000);
    }

    @Override
    public int getPageType() {
        return 1000;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Acts only on AdminChangeEvent, and only once both the list and the adapter exist; other
        // events are ignored.
        if (event instanceof AdminChangeEvent && null != mAdminList && null != mAdapter) {
            AdminChangeEvent changeEvent = (AdminChangeEvent) event;
            if (changeEvent.enabled) {//取消管理员
                // The index found in mAdminList is removed from mAdapter, so both must hold the
                // same items in the same order; only the first matching suid is removed, and
                // nothing is removed if none matches.
                for (int i = 0; i < mAdminList.size(); i++) {
                    if (mAdminList.get(i).suid == changeEvent.code) {
                        mAdapter.remove(i);
                        break;
                    }
                }
            } else {//增加管理员
                // The event's title, code and message fill the constructor in that order, with
                // code serving as the suid just as in the removal branch.
                SimpleUserInfo userInfo = new SimpleUserInfo(changeEvent.title, changeEvent.code, changeEvent.message);
                mAdapter.addData(userInfo);
            }
            // Checked after every change, so removing the last admin switches to the empty page.
            if (CollectionUtils.isEmpty(mAdminList)) {
                showPageEmpty();
            } else {
                showPageContent();
            }
        }
    }

    @Override
    protected boolean isEventBus() {
        return true;
    }

    @Override
    public boolean isShowLimitCount() {
        return true;
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        JSONArray jsonArray = JsonUtils.optJSONArray(jsonObject, "admin");

        if (null != jsonArray) {
            Type listType = new TypeToken<List<SimpleUserInfo>>() {
            }.getType();
            List<SimpleUserInfo> admins = new Gson().fromJson(jsonArray.toString(), listType);
            if (!CollectionUtils.isEmpty(admins)) {
                for (int i = 0; i < admins.size(); i++) {
                    SimpleUserInfo info = admins.get(i);
                    // 过滤掉自己
                    if (info.suid != UserManager.getInstance().getSuid()) {
                        mAdapter.addData(info);
                    }
                }
                // Counts what mAdminList holds after adding, so three admins with a limit of 5
                // read "(3/5)"; the label is set only when the parsed array is non-empty.
                mTvAdminCount.setText("已设置管理员（" + mAdminList.size() + "/" + mMaxAdminCount + ")");
                if (!CollectionUtils.isEmpty(mAdminList)) {
                    showPageContent();
                    return;
                }
            }
        }
        // Reached when no array is returned, when it is empty, or when every entry was the
        // signed-in user.
        showPageEmpty();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setEmptyBtnText("去粉丝列表设置");
        setEmptyText("暂无管理员");
        setEmptyIcon(R.drawable.search_empty);
        setEmptyBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty page's button opens the follower list through startWithAdminFlag with
                // 1000 and true.
                UserFollowActivity.startWithAdminFlag(getAct(), 1000, true);
            }
        });
    }

    @Override
    protected void initLoadViewHolder() {
        if (null != mLoadViewHolder) {
            mLoadViewHolder.setGravity(49);
        }
    }
}
