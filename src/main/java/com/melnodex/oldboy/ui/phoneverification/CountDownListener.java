/*
 * Callback of CountDownHelper that shares the fragment's countDownSeconds, needSaveState,
 * getCodeView and countDown fields. Each tick either paints the button gray with the seconds left,
 * or, once the counter has passed zero, restores the button and stops the helper. resetGetCodeView
 * is also used by the error callbacks.
 */
package com.melnodex.oldboy.ui.phoneverification;

import com.melnodex.base.utils.CountDownHelper;
import com.melnodex.oldboy.R;

/**
 * Ticks the "get code" button of PhoneVerifyFragment once a second: it shows the seconds left
 * (countDownSeconds), and at the end gives the button back and forgets the saved exit state.
 * While it runs, leaving the page saves the countdown (needSaveState).
 */
class CountDownListener implements CountDownHelper.CountDownCallback {

    private final PhoneVerifyFragment fragment;

    CountDownListener(PhoneVerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTick() {
        // Set on every tick; the end branch below turns it off again.
        fragment.needSaveState = true;
        // Trace from 60: the ticks show 60秒 down to 0秒, then the counter is -1 and this branch
        // resets, 62 ticks in all.
        if (fragment.countDownSeconds == -1) {
            resetGetCodeView(fragment);
            fragment.needSaveState = false;
            fragment.clearExitState();
        } else {
            fragment.getCodeView.setBackgroundResource(R.drawable.btn_get_verify_code_gray_bg);
            fragment.getCodeView.setTextColor(fragment.getResources().getColor(R.color.gray));
            fragment.getCodeView.setText(fragment.countDownSeconds + "秒");
        }
        // Runs in both branches, so after the reset the counter is left at -2.
        fragment.countDownSeconds--;
    }

    /**
     * Stops the countdown and shows "获取验证码" again, so that a new code can be asked for.
     */
    static void resetGetCodeView(PhoneVerifyFragment fragment) {
        fragment.getCodeView.setText("获取验证码");
        fragment.getCodeView.setTextColor(fragment.getResources().getColor(R.color.theme_color));
        fragment.getCodeView.setBackgroundResource(R.drawable.btn_get_verify_code_bg);
        // countDown is null when no countdown has been started yet.
        if (fragment.countDown != null) {
            fragment.countDown.stop();
        }
    }
}
