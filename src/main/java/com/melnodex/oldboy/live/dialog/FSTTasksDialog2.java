/*
 * A full-screen activity that shows the current streamer's fan-club tasks and sends the user to
 * each one. initViews binds the views and click handlers, and initListeners fills them from the
 * shared LivebcRoomState: the avatar, the name, the level badge, the intimacy total, and whether
 * today's share and gift tasks are already done. initListeners relies on the fields that initViews
 * assigns. Sending the one-unit gift posts an encrypted purchase request. Its reply updates the
 * cached balance, grade and intimacy and posts sticky events. An IntimateIncreaseEvent delivered
 * back to this activity on the main thread re-runs initListeners, so the labels show the new
 * state. start passes the orientation as an extra, and getLayoutId reads it to pick the layout.
 */
package com.melnodex.oldboy.live.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.event.model.BalanceChangeEvent;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.GradeUpEvent;
import com.melnodex.oldboy.event.model.IntimateChangeEvent;
import com.melnodex.oldboy.event.model.IntimateIncreaseEvent;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.EnterRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.IntimateInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;
import com.melnodex.oldboy.utils.JsonUtils2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FSTTasksDialog2 extends BaseActivity implements View.OnClickListener {
    private ImageView avatarView;
    private TextView nameText;
    private TextView memberCountText;
    private TextView gradeText;
    private TextView intimateText;
    private TextView fsGiftButton;
    private TextView shareButton;
    private TextView sendGiftButton;
    private TextView watchButton;

    /**
     * Cached by initListeners from LivebcRoomState and null until room info exists; the share
     * button checks it before sharing.
     */
    private RoomInfo roomInfo;

    /**
     * Non-cancelable two-button prompt shown by onClick when the local balance is below 1. The
     * left button only closes it; the right one closes it and then opens ChargeDialog on this
     * activity's fragment manager.
     */
    private void showInsufficientBalanceDialog() {
        new CommonDialog.Builder(this)
                .setTitle("余额不足")
                .setMessage("你的戏币不足，充值后即可送给主播礼物")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setRightButtonColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
                .setLeftButton(
                        "取消", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                            }
                        }
                )
                .setRightButton(
                        "充值", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();

                                ChargeDialog chargeDialog = new ChargeDialog();
                                chargeDialog.show(getSupportFragmentManager(), "ChargeDialog");
                            }
                        }
                )
                .show();
    }

    /**
     * The orientation travels as the "screen_orientation" extra that getLayoutId reads. The
     * slide-in animation applies only in portrait and only when the caller is an Activity, because
     * overridePendingTransition exists only on Activity.
     */
    public static void start(Context context, int screenOrientation) {
        Intent intent = new Intent(context, FSTTasksDialog2.class);
        intent.putExtra("screen_orientation", screenOrientation);
        context.startActivity(intent);

        if (context instanceof Activity && screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ((Activity) context).overridePendingTransition(R.anim.bottom_in, 0);
        }
    }

    /**
     * Builds a body with gift id 10019, amount 1 under the key "ammount", and the streamer suid,
     * then posts it encrypted. Errors only show a toast with the server message.
     */
    public void sendFstLightGift(int streamerSuid) {
        RequestUrl r = NetworkApi.livebcBuyGift();
        JSONObject obj = new JSONObject();
        try {
            obj.put("giftid", 10019);
            obj.put("ammount", 1);
            obj.put("streamer_suid", streamerSuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(r, obj,
                new NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {
                    }

                    @Override
                    public void onRemoteResult(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            //购买成功，更新余额，刷新界面

                            int xcoins = JsonUtils.getInt(jsonObject, "balance", 0);
                            UserManager.getInstance().getUserData().setXcoin(xcoins);
                            EventBusHelper.postSticky(new BalanceChangeEvent(xcoins));
                            AnalyticsManager.Ins_Analytics.sendEvent("evnet_send_fst_light");

                            //判断是否升级了
                            int intendedGrade = JsonUtils.getInt(jsonObject, "user_grade", 0);
                            // The grade only ever rises here. For example, stored 5 and reply 6
                            // sets 6 and posts GradeUpEvent, while a missing "user_grade" reads as
                            // 0 and changes nothing.
                            if (intendedGrade > UserManager.getInstance().getGrade()) {//升级了
                                UserManager.getInstance().setGrade(intendedGrade);
                                EventBusHelper.postSticky(new GradeUpEvent());
                            }

                            //解析亲密度信息
                            String intimateJstr = JsonUtils.getString(jsonObject, "intimate", "");
                            // An empty or missing intimacy string stops here, after the balance
                            // and grade updates have already been applied.
                            if (StringUtils.isEmpty(intimateJstr)) {
                                return;
                            }

                            IntimateInfo intimateInfo = JsonUtils2.fromJson(intimateJstr, IntimateInfo.class);
                            if (intimateInfo != null) {
                                EnterRoomInfo enterRoomInfo = LivebcRoomState.getInstance().getEnterRoomInfo();
                                // The increase is the new total minus the old one. Old 120 and new
                                // 150 gives 30, which posts IntimateIncreaseEvent. With no earlier
                                // record, the whole new total counts as the increase.
                                int intimate_inc_cnt = intimateInfo.intimate;
                                boolean showLevelUpNotify = false;
                                if (enterRoomInfo.intimate != null) {
                                    intimate_inc_cnt -= enterRoomInfo.intimate.intimate;
                                    int oldIntimateLevel = enterRoomInfo.intimate.level;
                                    // Only levels above 3 raise the notify flag: old 3 to new 4
                                    // notifies, while old 2 to new 3 does not.
                                    if (intimateInfo.level > 3 && intimateInfo.level > oldIntimateLevel) {
                                        showLevelUpNotify = true;
                                    }
                                    enterRoomInfo.intimate = intimateInfo;
                                    // IntimateChangeEvent is posted only when an earlier intimacy
                                    // record existed; the first record skips it.
                                    EventBusHelper.postSticky(new IntimateChangeEvent(showLevelUpNotify));
                                }

                                enterRoomInfo.intimate = intimateInfo;
                                if (intimate_inc_cnt > 0) {
                                    //发通知
                                    EventBusHelper.postSticky(new IntimateIncreaseEvent());
                                }
                            }
                        }
                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                        CustomToast.show(error.message);
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        // v_empty and the watch task button both simply close the activity.
        switch (v.getId()) {
            case R.id.v_empty:
            case R.id.tv_task_watch:
                finish();
                break;

            case R.id.iv_tip:
            case R.id.tv_fst_intimate:
                FstRuleDialog ruleDialog = new FstRuleDialog();
                ruleDialog.show(getSupportFragmentManager(), "FstRuleDialog");
                break;

            case R.id.tv_fst_users:
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_USER_CLICK_FST");
                // The member list is keyed by AppState.enterStreamerSuid, not by the cached
                // roomInfo.
                FstUserListDialog dialog = FstUserListDialog.newInstance(AppState.enterStreamerSuid);
                dialog.show(getSupportFragmentManager(), "FstUserListDialog");
                break;

            case R.id.tv_task_fs_gift:
                // The balance check uses the locally cached coin count, and the server reply then
                // overwrites it.
                if (UserManager.getInstance().getUserData().getXcoin() < 1) {
                    showInsufficientBalanceDialog();
                } else {
                    sendFstLightGift(AppState.enterStreamerSuid);
                }
                break;

            case R.id.tv_task_send_gift:
                GiftDialog giftDialog = new GiftDialog();
                giftDialog.show(getSupportFragmentManager(), "GiftDialog");
                break;

            case R.id.tv_task_share:
                if (roomInfo == null) {
                    CustomToast.show("分享失败，请重试");
                    return;
                }
                ShareHelper.getInstance().shareLiveRoom(this, roomInfo, false);
                break;
        }
    }

    /**
     * EventBus hands this method every BaseEvent subtype posted while the activity is registered.
     * Only IntimateIncreaseEvent matters, and it re-runs initListeners to re-read the room state
     * and redraw the badge, the total and the task buttons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof IntimateIncreaseEvent) {
            initListeners();
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();

        // On Lollipop and later, the content is laid out under a transparent status bar. KitKat
        // uses the translucent-status flag instead, and older versions keep the default bar.
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected int getLayoutId() {
        // A missing extra means portrait. Any other value, not only SCREEN_ORIENTATION_LANDSCAPE,
        // locks the activity to landscape and uses the landscape layout.
        int screenOrientation = getIntent().getIntExtra("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return R.layout.fst_task_dialog;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return R.layout.fst_task_dialog_land;
        }
    }

    @Override
    protected void initListeners() {
        // Despite its name, this method fills the views from the shared state and can be called
        // again to refresh them. Without enter-room or intimacy data, the badge, total and task
        // buttons keep their layout defaults.
        EnterRoomInfo enterRoomInfo = LivebcRoomState.getInstance().getEnterRoomInfo();

        if (enterRoomInfo != null && enterRoomInfo.intimate != null) {
            // Any lightup value other than 1 shows the extinct badge.
            if (enterRoomInfo.intimate.lightup != 1) {
                gradeText.setBackgroundResource(R.drawable.fst_level_extinct);
            } else {
                gradeText.setBackgroundResource(R.drawable.fst_icon_level);
            }
            gradeText.setText(enterRoomInfo.intimate.level + "");
            intimateText.setText(String.format("已获得%d亲密值", enterRoomInfo.intimate.intimate));

            //亲密值分享按钮
            if (DurationFormatter.isSameDay(enterRoomInfo.intimate.time_last_share)) {
                shareButton.setText("已分享");
                shareButton.setTextColor(getResources().getColor(R.color.text_color_v2));
                shareButton.setBackgroundResource(R.drawable.btn_verify_bg_gray);
            } else {
                shareButton.setText("去分享");
                shareButton.setTextColor(getResources().getColor(R.color.white));
                shareButton.setBackgroundResource(R.drawable.btn_verify_bg);
            }

            //赠送礼物按钮
            if (DurationFormatter.isSameDay(enterRoomInfo.intimate.time_light_gift)) {
                fsGiftButton.setText("已赠送");
                fsGiftButton.setTextColor(getResources().getColor(R.color.text_color_v2));
                fsGiftButton.setBackgroundResource(R.drawable.btn_verify_bg_gray);
            } else {
                fsGiftButton.setText("去赠送");
                fsGiftButton.setTextColor(getResources().getColor(R.color.white));
                fsGiftButton.setBackgroundResource(R.drawable.btn_verify_bg);
            }
        }


        //主播信息
        roomInfo = LivebcRoomState.getInstance().getRoomInfo();
        // With no room info, the avatar and name keep their defaults, and a later share tap shows
        // the failure toast.
        if (roomInfo != null) {
            ImageLoader2.loadCircle(this, roomInfo.streamer.upic, avatarView, R.drawable.icon_author);
            nameText.setText(String.format("%s的粉丝团", roomInfo.streamer.name));
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Binds every view and click target that initListeners and onClick use, and turns on fake
        // bold for the name and the four tv_1..tv_4 headings.
        avatarView = (ImageView) findViewById(R.id.iv_author);

        nameText = findViewById(R.id.tv_name);
        nameText.getPaint().setFakeBoldText(true);

        memberCountText = findViewById(R.id.tv_fst_member_cnt);
        gradeText = findViewById(R.id.tv_fst_grade);

        //1.2.3.4标题
        ((TextView) findViewById(R.id.tv_1)).getPaint().setFakeBoldText(true);
        ((TextView) findViewById(R.id.tv_2)).getPaint().setFakeBoldText(true);
        ((TextView) findViewById(R.id.tv_3)).getPaint().setFakeBoldText(true);
        ((TextView) findViewById(R.id.tv_4)).getPaint().setFakeBoldText(true);

        findViewById(R.id.v_empty).setOnClickListener(this);

        findViewById(R.id.iv_tip).setOnClickListener(this);
        findViewById(R.id.tv_fst_users).setOnClickListener(this);
        intimateText = findViewById(R.id.tv_fst_intimate);

        intimateText.setOnClickListener(this);

        fsGiftButton = findViewById(R.id.tv_task_fs_gift);
        shareButton = findViewById(R.id.tv_task_share);
        sendGiftButton = findViewById(R.id.tv_task_send_gift);
        watchButton = findViewById(R.id.tv_task_watch);

        fsGiftButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        sendGiftButton.setOnClickListener(this);
        watchButton.setOnClickListener(this);
    }
}
