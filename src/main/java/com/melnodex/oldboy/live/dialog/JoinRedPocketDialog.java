/*
 * Lets a viewer try to grab a live-room red pocket picked by position from the room state. Data
 * setup sorts the pocket into one of four kinds from its password and participant code, shows only
 * the conditions that kind needs (following the streamer, sending the password, being a fan group
 * member), and starts a countdown that greys out the grab button when time is up. The grab button
 * checks the condition for the kind, then either asks the user to meet it, posts a
 * SendKoulingEvent with the password, or calls the join endpoint. Follow and fan group results
 * come back over the event bus and can trigger the join by themselves. initData uses the views
 * found in initView, so initView must run first.
 */
package com.melnodex.oldboy.live.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.IndexEvent;
import com.melnodex.oldboy.event.model.FeedRefreshEvent;
import com.melnodex.oldboy.event.model.SendKoulingEvent;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.manager.RoomConfigManager;
import com.melnodex.oldboy.live.roomutil.commondef.IntimateInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RedPocketInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.controller.FollowController;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.utils.TextSpanUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class JoinRedPocketDialog extends BaseFragmentDialog
        implements View.OnClickListener {
    public final static String TAG = "JoinRedPocketDialog";

    /**
     * The four kind codes are only compared with each other inside this class; the kind decides
     * which conditions show and what the grab button does.
     */
    public static int FANS_RED_POCKET = 100001;//粉丝可以拿
    public static int FST_RED_POCKET = 100002;//亲密团成员可以拿
    public static int ALL_USER_KOULING_RED_POCKET = 100003;//所有观众都可以输入口令拿
    public static int FST_KOULING_RED_POCKET = 100004;//亲密团成员可以输入口令拿

    private TextView tvCountDown;
    private TextView tvTotalXcoin;
    private TextView tvJoinInfo;

    private View llAttentionStreamer;
    private View llSendKouling;
    private View llFstUser;
    private TextView tvAttention;
    private TextView tvKouling;
    private TextView tvEnterFst;
    private TextView tvGetRedpocket;
    private View ivAttentionCheck;
    private View ivKoulingCheck;
    private View ivFstCheck;
    private int streamerSuid;
    private boolean isOngoing;
    private CountDownTimer countDownTimer;
    private View ivExpand;
    private View ivExpand2;
    private View rlJoinCondition;
    private View rlJoinUser;
    private TextView tvTitle;
    private RedPocketInfo redPocketInfo;
    /**
     * Stays FST_RED_POCKET when the participant code matches none of the cases in data setup, for
     * example a pocket with no password and participant 1.
     */
    private int redPocketType = FST_RED_POCKET;//默认是亲密团成员可以拿红包
    /**
     * Read once from the room's intimate info in data setup, where a level above zero counts as
     * membership; the grab button reads the level again instead of relying on this flag.
     */
    private boolean isFstMember = false;//是否亲密团成员

    /**
     * Joining needs at least one coin in the user's balance; with less, the user is warned and the
     * charge dialog opens instead. onMessageEvent treats an IndexEvent whose index equals the
     * streamer id as the join having happened.
     */
    private void onEnterFstClick() {
        if (UserManager.getInstance().getUserData().getXcoin() >= 1) {
            EnterFanGroupDialog.sendFanGroupGift(10020, streamerSuid);
        } else {
            CustomToast.showWarning("戏币不足，请充值");
            new ChargeDialog().show(getChildFragmentManager(), "ChargeDialog");
        }
    }

    /**
     * The position indexes into the pocket list kept by LivebcRoomState; a position that yields no
     * pocket makes data setup dismiss the dialog.
     */
    public static JoinRedPocketDialog newInstance(int position) {
        JoinRedPocketDialog joinRedPocketDialog = new JoinRedPocketDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("join_pos", position);
        joinRedPocketDialog.setArguments(bundle);
        return joinRedPocketDialog;
    }

    /**
     * Posts the streamer id and pocket id as an encrypted JSON request. On success the pocket is
     * marked joined, its id is handed to RoomConfigManager, and the dialog closes. On failure a
     * retry message shows and the dialog stays open, with the server message sent to analytics
     * when it is present.
     */
    private void joinRedPocket() {
        RequestUrl joinRed = NetworkApi.livebcJoinRedevlp();
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("streamer_suid", streamerSuid);
            jSONObject.put("id_redevlp", redPocketInfo.id);
        } catch (Exception e) {
        }

        DuoHttpRequestFactory.newJsonRequest()
                .asyncJsonPostEncrypt(joinRed, jSONObject, new NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteResult(JSONObject jSONObject) {
                        Logger.d(TAG, jSONObject.toString());
                        redPocketInfo.isJoined = true;
                        RoomConfigManager.getInstance().addId(redPocketInfo.id);
                        CustomToast.showMessage("参与成功，等待开奖");
                        AnalyticsManager.Ins_Analytics.sendEvent("event_join_redpocket", "success");
                        dismiss();
                    }

                    @Override
                    public void onRemoteStart() {

                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError httpError) {
                        CustomToast.showMessage("参与失败，请重试");
                        com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager.Ins_Analytics.sendEvent("event_join_redpocket", "fail");
                        if (!StringUtils.isEmpty(httpError.message)) {
                            AnalyticsManager.Ins_Analytics.sendEvent("event_join_redpocket_fail", httpError.message);
                        }
                    }
                });

    }

    @Override
    protected void initData() {
        EventBusHelper.register(this);
        // Defaults to position 0 when no position was given.
        int i = getArguments().getInt("join_pos", 0);
        redPocketInfo = LivebcRoomState.getInstance().getRedPocket(i);
        if (redPocketInfo == null) {
            dismiss();
            return;
        }
        AnalyticsManager.Ins_Analytics.sendEvent("join_redpocket_page_show");
        int all_xcoin = redPocketInfo.amt_each * redPocketInfo.shares;
        tvTotalXcoin.setText(String.format("共%d戏币", all_xcoin));
        if (!StringUtils.isEmpty(redPocketInfo.password)) {
            tvKouling.setText(redPocketInfo.password);
        }
        tvJoinInfo.setText(String.format("%d个红包  |  %d人已参与", redPocketInfo.shares, redPocketInfo.join_count));
        // The streamer id comes from the room currently entered, not from the pocket, and it
        // drives the follow checks, the join request and the event matching.
        streamerSuid = AppState.enterStreamerSuid;
        viewHelper.hide();
        tvEnterFst.setOnClickListener(this);
        tvAttention.setOnClickListener(this);
        tvGetRedpocket.setOnClickListener(this);

        // Re-colours the "|" separators of the text just set, so the join info must be set before
        // this step.
        Spannable spanString = TextSpanUtils.createHighlightSpannable(tvJoinInfo.getText().toString(),
                "\\|", getResources().getColor(R.color.divider_color_gray), 16, false);
        tvJoinInfo.setText(spanString);
        IntimateInfo intimateInfo = LivebcRoomState.getInstance().getEnterRoomInfo().intimate;
        if (intimateInfo != null && intimateInfo.level > 0) {
            isFstMember = true;
        }

        // A follow that already exists is shown as a met condition, the same way the follow event
        // handler shows it.
        if (UserManager.getInstance().isFollowing(streamerSuid)) {
            ivExpand.setVisibility(View.GONE);
            tvAttention.setVisibility(View.GONE);
            ivAttentionCheck.setVisibility(View.VISIBLE);
            tvGetRedpocket.setText("抢红包");
        }

        tvCountDown.getPaint().setFakeBoldText(true);
        tvTitle.getPaint().setFakeBoldText(true);

        //红包分为4种
        if (StringUtils.isEmpty(redPocketInfo.password)) {
            // Without a password, participant 3 means fan group members and 2 means followers;
            // with a password, 3 means members who send it and 1 means everyone who sends it.
            if (redPocketInfo.participant == 3) {
                redPocketType = FST_RED_POCKET;
            } else if (redPocketInfo.participant == 2) {
                redPocketType = FANS_RED_POCKET;
            }
        } else {
            //口令红包
            if (redPocketInfo.participant == 3) {
                //亲密团成员可以拿
                redPocketType = FST_KOULING_RED_POCKET;
            } else if (redPocketInfo.participant == 1) {
                //所有人都可以拿
                redPocketType = ALL_USER_KOULING_RED_POCKET;
            }
        }

        // 分4种红包，显示不同的样子
        if (redPocketType == FST_RED_POCKET) {
            // 1.亲密团领取
            rlJoinCondition.setVisibility(View.GONE);
            rlJoinUser.setVisibility(View.VISIBLE);
            if (isFstMember) {
                // 1.1 是亲密团成员，点击参与
                ivExpand2.setVisibility(View.GONE);
                tvEnterFst.setVisibility(View.GONE);
                ivFstCheck.setVisibility(View.VISIBLE);
                tvGetRedpocket.setText("点击抢红包");
            } else {
                // 1.2 不是亲密团成员，点击加入亲密团
                tvGetRedpocket.setText("加入粉丝团 抢红包");
            }
        } else if (redPocketType == ALL_USER_KOULING_RED_POCKET) {
            // 2. 所有人领取
            // 2.1 输入口令领取
            rlJoinCondition.setVisibility(View.VISIBLE);
            llAttentionStreamer.setVisibility(View.GONE);
            llSendKouling.setVisibility(View.VISIBLE);
            rlJoinUser.setVisibility(View.GONE);
            tvGetRedpocket.setText("发口令 抢红包");
        } else if (redPocketType == FST_KOULING_RED_POCKET) {
            // Both the password row and the fan group row show here, since members must also send
            // the password; for an existing member the tick replaces the join button.
            rlJoinCondition.setVisibility(View.VISIBLE);
            llAttentionStreamer.setVisibility(View.GONE);
            llSendKouling.setVisibility(View.VISIBLE);
            rlJoinUser.setVisibility(View.VISIBLE);
            tvGetRedpocket.setText("发口令 抢红包");
            if (isFstMember) {
                // 1.1 是亲密团成员，点击参与
                ivExpand2.setVisibility(View.GONE);
                tvEnterFst.setVisibility(View.GONE);
                ivFstCheck.setVisibility(View.VISIBLE);
            }
        }

        // Left time is in seconds; for example, 30 seconds left starts a 30000 ms timer ticking
        // once per second.
        startCountDown(redPocketInfo.getLeftTime() * 1000L);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvCountDown = rootView.findViewById(R.id.tv_count_down);
        tvTotalXcoin = rootView.findViewById(R.id.tv_total_xcoin);
        tvJoinInfo = rootView.findViewById(R.id.tv_join_info);
        // 关注主播
        llAttentionStreamer = rootView.findViewById(R.id.ll_attention_streamer);
        // 发送口令
        llSendKouling = rootView.findViewById(R.id.ll_send_kouling);
        // 成为粉丝团成员
        llFstUser = rootView.findViewById(R.id.ll_fst_user);
        // 参与剩余条件
        rlJoinCondition = rootView.findViewById(R.id.rl_join_condition);
        // 关注主播
        tvAttention = rootView.findViewById(R.id.tv_attention);
        // 口令
        tvKouling = rootView.findViewById(R.id.tv_kouling);
        // 加入粉丝团
        tvEnterFst = rootView.findViewById(R.id.tv_enter_fst);
        // 抢红包按钮
        tvGetRedpocket = rootView.findViewById(R.id.tv_get_redpocket);

        // 已关注主播标志
        ivAttentionCheck = rootView.findViewById(R.id.iv_attention_check);
        // 已输入口令标志
        ivKoulingCheck = rootView.findViewById(R.id.iv_kouling_check);
        // 进入粉丝团标志
        ivFstCheck = rootView.findViewById(R.id.iv_fst_check);

        ivExpand = rootView.findViewById(R.id.iv_expand);
        ivExpand2 = rootView.findViewById(R.id.iv_expand2);
        ivFstCheck = rootView.findViewById(R.id.iv_fst_check);
        rlJoinUser = rootView.findViewById(R.id.rl_join_user);
        // The remaining buttons get their listeners in data setup.
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    protected RequestUrl getRequestUrl(){
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // This case has no break, so it falls through into the follow case and joining the fan
            // group also follows the streamer.
            case R.id.tv_enter_fst:
                // 加入粉丝团，随后同样关注主播
                onEnterFstClick();
            case R.id.tv_attention:
                // 关注主播
                FollowController.follow(new UserBean(streamerSuid), true);
                break;
            case R.id.tv_get_redpocket:
                // 抢红包
                if (!isOngoing) {
                    // Once the countdown has ended, every kind is refused here.
                    CustomToast.showWarning("红包已结束，下次早点来喔～");
                    return;
                }

                // 粉丝可以抢
                if (redPocketType == FANS_RED_POCKET) {
                    // Followers kind: a user who does not follow yet is made to follow first, and
                    // the join then fires from the follow event handler instead of here; a user
                    // who already follows falls through to the join call below.
                    if (!UserManager.getInstance().isFollowing(streamerSuid)) {
                        FollowController.follow(new UserBean(streamerSuid), true);
                        return;
                    }
                    // 亲密团成员可以抢
                } else if (redPocketType == FST_RED_POCKET) {
                    IntimateInfo intimateInfo = LivebcRoomState.getInstance().getEnterRoomInfo().intimate;
                    // The level is read again at tap time, so a membership gained since the dialog
                    // opened counts; members fall through to the join call, and non-members are
                    // warned.
                    if (intimateInfo == null || intimateInfo.level <= 0) {
                        CustomToast.showWarning("您还不是粉丝团成员，请先加入粉丝团");
                        return;
                    }
                } else if (redPocketType == ALL_USER_KOULING_RED_POCKET) {
                    // 所有人输入口令可以抢
                    dismiss();
                    // 关闭页面，发送口令
                    EventBusHelper.post(new SendKoulingEvent(tvKouling.getText().toString()));
                    return;
                } else if (redPocketType == FST_KOULING_RED_POCKET) {
                    // 亲密团成员输入口令可以抢
                    IntimateInfo intimateInfo = LivebcRoomState.getInstance().getEnterRoomInfo().intimate;
                    // Like the everyone-with-password kind above, members close the dialog and
                    // send the password as a SendKoulingEvent instead of calling the join
                    // endpoint; non-members are warned.
                    if (intimateInfo != null && intimateInfo.level > 0) {
                        dismiss();
                        // 关闭页面，发送口令
                        EventBusHelper.post(new SendKoulingEvent(tvKouling.getText().toString()));
                        return;
                    } else {
                        CustomToast.showWarning("您还不是粉丝团成员，请先加入粉丝团");
                        return;
                    }
                }

                // 抢红包接口
                joinRedPocket();
                break;
            case R.id.iv_close:
                // 关闭页面
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters and stops the timer, so no late follow or fan group event can trigger a join,
     * and no timer callback touches views, after the dialog closes.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        EventBusHelper.unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent baseEvent) {
        if (baseEvent instanceof FeedRefreshEvent) {
            FeedRefreshEvent feedRefreshEvent = (FeedRefreshEvent) baseEvent;
            // For a finished follow or cancel event about the streamer, the follow row is shown as
            // met, and the followers kind joins at once; the loading spinner clears for any
            // finished event.
            if (feedRefreshEvent.isFollowing() || feedRefreshEvent.getState() == FeedRefreshEvent.CANCEL_FOLLOW) {
                if (feedRefreshEvent.getUser() != null && feedRefreshEvent.getUser().getSuid() == streamerSuid) {
                    ivExpand.setVisibility(View.GONE);
                    tvAttention.setVisibility(View.GONE);
                    ivAttentionCheck.setVisibility(View.VISIBLE);
                    tvGetRedpocket.setText("抢红包");
                    AnalyticsManager.Ins_Analytics.sendEvent("event_attention_redpocket");

                    if (redPocketType == FANS_RED_POCKET) {
                        joinRedPocket();
                    }
                }
                LoadingDialog.dismissLoading();
            } else if (feedRefreshEvent.getState() == FeedRefreshEvent.BEGIN_FOLLOW) {
                LoadingDialog.showLoading(getActivity());
            }
        }

        if (baseEvent instanceof IndexEvent) {
            IndexEvent enterFstEvent = (IndexEvent) baseEvent;
            // An IndexEvent whose index equals the streamer id is taken as the user having joined
            // that streamer's fan group, and the fan group kind then joins automatically.
            if (enterFstEvent.index == streamerSuid) {
                ivExpand2.setVisibility(View.GONE);
                tvEnterFst.setVisibility(View.GONE);
                ivFstCheck.setVisibility(View.VISIBLE);
                // 加入粉丝团，自动抢红包
                AnalyticsManager.Ins_Analytics.sendEvent("event_enter_fst_redpocket");

                if (redPocketType == FST_RED_POCKET) {
                    joinRedPocket();
                }
            }
        }
    }

    /**
     * Cancels the previous timer first, so only one timer drives the label and the isOngoing flag.
     */
    public void startCountDown(long millis) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onFinish() {
                isOngoing = false;
                tvGetRedpocket.setBackgroundResource(R.drawable.btn_verify_bg_gray);
                tvGetRedpocket.setText("已结束");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                tvCountDown.setText(DurationFormatter.format(millisUntilFinished));
            }
        };
        // Set before starting so the grab button accepts taps during the countdown; onFinish
        // clears it and greys out the button.
        isOngoing = true;
        countDownTimer.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.join_red_pocket_dialog;
    }
}
