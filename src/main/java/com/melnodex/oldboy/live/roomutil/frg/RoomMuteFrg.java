/*
 * Shows the room's muted-user list. getAdapter lazily builds a MuteUserAdapter over mAdminList,
 * while search results get a separate MuteUserAdapter over mSearchResultList. parseData reads the
 * "mute" array, skips the signed-in user and appends the rest. getPostObject builds the body that
 * mutes one user, tagged with AppState.enterStreamerSuid. The page type is 1001 and no limit count
 * is shown.
 */
package com.melnodex.oldboy.live.roomutil.frg;

import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.ui.adapter.MuteUserAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.melnodex.oldboy.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 禁言
 */
public class RoomMuteFrg extends BaseRoomManagerFrg {

    public static RoomMuteFrg getInstance() {
        return new RoomMuteFrg();
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created only on the first call and reused afterwards, so every caller shares one adapter
        // backed by mAdminList; it passes true where the search adapter passes false.
        if (null == mAdapter) {
            mAdapter = new MuteUserAdapter(mAdminList, true);
        }
        return mAdapter;
    }

    @Override
    public JSONObject getPostObject(SimpleUserInfo userInfo) {
        JSONObject post = new JSONObject();
        try {
            JSONObject targets = new JSONObject();
            // suid 9 named Cy gives {"targets":{"9":"Cy"},"mute_time":1800,"streamer_suid":…},
            // with the streamer value read from AppState at call time.
            targets.put("" + userInfo.suid, userInfo.name);
            post.put("targets", targets);
            post.put("mute_time", 1800);
            post.put("streamer_suid", AppState.enterStreamerSuid);
        } catch (Exception e) {
            // A failed put is only logged, so later fields may be missing from the returned
            // object.
            e.printStackTrace();
        }
        return post;
    }

    @Override
    public BaseQuickAdapter getSearchResultAdapter() {
        return new MuteUserAdapter(mSearchResultList, false);
    }

    @Override
    public int getPageType() {
        return 1001;
    }

    @Override
    public boolean isShowLimitCount() {
        return false;
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        JSONArray jsonArray = JsonUtils.optJSONArray(jsonObject, "mute");
        if (null != jsonArray) {
            Type listType = new TypeToken<List<SimpleUserInfo>>() {
            }.getType();
            List<SimpleUserInfo> mutes = new Gson().fromJson(jsonArray.toString(), listType);
            if (!CollectionUtils.isEmpty(mutes)) {
                for (int i = 0; i < mutes.size(); i++) {
                    SimpleUserInfo info = mutes.get(i);
                    // 过滤掉自己
                    if (info.suid != UserManager.getInstance().getSuid()) {
                        mAdapter.addData(info);
                    }
                }
                // Chosen from the parsed list, so a list holding only the signed-in user still
                // shows content rather than the empty page.
                showPageContent();
            } else {
                showPageEmpty();
            }
        } else {
            showPageEmpty();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setEmptyText("暂无禁言用户");
        setEmptyIcon(R.drawable.search_empty);
    }
}
