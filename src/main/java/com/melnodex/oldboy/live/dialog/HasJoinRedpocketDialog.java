/*
 * Shows a red-pocket dialog for a user who has already joined, built from a RedPocketInfo passed
 * in arguments by newInstance. View setup reads that info, fills the sender's avatar and name and
 * the share and coin counts, decides whether a follow button or the join button shows, and starts
 * a countdown that closes the dialog when the pocket's remaining time runs out. Follow actions go
 * through FollowController. Their results come back as FeedRefreshEvent on the event bus, which
 * this dialog subscribes to from view setup until it is dismissed.
 */
package com.melnodex.oldboy.live.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.FeedRefreshEvent;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.RedPocketInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.ui.controller.FollowController;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.widget.LoadingDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HasJoinRedpocketDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private TextView tvRedpocketDesp;
    private TextView tvCountDown;
    private TextView tvXcoinCount;
    private TextView tvAttention;
    /**
     * Holds shares × amt_each once view setup runs; for example, 5 shares of 10 coins gives 50,
     * shown as " X 50".
     */
    private int totalXcoin = 20;
    private RedPocketInfo redPocketInfo;
    private TextView tvHint;
    private CountDownTimer countDownTimer;

    /**
     * Stores the info under the "redpocket" key, the same key view setup reads back; passing null
     * makes view setup dismiss the dialog at once.
     */
    public static HasJoinRedpocketDialog newInstance(RedPocketInfo redPocketInfo) {
        HasJoinRedpocketDialog hasJoinRedpocketDialog = new HasJoinRedpocketDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("redpocket", redPocketInfo);
        hasJoinRedpocketDialog.setArguments(bundle);
        return hasJoinRedpocketDialog;
    }

    /**
     * Registers for events first so follow results reach onMessageEvent, then dismisses and
     * returns early when no pocket info was given, leaving the view fields unset.
     */
    private void initView() {
        EventBusHelper.register(this);
        redPocketInfo = getArguments().getParcelable("redpocket");
        if (redPocketInfo == null) {
            dismiss();
            return;
        }
        totalXcoin = redPocketInfo.shares * redPocketInfo.amt_each;
        tvRedpocketDesp = rootView.findViewById(R.id.tv_redpocket_desp);
        tvRedpocketDesp.setText(String.format("%d个红包 / %d人参与", redPocketInfo.shares, redPocketInfo.join_count));
        tvCountDown = rootView.findViewById(R.id.tv_count_down);
        tvXcoinCount = rootView.findViewById(R.id.tv_xcoin_count);
        ImageView avatar = rootView.findViewById(R.id.iv_sender_pic);
        TextView user_name = rootView.findViewById(R.id.tv_title);
        View joinBtn = rootView.findViewById(R.id.tv_join);
        tvAttention = rootView.findViewById(R.id.tv_attention);
        tvAttention.setOnClickListener(this);
        if (redPocketInfo.from_uinfo != null) {
            ImageLoader2.loadImage(getContext(), redPocketInfo.from_uinfo.upic, avatar, R.drawable.icon_author);
            user_name.setText(redPocketInfo.from_uinfo.name);
            // The follow button shows only when the sender is someone else and the current user is
            // not the streamer of the room entered; otherwise the join button is hidden.
            if (redPocketInfo.from_uinfo.suid != UserManager.getInstance().getSuid() && UserManager.getInstance()
                    .getSuid() != com.melnodex.oldboy.data.global.AppState.enterStreamerSuid) {
                tvAttention.setVisibility(View.VISIBLE);
                if (UserManager.getInstance().isFollowing(redPocketInfo.from_uinfo.suid)) {
                    tvAttention.setBackgroundResource(R.drawable.icon_has_attention);
                } else {
                    tvAttention.setBackgroundResource(R.drawable.icon_attention);
                }
            } else {
                joinBtn.setVisibility(View.GONE);
            }
        } else {
            // Without sender info, the room's streamer is shown as the sender: the current user's
            // own profile when they are that streamer, otherwise the room's streamer when both
            // room and streamer are known.
            if (UserManager.getInstance().getSuid() == com.melnodex.oldboy.data.global.AppState.enterStreamerSuid) {
                ImageLoader2.loadImage(getContext(), UserManager.getInstance().getAvatarUrl(), avatar, R.drawable.icon_author);
                user_name.setText(UserManager.getInstance().getName());
                joinBtn.setVisibility(View.GONE);
            } else {
                RoomInfo roomInfo = LivebcRoomState.getInstance().getRoomInfo();
                if (roomInfo != null) {
                    SimpleUserInfo simpleUserInfo = roomInfo.streamer;
                    if (simpleUserInfo != null) {
                        String upic = simpleUserInfo.upic;
                        ImageLoader2.loadImage(getContext(), upic, avatar, R.drawable.icon_author);
                        user_name.setText(roomInfo.streamer.name);
                    }
                }
            }
        }
        tvXcoinCount.setText(String.format(" X %d", totalXcoin));
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        // Remaining time is in seconds and the timer takes milliseconds; for example, 90 seconds
        // left gives a 90000 ms timer ticking once per second.
        startCountDown(redPocketInfo.getLeftTime() * 1000L);
    }

    /**
     * Cancels any running timer first, so repeated calls leave only one timer updating the label
     * and closing the dialog.
     */
    private void startCountDown(long millis) {
        CountDownTimer countDownTimer = this.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        this.countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onFinish() {
                // The guard keeps dismiss from running when the dialog is no longer shown.
                if (tvCountDown != null && getDialog() != null) {
                    dismiss();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                tvCountDown.setText(String.format("倒计时 %s", DurationFormatter.format(millisUntilFinished)));
            }
        };
        this.countDownTimer.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_attention:
                // If the user already follows the sender there is nothing to do; otherwise the
                // follow request runs and its outcome arrives later as a FeedRefreshEvent.
                if (UserManager.getInstance().isFollowing(redPocketInfo.from_uinfo.suid)) {
                    return;
                }
                FollowController.follow(new UserBean(redPocketInfo.from_uinfo.suid), true);
                break;

            case R.id.tv_send_gift:
                dismiss();
                new GiftDialog().show(getFragmentManager(), "GiftDialog");
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DDDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.has_join_redpocket_dialog, container);
        initView();
        return rootView;
    }

    /**
     * Stops the timer so its tick and finish callbacks no longer touch views after the fragment is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Pairs with the registration in view setup, so events stop reaching this dialog after it
        // closes.
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof FeedRefreshEvent) {
            FeedRefreshEvent feedEvent = (FeedRefreshEvent) event;
            // A finished follow or cancel event clears the loading spinner, and only an event
            // about this pocket's sender updates the follow button; a begin event shows the
            // spinner instead.
            if (feedEvent.isFollowing() || feedEvent.getState() == FeedRefreshEvent.CANCEL_FOLLOW) {
                if (feedEvent.getUser() != null && redPocketInfo.from_uinfo != null
                        && feedEvent.getUser().getSuid() == redPocketInfo.from_uinfo.suid) {
                    tvAttention.setBackgroundResource(R.drawable.icon_has_attention);
                }
                LoadingDialog.dismissLoading();
            } else if (feedEvent.getState() == FeedRefreshEvent.BEGIN_FOLLOW) {
                LoadingDialog.showLoading(getActivity());
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        // With cancel turned off, back presses and outside taps do not close the dialog; only the
        // close button or the end of the countdown do.
        setCancelable(false);

        initView();
    }
}
