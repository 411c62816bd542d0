/*
 * Lets the user choose when playback stops: never, after the current item, or after 30 or 60
 * minutes. The land flag picks a side layout that wraps its width and slides in from the right, or
 * a full-width bottom layout. The choice is stored in the SleepTimer singleton, and its saved mode
 * pre-checks the matching button. Picking an option updates the timer, notifies the optional
 * listener and dismisses the popup. Dismissing restores fullscreen while in landscape.
 */
package com.melnodex.oldboy.ui.popup;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnodex.common.util.ScreenUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.controller.SleepTimer;

public class TimerPopup extends BasePopup implements View.OnClickListener {


    private Activity activity;
    private RadioGroup timerGroup;

    private OnTimerSetListener timerListener;

    public TimerPopup(Activity activity, boolean land) {
        // The land flag chooses both the layout and the width: wrapped for the side panel, full
        // width for the bottom sheet.
        super(activity, LayoutInflater.from(activity).inflate(
                land ? R.layout.timer_layout : R.layout.timer_layout_bottom, null),
                land ? WindowManager.LayoutParams.WRAP_CONTENT :
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        init();
        this.activity = activity;

        if (land) {
            ScreenUtils.setFullScreen(activity);
            setAnimationStyle(R.style.RightFade);
        } else
            setAnimationStyle(R.style.BottomIn);
    }

    @Override
    protected void initViews(View contentView) {
        View mainLayout = contentView.findViewById(R.id.rl_main);
        mainLayout.setOnClickListener(this);
        rbNoOrder = contentView.findViewById(R.id.rb_no_order);
        rbCloseCurrent = contentView.findViewById(R.id.rb_close_current);
        rbClose30 = contentView.findViewById(R.id.rb_close_30);
        rbClose60 = contentView.findViewById(R.id.rb_close_60);

        // Stop modes are 1 (current item), 30, 60 and -1 (no order). Any other value, including
        // -1, leaves no button checked here. The buttons are checked before the group listener is
        // attached, so restoring the saved mode does not fire it.
        int curSetting = SleepTimer.getInstance().getStopMode();
        if (curSetting == 1)
            rbCloseCurrent.setChecked(true);
        else if (curSetting == 30)
            rbClose30.setChecked(true);
        else if (curSetting == 60)
            rbClose60.setChecked(true);

        timerGroup = contentView.findViewById(R.id.rg_time_close);
        timerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The 30 and 60 options store the mode and start the timer with that value. The
                // current-item and no-order options store 1 or -1 and cancel any running timer.
                switch (checkedId) {
                    case R.id.rb_close:
                        dismiss();
                        break;
                    case R.id.rb_close_30:
                        SleepTimer.getInstance().setStopMode(30);
                        SleepTimer.getInstance().setTimer(30);
                        break;
                    case R.id.rb_close_60:
                        SleepTimer.getInstance().setStopMode(60);
                        SleepTimer.getInstance().setTimer(60);
                        break;
                    case R.id.rb_close_current:
                        SleepTimer.getInstance().setStopMode(1);
                        SleepTimer.getInstance().cancelTimer();
                        break;
                    case R.id.rb_no_order:
                        SleepTimer.getInstance().setStopMode(-1);
                        SleepTimer.getInstance().cancelTimer();
                        break;
                }

                // The listener is told only after SleepTimer has been updated, and the popup
                // closes after every choice.
                if(null != timerListener) {
                    timerListener.onTimerSet();
                }
                dismiss();
            }
        });
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Fullscreen is reapplied only when the activity is in landscape at dismissal
                // time.
                if (null != activity && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ScreenUtils.setFullScreen(activity);
                }
            }
        });
    }

    public void setOnTimerSetListener(OnTimerSetListener listener) {
        this.timerListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_main:
                dismiss();
                break;
        }
    }

    public interface OnTimerSetListener {
        void onTimerSet();
    }

    /**
     * These button fields are filled in initViews and used there to show the saved stop mode.
     */
    private RadioButton rbNoOrder, rbCloseCurrent, rbClose30, rbClose60;
}
