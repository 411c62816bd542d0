/*
 * Shows a transparent, full-width banner at the top of the screen with no dimming behind it. With
 * a SubscribeBean argument it announces an update to a followed item and opens that item's page.
 * Without one it promotes the daily lottery and opens one of two lottery screens, chosen by
 * AdManager. onCreateView inflates the layout and then calls initData, which binds the content,
 * wires the tap and schedules a dismissal after 5000 ms. onStart sets the window shape and
 * animation, onDismiss notifies an optional DismissListener, and show adds the fragment through a
 * state-loss-tolerant transaction.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.data.bean.SubscribeBean;
import com.melnodex.oldboy.live.lottery.LotteryActivity;
import com.melnodex.oldboy.live.lottery.LotteryActivityXcoin;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.view.DramaGenreActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class SubscribeTopPopDialog extends DialogFragment {

    /**
     * The bean travels in the arguments Bundle under "sub_bean". Passing null is allowed and
     * selects the lottery variant in initData.
     */
    public static SubscribeTopPopDialog newInstance(SubscribeBean bean) {
        SubscribeTopPopDialog dialog = new SubscribeTopPopDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("sub_bean", bean);
        dialog.setArguments(bundle);
        return dialog;
    }

    private View rootView;
    private ImageView iconView;
    private TextView descView;

    /**
     * Must run after onCreateView has assigned rootView, iconView and descView. The null check on
     * the bean drives both the displayed content and the tap target, so the two branches stay
     * paired.
     */
    private void initData() {
        final SubscribeBean bean = getArguments().getParcelable("sub_bean");
        if (null == bean) {
            iconView.setImageResource(R.drawable.wheel_game);
            descView.setText("每日登录，抽奖次数+1");
        } else {
            AnalyticsManager.Ins_Analytics.sendEvent("SUBSCRIBE_TIPS_DIALOG", "展示");
            // R.drawable.icon_author is passed as the fallback image for bean.pic.
            ImageLoader2.loadImage(getActivity(), bean.pic, iconView, R.drawable.icon_author);
            descView.setText(String.format("您关注的\"%s\"有更新，快来看看吧~", bean.name));
        }
        rootView.findViewById(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before navigation, so the new screen is started from
                // App's current activity rather than this fragment's host.
                SubscribeTopPopDialog.this.dismiss();
                if (descView == null) {
                    return;
                }
                Activity activity = App.getApp().getCurrentActivity();
                if (activity == null) {
                    return;
                }

                if(bean==null){
                    AnalyticsManager.Ins_Analytics.sendEvent("ENTER_WHEEL_GAME_FROM", "daily_login");
                    if (AdManager.getInstance().isLotteryEnabled()) {
                        LotteryActivity.start(activity);
                    } else {
                        LotteryActivityXcoin.start(activity);
                    }
                }else{
                    AnalyticsManager.Ins_Analytics.sendEvent("SUBSCRIBE_TIPS_DIALOG", "点击查看");
                    DramaGenreActivity.startWithSubscribe(activity, bean);
                }
            }
        });
        // The timer hangs on descView, so it runs on that view's handler. dismissAllowingStateLoss
        // keeps a late firing from throwing if the host has already saved its state.
        descView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (descView != null) {
                    dismissAllowingStateLoss();
                }
            }
        }, 5000);
    }

    /**
     * Optional, and null means no callback. A later call to setDismissListener replaces the
     * earlier listener.
     */
    private DismissListener dismissListener;

    /**
     * onDismissed is called from onDismiss every time, whether the dialog closed by click, timeout
     * or cancel.
     */
    public interface DismissListener {
        void onDismissed();
    }

    public void setDismissListener(final DismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.subscribe_top_pop_dialog, container, false);
        iconView = rootView.findViewById(R.id.iv_icon);
        descView = rootView.findViewById(R.id.tv_desp);
        initData();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dismissListener!=null){
            dismissListener.onDismissed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Clearing the decor view's padding lets the MATCH_PARENT width reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.TopIn);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        // The transparent background and the zero dim amount below leave the screen behind the
        // banner fully visible.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialog.getWindow().setDimAmount(0);
        window.setAttributes(lp);
        dialog.setCancelable(true);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Sets DialogFragment's private show flags on a fresh instance via reflection
        try {
            Class clazz = Class.forName("android.support.v4.app.DialogFragment");
            Constructor con = clazz.getConstructor();
            Object dialogFragment = con.newInstance();

            Field dismissed = clazz.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(dialogFragment, false);

            Field shownByMe = clazz.getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(dialogFragment, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // commitAllowingStateLoss lets show be called after the host has saved its state without
        // an IllegalStateException, at the cost of the add being lost if that state is later
        // restored.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
