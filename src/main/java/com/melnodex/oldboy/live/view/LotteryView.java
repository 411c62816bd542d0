/*
 * Shows a 7-sector prize wheel where each spin costs one chance counted on the device. A tap on
 * the pointer passes the login, network, busy and chance checks, then spends a chance, sends the
 * draw request and starts an idle rotation that repeats until the response or error arrives. The
 * response stores the award index and writes the balance, gift bag and phone-fee order into the
 * user data. The idle loop then runs one decelerating spin that stops on that award's sector, and
 * when that spin ends it clears the busy flag and may open a result dialog.
 */
package com.melnodex.oldboy.live.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.MobileFeeOrder;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.live.dialog.LotteryResultDialog;
import com.melnodex.oldboy.live.lottery.WheelGameAward;
import com.melnodex.oldboy.live.roomutil.commondef.GiftInfo;
import com.melnodex.oldboy.live.roomutil.commondef.LotteryPrizeInfo;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.dialog.UserLoginDialog;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.melnodex.oldboy.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LotteryView extends FrameLayout implements View.OnClickListener {
    private ImageView pointerView;
    private TextView titleText;
    private ImageView wheelImage;
    /**
     * Remaining spins shown in countText. initViews and refreshChances load it from UserManager,
     * and onClick lowers it by one per spin and writes it back.
     */
    private int lotteryChances = 20;
    /**
     * True from a spin's start until its landing animation ends, and it blocks new spins during
     * that time.
     */
    private boolean spinning = false;
    private RotateAnimation spinAnimation;
    private Animation idleAnimation;
    private TextView countText;
    //服务器返回的中奖结果
    private int awardIndex;
    private UserLoginDialog loginDialog;
    /**
     * True while the draw request is in flight; the idle animation keeps repeating while it is
     * set.
     */
    private boolean awaitingResult;
    private LotteryListener listener;
    //扇形数
    private int sectorCount = 7;
    //奖品区域数
    private int awardSlotCount = 7;
    //奖品对应的扇形,即奖品区位置
    private int sectorAwardOrder[] = { 2, 2, 1, 4, 3, 6, 5, 7 };
    private List<GiftInfo> prizes = new ArrayList<>();

    public LotteryView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.lottery_view, this);
        initViews();
    }

    public LotteryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.lottery_view, this);
        initViews();
        init();
    }

    private void init() {
    }

    /**
     * Runs from the constructor, so the count reflects the login state at inflation time;
     * refreshChances reloads it later.
     */
    private void initViews() {
        if (UserManager.getInstance().isLoggedIn()) {
            lotteryChances = UserManager.getInstance().getWheelGameChance();
        } else {
            //没登录时的初始值
            lotteryChances = 0;
        }
        pointerView = (ImageView) findViewById(R.id.iv_pointer);
        wheelImage = (ImageView) findViewById(R.id.iv_lottery);
        countText = (TextView) findViewById(R.id.tv_choujiang_count);
        countText.setText(String.format("剩余%d次", lotteryChances));
        pointerView.setOnClickListener(this);
    }

    /**
     * Posts an empty encrypted JSON body. The flag set first holds the idle spin in its loop until
     * one of the two callbacks clears it.
     */
    private void requestDraw() {
        this.awaitingResult = true;
        RequestUrl requestUrl = NetworkApi.playWheelGame();
        JSONObject params = new JSONObject();
        DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(requestUrl, params,
                new NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {
                    }

                    @Override
                    public void onRemoteResult(JSONObject result) {
                        // Cleared before parsing, so even a null result lets the idle loop move on
                        // to the landing spin, with awardIndex still at 0.
                        awaitingResult = false;
                        if (result != null && countText != null) {
                            // A missing award field reads as 1, which lands on sector 2 and shows
                            // no dialog.
                            awardIndex = JsonUtils.getInt(result, "award", 1);
                            // -1 marks an absent balance, so only a real value of 0 or more
                            // overwrites the stored coin balance.
                            int balance = JsonUtils.getInt(result, "balance", -1);
                            if (balance >= 0) {
                                UserManager.USER_DATA.setXcoin(balance);
                            }
                            String giftBagData = JsonUtils.getString(result, "gift_bag", "");
                            if (!StringUtils.isEmpty(giftBagData)) {
                                // gift_bag arrives as a JSON string and is parsed into a
                                // name-to-count map that replaces the stored one.
                                Type type = new TypeToken<Map<String, Integer>>() {}.getType();
                                Map<String, Integer> giftBagMap = new Gson().fromJson(giftBagData, type);
                                UserManager.USER_DATA.setGift_bag(giftBagMap);
                            }
                            String orderData = JsonUtils.getString(result, "mobile_fee_order", "");
                            if (!StringUtils.isEmpty(orderData)) {
                                MobileFeeOrder loginFeeOrder = JsonUtils2.fromJson(orderData, MobileFeeOrder.class);
                                UserManager.getInstance().setMobileFeeOrder(loginFeeOrder);
                            }
                            AnalyticsManager.Ins_Analytics.sendEvent("WHEEL_GAME_RESULT", "" + awardIndex);
                        }
                    }
                },
                new NetworkListeners.ErrorListener() {

                    @Override
                    public void onError(HttpError e) {
                        // awardIndex is left at the 0 set in onClick, so the wheel still lands and
                        // no dialog opens.
                        awaitingResult = false;
                    }
                });

    }

    private void showResultDialog(int award) {
        // Awards 0 and 1 show no dialog. Award 0 is what remains when the request failed.
        if (award <= 1) {
            return;
        }
        // WheelGameAward maps the index to prize details. The dialog appears only when the current
        // activity is a FragmentActivity; otherwise nothing is shown.
        LotteryPrizeInfo prizeInfo = WheelGameAward.getPirzeInfo(award);
        Activity ctx = App.getApp().getCurrentActivity();
        if (ctx instanceof FragmentActivity) {
            LotteryResultDialog.newInstance(prizeInfo).show(((FragmentActivity) ctx).getSupportFragmentManager(), "LotteryResultDialog");
        }
    }

    public boolean getIsRunning() {
        return spinning;
    }

    /**
     * Builds the final spin from 0 degrees to the middle of the award's sector plus 1 degree, with
     * whole extra turns added. Integer division gives 51 degrees per sector for 7 sectors.
     * Example: awardIndex 3 maps to sector 4, and 51 × 3.5 + 1 = 179.5, which is under 180, so the
     * spin is 899.5 degrees over 2000 ms. awardIndex 5 maps to sector 6, giving 281.5, so the spin
     * is 641.5 degrees over 1000 ms. It expects startIdleSpin to have loaded idleAnimation
     * already.
     */
    public void spinToAward() {
        //每个扇形的角度
        int sector = 360 / sectorCount;
        //每个扇形区的对应的奖品
        int awardSector = sectorAwardOrder[awardIndex];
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
        // wheel's unrotated position wherever the last one stopped.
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
                // The busy flag clears only here, after the landing spin, so taps are turned away
                // both during the request and during the landing.
                spinning = false;
                showResultDialog(awardIndex);
            }
        });
        wheelImage.startAnimation(spinAnimation);
        idleAnimation.cancel();
    }

    /**
     * Guards run in order: login, network, busy, chances. Each failing guard logs an analytics
     * event and returns before any chance is spent.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_pointer) {
            AnalyticsManager.Ins_Analytics.sendEvent("WHEEL_GAME_PLAY", "click");
            if (!UserManager.getInstance().isLoggedIn()) {
                if (listener != null) {
                    listener.onLoginRequired();
                }
                AnalyticsManager.Ins_Analytics.sendEvent("WHEEL_GAME_PLAY", "go_login");
                return;
            }
            // With no network the tap is dropped with only an analytics event and no message to
            // the user.
            if (!NetworkUtils.isNetworkAvailable()) {
                AnalyticsManager.Ins_Analytics.sendEvent("WHEEL_GAME_PLAY", "no_net");
                return;
            }
            if (spinning) {
                AnalyticsManager.Ins_Analytics.sendEvent("WHEEL_GAME_PLAY", "playing");
                CustomToast.show("正在抽奖中，请稍后再试");
                return;
            }
            // With no chances left, a dialog offers to get more, and its positive button hands off
            // to the listener's onChancesRequired.
            if (lotteryChances <= 0) {
                AnalyticsManager.Ins_Analytics.sendEvent("WHEEL_GAME_PLAY", "no_chance");
                new CommonDialog.Builder(getContext())
                        .setCancelable(true)
                        .setTitle("暂无抽奖次数")
                        .setMessage("快去直播间获取抽奖次数")
                        .setPositiveTextColor(getResources().getColor(R.color.red))
                        .setPositiveButton("去获取", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                                if (listener != null) {
                                   listener.onChancesRequired();
                                }
                            }
                        })
                        .setNegativeButton("知道了", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                return;
            }
            // The chance is spent and saved to UserManager before the request, so it stays spent
            // even if the draw fails.
            lotteryChances -= 1;
            countText.setText(String.format("剩余%d次", lotteryChances));
            UserManager.getInstance().setWheelGameChance(lotteryChances);
            spinning = true;
            // Reset so a failed request lands on index 0, which shows no prize dialog.
            awardIndex = 0;
            // requestDraw sets awaitingResult synchronously, so it is already true when the first
            // idle round ends.
            requestDraw();
            startIdleSpin();
            AnalyticsManager.Ins_Analytics.sendEvent("PLAY_WHEEL_GAME");
        }
    }

    /**
     * Loads rotate_anim once and reuses the same Animation; reset rewinds it so each call plays a
     * fresh round on the wheel image.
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
                    // Keeps spinning while the response is pending, however many rounds that
                    // takes. Then it lands on the awardIndex the response left (0 after an error).
                    if (awaitingResult) {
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

    /**
     * Reloads the remaining count from UserManager and redraws the label; unlike initViews it does
     * not check the login state.
     */
    public void refreshChances() {
        lotteryChances = UserManager.getInstance().getWheelGameChance();
        countText.setText(String.format("剩余%d次", lotteryChances));

    }

    public void setListener(LotteryListener listener) {
        this.listener = listener;
    }

    /**
     * onLoginRequired fires on a tap while logged out, and onChancesRequired fires from the
     * no-chance dialog's positive button.
     */
    public interface LotteryListener {
        void onLoginRequired();
        void onChancesRequired();
    }


}
