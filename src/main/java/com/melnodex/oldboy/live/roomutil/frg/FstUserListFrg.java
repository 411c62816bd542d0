/*
 * Lists the fan-group members of one streamer as a paged, single-column feed. The streamer id
 * arrives in the bundle built by getInstance; requestFeed posts it with the current page, and
 * parseData appends each page to mUserList through the adapter and updates the member-count
 * header. Tapping a member opens UserInfoDialog unless the room is anonymous and the viewer is not
 * its streamer.
 */
package com.melnodex.oldboy.live.roomutil.frg;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.NumberUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.live.dialog.UserInfoDialog;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.AudienceInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.AudienceListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.utils.JsonUtils2;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FstUserListFrg extends BaseFeedFragment implements View.OnClickListener {

  private List<AudienceInfo> mUserList = new ArrayList<>();
  private int mStreamerSuid;

  private TextView mTvFstMemberCnt;

  public static FstUserListFrg getInstance(int suid) {
    FstUserListFrg frg = new FstUserListFrg();
    Bundle bundle = new Bundle();
    bundle.putInt("suid", suid);
    frg.setArguments(bundle);
    return frg;
  }

  @Override
  protected void parseBundleData(Bundle bundle) {
    super.parseBundleData(bundle);
    // Falls back to 0 when the bundle carries no "suid".
    mStreamerSuid = bundle.getInt("suid", 0);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_fst_user_list;
  }

  @Override
  protected void initLoadViewHolder() {
    if (mLoadViewHolder != null) {
      mLoadViewHolder.setGravity(Gravity.CENTER);
    }
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    mTvFstMemberCnt = rootView.findViewById(R.id.tv_tuan_count);
  }

  @Override
  protected void initData() {
    setEmptyText("暂无粉丝团成员");
    super.initData();
  }

  @Override
  protected boolean isEventBus() {
    return false;
  }

  @Override
  protected int getItemColumn() {
    return 1;
  }

  @Override
  protected IAdStyleAdapter getAdStyleAdapter() {
    return null;
  }

  @Override
  protected BaseQuickAdapter getAdapter() {
    if (mAdapter == null) {
      // Created once over mUserList, so rows added through the adapter are the ones item clicks
      // read by position.
      mAdapter = new AudienceListAdapter(mUserList, true);
    }
    return mAdapter;
  }

  @Override
  protected RequestUrl getRequestUrl() {
    return NetworkApi.getFstUserList();
  }

  @Override
  protected int dataSetSize() {
    return mUserList.size();
  }

  @Override
  protected void parseData(JSONObject jo, boolean isRefresh) {
    if (jo != null && !isDestroyView()) {
      // A refresh drops the old rows before appending, so pages never stack onto stale data.
      if (isRefresh) {
        mUserList.clear();
        mAdapter.notifyDataSetChanged();
      }

      // "data" is read as a JSON string and parsed into AudienceInfo objects; a missing field
      // becomes "".
      String mData = JsonUtils.getString(jo, "data", "");
      int hasmore = JsonUtils.getInt(jo, "hasmore", 0);
      int count = JsonUtils.getInt(jo, "member_count", 0);
      // The header shows member_count, 0 when it is missing.
      mTvFstMemberCnt.setText(String.format("团成员（%d人）", count));
      List<AudienceInfo> userFormSvr = JsonUtils2.parseList(mData, AudienceInfo.class);
      if (CollectionUtils.isEmpty(userFormSvr)) {
        // An empty page ends paging; the empty view appears only if nothing was loaded before, so
        // an empty later page keeps the existing rows.
        loadFinished(false);
        if (CollectionUtils.isEmpty(mUserList)) {
          showPageEmpty();
        }
      } else {
        mAdapter.addData(userFormSvr);
        // Further pages are allowed only when hasmore is exactly 1.
        loadFinished(hasmore == 1);
      }
    }

  }

  @Override
  protected void setupRecyclerView() {
    super.setupRecyclerView();
    getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Ignores positions outside the loaded list.
        if (position >= 0 && position <= mUserList.size() - 1) {
          // In an anonymous room only the streamer may open member profiles; everyone else gets a
          // tip instead.
          if (LivebcRoomState.getInstance().isAnonymous() && !LivebcRoomState
              .getInstance().isSelfStreamer()) {
            CustomToast.showTip("因主播设置不支持查看个人信息");
            return;
          }
          AudienceInfo audienceInfo = mUserList.get(position);
          if (audienceInfo != null) {
            UserInfoDialog userInfoDialog = UserInfoDialog
                .newInstance(audienceInfo.suid);
            userInfoDialog.show(getChildFragmentManager(), "UserInfoDialog");
          }
        }
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {

    }
  }

  @Override
  protected void requestFeed(final boolean isRefresh) {
    // The page is reset only when no request is in flight, so a refresh during loading does not
    // change the page of the pending request.
    if (isRefresh && !isLoading) {
      _page = getDefaultPage();
    }
    final RequestUrl url = getRequestUrl();
    // Skips while a request is pending; with no URL the refresh spinner is stopped so it does not
    // keep turning.
    if (isLoading || url == null) {
      if (url == null) {
        setSwipeRefreshing(false);
      }
      return;
    }
    // Cleared again in both the result and error callbacks, which is what lets the next request
    // through.
    isLoading = true;
    JSONObject jo = new JSONObject();
    try {
      // Sends the streamer id formatted by NumberUtils and the current page number as "pg".
      jo.put("tx_id_streamer", NumberUtils.format(mStreamerSuid));
      jo.put("pg", _page);
    } catch (Exception e) {
    }
    DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(url, jo,
        new NetworkListeners.RemoteListener<JSONObject>() {

          @Override
          public void onRemoteStart() {

          }

          @Override
          public void onRemoteResult(JSONObject jsonObject) {
            isLoading = false;
            parseData(jsonObject, isRefresh);
          }
        }, new NetworkListeners.ErrorListener() {
      @Override
      public void onError(HttpError err) {
        isLoading = false;
        // A failed request releases the loading flag and reports the failure to the base feed with
        // no listener.
        loadFailed(null);
      }
    });
  }
}
