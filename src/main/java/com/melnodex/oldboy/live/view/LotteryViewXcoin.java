/*
 * Runs a paid 8-sector prize wheel where each play costs coins and may give several prizes.
 * startPlay checks login, network, busy state and coin balance, then sends the play request with
 * its play id and starts an idle rotation that repeats until the response or error arrives. The
 * response fills the prize list, records the last award for the landing angle, and updates the
 * balance, gift bag, phone-fee order and VIP info in the user data. The idle loop then runs one
 * decelerating spin to that award's sector. When it ends, it clears the busy flag and shows one
 * dialog for a single prize or a list dialog for several.
 */
package com.melnodex.oldboy.live.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.MobileFeeOrder;
import com.melnodex.oldboy.data.bean.VipInfoBean;
import com.melnodex.oldboy.data.bean.WheelGameAwardBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.live.dialog.ChargeDialog;
import com.melnodex.oldboy.live.dialog.LotteryResultDialog;
import com.melnodex.oldboy.live.dialog.MutiLotteryResultDialog;
import com.melnodex.oldboy.live.lottery.WheelGameAward;
import com.melnodex.oldboy.live.roomutil.commondef.LotteryPrizeInfo;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.melnodex.oldboy.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LotteryViewXcoin extends FrameLayout {
    private ImageView wheelImage;
    /**
     * True from startPlay until the landing animation ends; any startPlay in that window only
     * shows a toast.
     */
    private boolean spinning = false;
    private RotateAnimation spinAnimation;
    private Animation idleAnimation;
    //服务器返回的中奖结果
    private int lastAward;
    /**
     * True while the play request is in flight; the idle animation keeps repeating while it is
     * set.
     */
    private boolean awaitingResponse;
    private LotteryXcoinListener listener;
    //扇形数
    private int sectorCount = 8;
    //10个奖品区位置
    private int sectorAwardOrder[] = { 1, 1, 1, 5, 4, 7, 2, 8, 3, 6 };
    //保存中奖信息，可能有多个
    private ArrayList<LotteryPrizeInfo> prizes = new ArrayList<>();

    public LotteryViewXcoin(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.lottery_view_xcoin, this);
        initViews();
    }

    public LotteryViewXcoin(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.lottery_view_xcoin, this);
        initViews();
        init();
    }

    private void init() {
    }

    private void initViews() {
        wheelImage = (ImageView) findViewById(R.id.iv_lottery);
    }

    /**
     * Sends the play_id in an encrypted JSON POST, and the flag set first holds the idle loop
     * until a callback clears it.
     */
    private void requestPlay(int playId) {
        this.awaitingResponse = true;
        RequestUrl requestUrl = NetworkApi.playWheelGameV2();
        JSONObject params = new JSONObject();
        // JSONObject.put declares a checked JSONException, hence the try block.
        try {
            params.put("play_id", playId);
        }catch (Exception e){

        }
        DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(requestUrl, params,
                new NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {
                    }

                    @Override
                    public void onRemoteResult(JSONObject result) {
                        // Cleared first, so a null result still lets the idle loop land, on
                        // lastAward 0 with an empty prize list.
                        awaitingResponse = false;
                        if (result != null && wheelImage != null) {
                            String awardData = JsonUtils.getString(result, "award", "");
                            if (!StringUtils.isEmpty(awardData)) {
                                // Earlier prizes are also dropped when this response carries an
                                // award list.
                                prizes.clear();
                                // Each award entry becomes a LotteryPrizeInfo from WheelGameAward
                                // with the entry's count copied in, kept in response order.
                                List<WheelGameAwardBean> awardBeans = JsonUtils2.fromJsonList(awardData, WheelGameAwardBean.class);
                                for (int i = 0; i < awardBeans.size(); i++) {
                                    WheelGameAwardBean awardBean = awardBeans.get(i);
                                    LotteryPrizeInfo prizeInfo =
                                        WheelGameAward.getPirzeInfo(awardBean.result);
                                    prizeInfo.count = awardBean.count;
                                    prizes.add(prizeInfo);
                                }
                                // Only the last entry's result picks the landing sector; for
                                // example awards with results 3 then 7 land on lastAward 7, which
                                // is sector 8. With an empty list, lastAward keeps the 0 set in
                                // startPlay.
                                if (!CollectionUtils.isEmpty(awardBeans)) {
                                    lastAward = awardBeans.get(awardBeans.size() - 1).result;
                                }
                            }
                            // -1 marks an absent balance. The price is not deducted on the device,
                            // so this value is what updates the coin count after a play.
                            int balance = JsonUtils.getInt(result, "balance", -1);
                            if (balance >= 0) {
                                UserManager.USER_DATA.setXcoin(balance);
                            }
                            String giftBagData = JsonUtils.getString(result, "gift_bag", "");
                            if (!StringUtils.isEmpty(giftBagData)) {
                                Type type = new TypeToken<Map<String, Integer>>() {}.getType();
                                Map<String, Integer> giftBagMap = new Gson().fromJson(giftBagData, type);
                                UserManager.USER_DATA.setGift_bag(giftBagMap);
                            }
                            String orderData = JsonUtils.getString(result, "mobile_fee_order", "");
                            if (!StringUtils.isEmpty(orderData)) {
                                MobileFeeOrder loginFeeOrder = JsonUtils2.fromJson(orderData, MobileFeeOrder.class);
                                UserManager.getInstance().setMobileFeeOrder(loginFeeOrder);
                            }
                            // vip_info replaces the stored VIP data, and a LoginStateEvent with
                            // false is posted through EventBus.
                            String vipInfoData = JsonUtils.getString(result, "vip_info", "");
                            if (!StringUtils.isEmpty(vipInfoData)) {
                                VipInfoBean vipInfo = JsonUtils2.fromJson(vipInfoData, VipInfoBean.class);
                                UserManager.USER_DATA.setVipInfo(vipInfo);
                                //VIP信息改变，要发消息通知
                                EventBus.post(new LoginStateEvent(false));
                            }
                        }
                    }
                },
                new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError e) {
                        // The server's message is shown when present. lastAward and prizes keep
                        // the values reset in startPlay, so the wheel lands on award 0 and no
                        // dialog opens.
                        awaitingResponse = false;
                        if (!StringUtils.isEmpty(e.message)) {
                            CustomToast.show(e.message);
                        } else {
                            CustomToast.show("玩游戏失败，请稍后再试");
                        }
                    }
                });

    }

    /**
     * One prize uses the single-result dialog and several use the list dialog. Nothing shows when
     * the list is empty or the current activity is not a FragmentActivity.
     */
    private void showResultDialogs() {
        if (CollectionUtils.isEmpty(prizes)) return;
        Activity ctx = App.getApp().getCurrentActivity();
        if (ctx instanceof FragmentActivity) {
            if (prizes.size() == 1) {
                LotteryResultDialog.newInstance(prizes.get(0)).show(((FragmentActivity) ctx).getSupportFragmentManager(), "LotteryResultDialog");
            } else {
                MutiLotteryResultDialog.newInstance(prizes).show(((FragmentActivity) ctx).getSupportFragmentManager(), "MutiLotteryResultDialog");
            }
        }
    }

    public boolean getIsRunning() {
        return spinning;
    }

    /**
     * Uses the same landing math as LotteryView but with 45 degrees per sector. Example: lastAward
     * 4 maps to sector 4, and 45 × 3.5 + 1 = 158.5, under 180, so the spin is 878.5 degrees over
     * 2000 ms. lastAward 7 maps to sector 8, giving 338.5, so the spin is 698.5 degrees over 1000
     * ms. sectorAwardOrder covers indexes 0 to 9, and idleAnimation must already be loaded.
     */
    public void spinToAward() {
        //每个扇形的角度
        int sector = 360 / sectorCount;
        //每个扇形区的对应的奖品
        int awardSector = sectorAwardOrder[lastAward];
        float angle = sector * (awardSector - 0.5f) + 1;
        int duration;
        if (angle < 180) {
            angle += 720;
            duration = 2000;
        } else {
            angle += 360;
            duration = 1000;
        }
        // The rotation pivots on the image centre and starts at 0, so each spin begins from the
        // unrotated wheel.
        spinAnimation = new RotateAnimation(0, angle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        //角度越大，转的时间越长。
        spinAnimation.setDuration(duration);
        //转动完成后停留在最后的位置
        spinAnimation.setRepeatCount(0);
        spinAnimation.setFillAfter(true);
        spinAnimation.setInterpolator(new DecelerateInterpolator());
        spinAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The busy flag clears only after landing; then the prizes gathered from the
                // response are shown.
                spinning = false;
                showResultDialogs();
            }
        });
        wheelImage.startAnimation(spinAnimation);
        idleAnimation.cancel();
    }

    /**
     * playId goes to the server, while price is only compared with the stored coin balance. Guards
     * run in order: login, network, busy, balance, and each returns before the busy flag is set.
     */
    public void startPlay(int playId, int price) {
        AnalyticsManager.Ins_Analytics.sendEvent("XCOIN_WHEEL_GAME_PLAY", "玩转盘");
        if (!UserManager.getInstance().isLoggedIn()) {
            if (listener != null) {
                listener.onLoginRequired();
            }
            AnalyticsManager.Ins_Analytics.sendEvent("XCOIN_WHEEL_GAME_PLAY", "去登录");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            AnalyticsManager.Ins_Analytics.sendEvent("XCOIN_WHEEL_GAME_PLAY", "没网");
            return;
        }
        if (spinning) {
            AnalyticsManager.Ins_Analytics.sendEvent("XCOIN_WHEEL_GAME_PLAY", "正在玩");
            CustomToast.show("正在抽奖中，请稍后再试");
            return;
        }
        // A price equal to the balance is allowed. A larger one opens the charge dialog when the
        // current activity is a FragmentActivity.
        if (price > UserManager.USER_DATA.getXcoin()) {
            CustomToast.show("戏币不足，请充值");
            Activity ctx = App.getApp().getCurrentActivity();
            if (ctx instanceof FragmentActivity) {
                new ChargeDialog().show(((FragmentActivity) ctx).getSupportFragmentManager(), "ChargeDialog");
            }
            AnalyticsManager.Ins_Analytics.sendEvent("XCOIN_WHEEL_GAME_PLAY", "戏币不足");
            return;
        }
        spinning = true;
        // Resetting both means a failed or award-less response lands on award 0 and shows no
        // dialog.
        lastAward = 0;
        prizes.clear();
        // requestPlay sets awaitingResponse synchronously, so it is true before the first idle
        // round can end.
        requestPlay(playId);
        startIdleSpin();
        AnalyticsManager.Ins_Analytics.sendEvent("PLAY_WHEEL_GAME");
        AnalyticsManager.Ins_Analytics.sendEvent("XCOIN_PLAY_WHEEL_GAME");
        AnalyticsManager.Ins_Analytics.sendEvent("XCOIN_WHEEL_GAME_PLAY", "玩成功");
    }

    /**
     * Loads rotate_anim once and reuses it; reset rewinds it so each call plays a fresh round on
     * the wheel image.
     */
    public void startIdleSpin() {
        if (idleAnimation == null) {
            idleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
            idleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Keeps idling while the response is pending, however many rounds that takes.
                    // Then the wheel lands on the lastAward the response left (0 after an error).
                    if (awaitingResponse) {
                        startIdleSpin();
                    } else {
                        spinToAward();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        idleAnimation.reset();
        wheelImage.startAnimation(idleAnimation);
    }

    public void setListener(LotteryXcoinListener listener) {
        this.listener = listener;
    }

    /**
     * onLoginRequired is called from startPlay when the user is logged out.
     */
    public interface LotteryXcoinListener {
        void onLoginRequired();

        void onChancesRequired();
    }


}
