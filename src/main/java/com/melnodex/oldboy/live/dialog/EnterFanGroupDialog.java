/*
 * Invites the viewer to join a streamer's fan group by buying a fixed gift for them. The dialog
 * shows the streamer's avatar from the Parcelable argument. Its join button checks the balance and
 * then calls the static sendFanGroupGift, which posts the purchase. On a reply it updates the
 * balance, logs an analytics event, posts IndexEvent, adds the streamer to the followee list,
 * raises the grade if needed and replaces the room's intimacy record.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BalanceChangeEvent;
import com.melnodex.oldboy.event.model.GradeUpEvent;
import com.melnodex.oldboy.event.model.IndexEvent;
import com.melnodex.oldboy.event.model.IntimateChangeEvent;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.EnterRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.IntimateInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.utils.JsonUtils2;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import org.json.JSONObject;

public class EnterFanGroupDialog extends BaseFragmentDialog implements View.OnClickListener {

    private SimpleUserInfo streamerInfo;

    /**
     * Always buys one unit of giftId for streamerSuid through the same endpoint as the default
     * gift, and unlike that path it has no null check because the id is a primitive.
     */
    public static void sendFanGroupGift(int giftId, final int streamerSuid) {

        // 送礼物
        RequestUrl ru = NetworkApi.livebcBuyGift();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("giftid", giftId);
            jsonObject.put("ammount", 1);
            jsonObject.put("streamer_suid", streamerSuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(ru, jsonObject, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject result) {
                if (result == null) {
                    return;
                }
                // A missing balance reads as 0 and is still stored and broadcast.
                int balance = JsonUtils.getInt(result, "balance", 0);
                UserManager userManager = UserManager.getInstance();

                userManager.getUserData().setXcoin(balance);

                EventBus.postSticky(new BalanceChangeEvent(balance));
                AnalyticsManager.Ins_Analytics.sendEvent("event_enter_fst");
                // IndexEvent carries the streamerSuid parameter, while the followee list gets
                // AppState.enterStreamerSuid; from onClick both are the same value.
                EventBus.postSticky(new IndexEvent(streamerSuid));
                // The static USER_DATA may be null, and in that case the followee list is skipped
                // but the grade and intimacy updates still run.
                if (UserManager.USER_DATA != null) {
                    UserManager.USER_DATA.getAll_followees().add(AppState.enterStreamerSuid);
                }
                // 等级
                int userGrade = JsonUtils.getInt(result, "user_grade", 0);

                // Grade only rises, e.g. stored 4 with reply 5 posts GradeUpEvent, while a missing
                // field (0) does nothing.
                if (userGrade > UserManager.getInstance().getGrade()) {
                    UserManager.getInstance().setGrade(userGrade);
                    EventBus.postSticky(new GradeUpEvent());
                }

                // 亲密度

                String STR_intimate = JsonUtils.getString(result, "intimate", "");
                if (StringUtils.isEmpty(STR_intimate)) {
                    return;
                }
                IntimateInfo intimate = JsonUtils2.fromJson(STR_intimate, IntimateInfo.class);
                if (intimate != null) {
                    EnterRoomInfo enterRoomInfo = LivebcRoomState.getInstance().getEnterRoomInfo();
                    if (enterRoomInfo != null) {
                        // Here the intimacy record is replaced outright and the change event
                        // always reports no level-up; no increase is computed and no
                        // IntimateIncreaseEvent is posted.
                        enterRoomInfo.intimate = intimate;
                        EventBus.postSticky(new IntimateChangeEvent(false));

                    }
                }
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                CustomToast.show(error.message);
            }
        });
    }

    public static EnterFanGroupDialog newInstance(SimpleUserInfo streamer) {
        EnterFanGroupDialog f = new EnterFanGroupDialog();
        Bundle b = new Bundle();
        b.putParcelable("streamer_info", streamer);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // streamerInfo stays null without the argument, but loadCircle below reads its upic, so
        // newInstance must receive a non-null streamer.
        Parcelable parcelable = getArguments().getParcelable("streamer_info");
        if (parcelable != null) {
            streamerInfo = (SimpleUserInfo) parcelable;
        }
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.btn_add_fun).setOnClickListener(this);
        rootView.findViewById(R.id.tv_fst_rule).setOnClickListener(this);
        ImageView imageView = rootView.findViewById(R.id.iv_streamer_head);
        ImageLoader2.loadCircle(getActivity(), streamerInfo.upic, imageView, R.drawable.icon_author);
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog first, so iv_close needs no case and the rule and charge
        // dialogs open after it.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_add_fun:
                // A balance below 1 shows a toast and opens ChargeDialog instead of attempting the
                // purchase.
                if (UserManager.getInstance().getUserData().getXcoin() < 1) {
                    CustomToast.show("戏币不足，请先充值");
                    new ChargeDialog().show(getFragmentManager(), "ChargeDialog");
                } else {
                    // The target comes from AppState.enterStreamerSuid, not from streamerInfo.
                    sendFanGroupGift(10020, AppState.enterStreamerSuid);
                }
                break;
            case R.id.tv_fst_rule:
                new FstRuleDialog().show(getFragmentManager(), "FstRuleDialog");
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_enter_fan_group;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected RequestUrl getRequestUrl() {
        return null;
    }
}
