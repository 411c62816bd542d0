/*
 * Shows the room's blocked-user list. parseData reads the "blocked" array, skips the signed-in
 * user, appends the rest to the adapter, and chooses between the content page and the empty page.
 * getPostObject builds the JSON body for one user under "targets". The search adapter and page
 * type use 1002, and no limit count is shown.
 */
package com.melnodex.oldboy.live.roomutil.frg;

import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.ui.adapter.UserListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.melnodex.oldboy.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 黑名单
 */
public class RoomBlockedFrg extends BaseRoomManagerFrg {

    public static RoomBlockedFrg getInstance() {
        return new RoomBlockedFrg();
    }

    @Override
    public JSONObject getPostObject(SimpleUserInfo userInfo) {
        JSONObject post = new JSONObject();
        try {
            JSONObject blocked = new JSONObject();
            // suid 7 named Bo gives {"targets":{"7":"Bo"}}; a JSON error is only logged, and the
            // object is still returned.
            blocked.put("" + userInfo.suid, userInfo.name);
            post.put("targets", blocked);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return post;
    }

    @Override
    public BaseQuickAdapter getSearchResultAdapter() {
        return new UserListAdapter(mSearchResultList, false, 1002);
    }

    @Override
    public int getPageType() {
        return 1002;
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        JSONArray blockedData = JsonUtils.optJSONArray(jsonObject, "blocked");
        if (null != blockedData) {
            Type type = new TypeToken<List<SimpleUserInfo>>() {
            }.getType();
            List<SimpleUserInfo> blocked = new Gson().fromJson(blockedData.toString(), type);
            if (!CollectionUtils.isEmpty(blocked)) {
                for (int i = 0; i < blocked.size(); i++) {
                    SimpleUserInfo info = blocked.get(i);
                    // 过滤掉自己
                    if (info.suid != UserManager.getInstance().getSuid()) {
                        mAdapter.addData(info);
                    }
                }
                // The choice rests on the parsed list rather than on what was added, so a list
                // holding only the signed-in user still shows the content page.
                showPageContent();
            } else {
                showPageEmpty();
            }
        } else {
            // Both a missing array and an empty one end on the empty page.
            showPageEmpty();
        }
    }

    @Override
    public boolean isShowLimitCount() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setEmptyText("暂无拉黑用户");
        setEmptyIcon(R.drawable.search_empty);
    }
}
