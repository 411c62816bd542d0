/*
 * Hosts a login fragment inside a dialog. initView chooses the fast-login fragment at 450 dp tall
 * when DeviceInfo.GET_DEVICE_ID_SUCCESS is set, otherwise the standard login fragment at 540 dp.
 * The dialog registers with EventBus in initView and unregisters in onDestroy, and in between a
 * LoginSuccessEvent closes it. The overridden dismiss notifies an optional DismissListener, and
 * onDismiss hides the soft keyboard.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.live.dialog.BaseFragmentDialog;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.base.BaseTitleFrg;
import com.melnodex.oldboy.ui.view.user.UserFastLoginFrg;
import com.melnodex.oldboy.ui.view.user.UserLoginFrg;
import com.melnodex.oldboy.utils.CommonUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class UserLoginDialog extends BaseFragmentDialog implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static UserLoginDialog newInstance() {
        UserLoginDialog dialog = new UserLoginDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    /**
     * The listener fires only on calls to this method, from the close button or a
     * LoginSuccessEvent. A dialog closed by back press or outside touch reaches onDismiss without
     * passing through here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    private DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_login;
    }

    @Override
    protected void initView(Bundle savedInstance) {
        EventBus.register(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        View dataView = rootView.findViewById(R.id.fl_data);
        // The cast assumes R.id.fl_data sits directly in a RelativeLayout. The height set below
        // makes room for whichever login fragment is chosen.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dataView.getLayoutParams();
        BaseTitleFrg fragment;
        if (DeviceInfo.GET_DEVICE_ID_SUCCESS) {
            fragment = UserFastLoginFrg.newInstance(false);
            params.height = DensityUtils2.dp2px(450);
        } else {
            fragment = UserLoginFrg.newLiveBcInstance();
            params.height = DensityUtils2.dp2px(540);
        }
        dataView.setLayoutParams(params);
        // Allowing state loss keeps the child add from throwing if the dialog is set up after the
        // host has saved its state.
        getChildFragmentManager().beginTransaction().add(R.id.fl_data, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    /**
     * Runs on the main thread, so dismiss may touch the UI. Other BaseEvent types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof LoginSuccessEvent) {
            dismiss();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.getWindow().setDimAmount(0f);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides any keyboard left open by the login fields once the dialog is gone.
        super.onDismiss(dialog);
        CommonUtils.hideSoftInput(getActivity());
    }

    public interface DismissListener {
        void onDismiss();
    }

}
