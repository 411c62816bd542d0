/*
 * Offers an audience member a one-tap default gift for a streamer. The dialog shows the gift that
 * AdManager supplies, and confirming checks that the balance is at least 1 before it calls the
 * static sendGift. sendGift posts a purchase of one unit. From the reply it updates the stored
 * balance, the grade and the room's intimacy record, and announces each change with a sticky
 * EventBus event. Dismissing saves the checkbox state as the default-gift toast preference.
 */
package com.melnodex.oldboy.live.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BalanceChangeEvent;
import com.melnodex.oldboy.event.model.GradeUpEvent;
import com.melnodex.oldboy.event.model.IntimateChangeEvent;
import com.melnodex.oldboy.event.model.IntimateIncreaseEvent;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.EnterRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.GiftInfo;
import com.melnodex.oldboy.live.roomutil.commondef.IntimateInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import org.json.JSONObject;

public class DefalutGiftDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {
    private View rootView;
    private OnSureClickListener listener;
    /**
     * Read from the "suid" argument in onCreateView and defaults to 0 when that argument is
     * absent.
     */
    private int streamerSuid;
    private CheckBox noNoticeCheckBox;
    private ImageView giftImage;
    private GiftInfo gift;

    public static DefalutGiftDialog newInstance(int suid) {
        DefalutGiftDialog dialog = new DefalutGiftDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("suid", suid);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Static so that callers can send the gift without showing the dialog; a null gift returns
     * before any request, and the amount is always 1.
     */
    public static void sendGift(GiftInfo giftInfo, final int streamerSuid) {
        if (giftInfo == null) {
            return;
        }

        // 送礼物
        RequestUrl ru = NetworkApi.livebcBuyGift();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("giftid", giftInfo.id);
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
                // A missing balance field reads as 0, and that value is still written to the user
                // data and broadcast.
                int balance = JsonUtils.getInt(result, "balance", 0);
                UserManager userManager = UserManager.getInstance();

                userManager.getUserData().setXcoin(balance);

                EventBus.postSticky(new BalanceChangeEvent(balance));
                // 等级
                int userGrade = JsonUtils.getInt(result, "user_grade", 0);

                // Grade only ever rises: stored 5 with reply 6 sets 6 and posts GradeUpEvent,
                // while a reply of 5, or 0 when the field is missing, changes nothing.
                if (userGrade > UserManager.getInstance().getGrade()) {
                    UserManager.getInstance().setGrade(userGrade);
                    EventBus.postSticky(new GradeUpEvent());
                }

                // 亲密度
                boolean levelUp = false;
                String STR_intimate = JsonUtils.getString(result, "intimate", "");
                // An empty intimate field ends the callback here, after balance and grade have
                // already been applied.
                if (StringUtils.isEmpty(STR_intimate)) {
                    return;
                }
                IntimateInfo intimate = JsonUtils2.fromJson(STR_intimate, IntimateInfo.class);
                if (intimate != null) {
                    EnterRoomInfo enterRoomInfo = LivebcRoomState.getInstance().getEnterRoomInfo();
                    if (enterRoomInfo != null) {
                        // With no previous record the whole new value counts as the increase. With
                        // one, it is the difference: previous 120 at level 3 and new 150 at level
                        // 4 give an increase of 30, and levelUp is true because 4 > 3 and 4 > 3. A
                        // new level of 3 or below never counts as level-up.
                        int increaseIntimate = intimate.intimate;
                        if (enterRoomInfo.intimate != null) {
                            increaseIntimate = intimate.intimate - enterRoomInfo.intimate.intimate;
                            levelUp = intimate.level > 3 && intimate.level > enterRoomInfo.intimate.level;
                            enterRoomInfo.intimate = intimate;
                            // IntimateChangeEvent is posted only when a previous intimacy record
                            // existed.
                            EventBus.postSticky(new IntimateChangeEvent(levelUp));
                        }
                        enterRoomInfo.intimate = intimate;
                        // IntimateIncreaseEvent is sent only for a positive change, so an equal or
                        // lower value stays silent.
                        if (increaseIntimate > 0) {
                            EventBus.postSticky(new IntimateIncreaseEvent());
                        }
                    }
                }
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                // Failures surface only as a toast of the error message, and local user state is
                // left untouched.
                CustomToast.show(error.message);
            }
        });
    }

    /**
     * Each call loads the default gift from AdManager and shows its name and price. It also resets
     * the checkbox to checked and writes false to the first-click preference.
     */
    private void initView() {
        giftImage = rootView.findViewById(R.id.iv_default_gift);
        gift = AdManager.getInstance().getDefaultGift();
        ImageLoader2.loadImage(gift.url, giftImage);
        TextView nameText = rootView.findViewById(R.id.tv_gift_name);
        nameText.setText("送出" + gift.name);
        TextView priceText = rootView.findViewById(R.id.tv_price);
        priceText.setText(String.format("价值 %d 戏币", gift.price));

        noNoticeCheckBox = rootView.findViewById(R.id.cb_no_notice);
        noNoticeCheckBox.setChecked(true);
        SharedPrefsUtil.putBoolean("key_audience_default_first_click", false);

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(DefalutGiftDialog.this);
        rootView.findViewById(R.id.tv_yes).setOnClickListener(DefalutGiftDialog.this);
    }

    /**
     * Saves the checkbox state after closing, so initView must have run first or noNoticeCheckBox
     * is null.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        SharedPrefsUtil.putBoolean("key_audience_default_gift_toast_enable", noNoticeCheckBox.isChecked());
    }

    public void setListener(OnSureClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog first, so cancel needs no case of its own.
        dismiss();
        if (v.getId() == R.id.tv_yes) {
            // Only a balance of at least 1 is checked, not the gift price: a balance of 0 opens
            // the recharge prompt instead of sending.
            if (UserManager.getInstance().getUserData().getXcoin() < 1) {
                new CommonDialog.Builder(getActivity())
                        .setTitle("余额不足")
                        .setMessage("你的戏币不足，充值后即可送给主播礼物")
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setRightButtonColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
                        .setLeftButton("取消", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .setRightButton("充值", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                                App app = App.getApp();
                                Activity activity = app.getCurrentActivity();
                                // The charge dialog opens only when the current activity is
                                // AudienceActivity; anywhere else, tapping recharge just closes
                                // the prompt.
                                if (activity instanceof AudienceActivity) {
                                    new ChargeDialog().show(((AudienceActivity)activity).getSupportFragmentManager(), "ChargeDialog");
                                }
                            }
                        })
                        .show();
            } else {
                sendGift(gift, streamerSuid);
                // The success toast appears as soon as the request is queued, before any reply
                // arrives.
                CustomToast.show("发送成功");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_defalut_gift, container);
        streamerSuid = getArguments().getInt("suid", 0);
        initView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        setCancelable(true);
        // initView runs again on every start, so the gift reload, the checkbox reset and the
        // preference write repeat each time the dialog becomes visible.
        initView();
    }

    public interface OnSureClickListener {
        void onSureClick();
    }

}
