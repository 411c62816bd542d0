/*
 * Shows a centered pop-up that offers the viewer a red pocket, picked by position from
 * LivebcRoomState. It fills in the sender's avatar and name, the total coin amount and a live
 * countdown, and closes itself when the countdown ends. On join, a pocket with no password whose
 * participant rule the viewer meets is joined directly through AudienceFragment. In every other
 * case the dialog hands off to JoinRedPocketDialog. It also offers a follow button, and a
 * FeedRefreshEvent subscription keeps that button and a loading indicator in step with follow
 * requests.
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

import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.FeedRefreshEvent;
import com.melnodex.oldboy.live.audience.AudienceFragment;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.manager.RoomConfigManager;
import com.melnodex.oldboy.live.roomutil.commondef.IntimateInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RedPocketInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.controller.FollowController;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.widget.LoadingDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoShowJoinRedpocketDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Looked up from LivebcRoomState by joinPos; when it is null, initView dismisses before
     * touching any view, so the click and event code can read it.
     */
    private RedPocketInfo redPocketInfo;
    private int joinPos;
    /**
     * Starting value only; initView replaces it with the pocket's own total once a pocket is
     * found.
     */
    private int totalAmount = 20;
    private View rootView;
    private TextView countDownView;
    private TextView joinView;
    private TextView xcoinCountView;
    private TextView attentionView;
    private CountDownTimer countDownTimer;


    /**
     * joinPos goes into the arguments under "join_pos" rather than a field, so it survives
     * fragment recreation; initView reads it back with 0 as the default.
     */
    public static AutoShowJoinRedpocketDialog newInstance(int joinPos) {

        AutoShowJoinRedpocketDialog dialog = new AutoShowJoinRedpocketDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("join_pos", joinPos);
        dialog.setArguments(bundle);

        return dialog;

    }

    /**
     * Runs from both onCreateView and onStart, so every step here must tolerate repeating: view
     * lookups and listeners are simply set again, and startCountDown replaces the running timer.
     */
    private void initView() {
        EventBusHelper.registerIfNeeded(this);


        joinPos = getArguments().getInt("join_pos", 0);

        redPocketInfo = LivebcRoomState.getInstance().getRedPocket(joinPos);

        // No pocket at this position, so close at once and skip all view setup.
        if (redPocketInfo == null) {
            dismiss();
            return;
        }

        AnalyticsManager.Ins_Analytics.sendEvent("event_auto_join_redpocket");


        // Total is the per-share amount times the share count, e.g. amt_each 5 and shares 4 give
        // 20, shown as " X 20".
        totalAmount = redPocketInfo.amt_each * redPocketInfo.shares;

        countDownView = rootView.findViewById(R.id.tv_count_down);

        joinView = rootView.findViewById(R.id.tv_join);
        joinView.setOnClickListener(this);
        xcoinCountView = rootView.findViewById(R.id.tv_xcoin_count);
        ImageView senderPic = rootView.findViewById(R.id.iv_sender_pic);
        TextView senderName = rootView.findViewById(R.id.tv_title);
        attentionView = rootView.findViewById(R.id.tv_attention);
        attentionView.setOnClickListener(this);
        if (redPocketInfo.from_uinfo != null) {
            ImageLoader2.loadCircle(getContext(), redPocketInfo.from_uinfo.upic, senderPic, R.drawable.icon_author);
            senderName.setText(redPocketInfo.from_uinfo.name);
            // Follow button appears only when the sender is someone other than the current user
            // and the current user's suid differs from AppState.enterStreamerSuid; its drawable
            // reflects the current follow state.
            if (redPocketInfo.from_uinfo.suid != UserManager.getInstance().getSuid() && UserManager.getInstance().getSuid() != AppState.enterStreamerSuid) {
                attentionView.setVisibility(View.VISIBLE);
                if (UserManager.getInstance().isFollowing(redPocketInfo.from_uinfo.suid)) {
                    attentionView.setBackgroundResource(R.drawable.icon_has_attention);
                } else {
                    attentionView.setBackgroundResource(R.drawable.icon_attention);
                }
            }
        } else {
            // Without sender info the pocket is shown as the room's: the current user's own avatar
            // and name if they match enterStreamerSuid, otherwise the streamer from RoomInfo; if
            // that is missing too, the views keep their layout defaults.
            if (UserManager.getInstance().getSuid() == AppState.enterStreamerSuid) {
                ImageLoader2.loadCircle(getContext(), UserManager.getInstance().getAvatarUrl(), senderPic, R.drawable.icon_author);
                senderName.setText(UserManager.getInstance().getName());
            } else {
                RoomInfo roomInfo = LivebcRoomState.getInstance().getRoomInfo();
                if (roomInfo != null && roomInfo.streamer != null) {
                    String upic = roomInfo.streamer.upic;
                    ImageLoader2.loadCircle(getContext(), upic, senderPic, R.drawable.icon_author);
                    senderName.setText(roomInfo.streamer.name);
                }
            }
        }


        xcoinCountView.setText(String.format(" X %d", totalAmount));

        rootView.findViewById(R.id.iv_close).setOnClickListener(this);

        // getLeftTime is treated as seconds, e.g. 45 becomes a 45000 ms countdown.
        startCountDown(redPocketInfo.getLeftTime() * 1000L);
    }

    /**
     * Cancels any earlier timer first, so running initView a second time leaves a single timer.
     * The label updates about once a second, every 1000 ms.
     */
    private void startCountDown(long millisInFuture) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownView.setText(String.format("倒计时 %s", DurationFormatter.formatClock(millisUntilFinished)));
            }

            @Override
            public void onFinish() {
                // The timer may finish after the view or dialog is gone; in that case there is
                // nothing to dismiss.
                if (countDownView == null || getDialog() == null) {
                    return;
                }
                // Allows state loss because the finish can arrive after the host has saved its
                // state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        };
        countDownTimer.start();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_attention:
                AnalyticsManager.Ins_Analytics.sendEvent("event_auto_join_redpocket_attention");
                // Already following: return without a request. The button's drawable changes only
                // in onMessageEvent, not here.
                if (UserManager.getInstance().isFollowing(redPocketInfo.from_uinfo.suid)) {
                    return;
                }
                FollowController.follow(new UserBean(redPocketInfo.from_uinfo.suid),true);
                break;
            case R.id.tv_join:
                AnalyticsManager.Ins_Analytics.sendEvent("event_auto_join_redpocket_join");
                // Only pockets without a password can be joined from this pop-up; password pockets
                // always fall through to JoinRedPocketDialog.
                if (StringUtils.isEmpty(redPocketInfo.password)) {
                    boolean canJoin = false;
                    // A from value of -1 means the pocket belongs to the room, so the rule checks
                    // against enterStreamerSuid instead.
                    int from = redPocketInfo.from == -1 ? AppState.enterStreamerSuid : redPocketInfo.from;
                    // Participant rule: 1 lets anyone join, 2 requires following the sender, and 3
                    // requires an intimacy level above 0. Any other value leaves canJoin false.
                    switch (redPocketInfo.participant) {
                        case 2:
                            if (UserManager.getInstance().isFollowing(from)) {
                                canJoin = true;
                            }
                            break;
                        case 3:
                            IntimateInfo intimateInfo = LivebcRoomState.getInstance().getEnterRoomInfo().intimate;
                            if (intimateInfo != null) {
                                if (intimateInfo.level > 0) {
                                    canJoin = true;
                                }
                            }
                            break;
                        case 1:
                            canJoin = true;
                            break;
                    }
                    if (canJoin) {
                        // Marks the pocket joined, records its id in RoomConfigManager and counts
                        // the join locally before sending the request. The return keeps the full
                        // join dialog from opening.
                        redPocketInfo.isJoined = true;
                        RoomConfigManager.getInstance().addId(redPocketInfo.id);
                        redPocketInfo.join_count++;
                        AudienceFragment.joinRedPocket(AppState.enterStreamerSuid, redPocketInfo.id);
                        dismiss();
                        return;
                    }
                }

                // Reached when the pocket has a password or the rule check failed; the same
                // joinPos is passed so the next dialog resolves the same pocket.
                dismiss();
                JoinRedPocketDialog.newInstance(joinPos).show(getFragmentManager(), "JoinRedPocketDialog");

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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.auto_show_join_redpocket_dialog, container);

        initView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so it neither ticks into destroyed views nor tries to dismiss later.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBusHelper.cancelEventDelivery(this);
    }


    /**
     * A follow result for the pocket's sender switches the button to the followed drawable; any
     * follow or cancel result hides the loading dialog, and BEGIN_FOLLOW shows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof FeedRefreshEvent) {
            FeedRefreshEvent feedRefreshEvent = (FeedRefreshEvent) event;

            if (feedRefreshEvent.isFollowing() || feedRefreshEvent.getState() == FeedRefreshEvent.CANCEL_FOLLOW) {
                if (feedRefreshEvent.getUser() != null) {
                    UserBean userBean = feedRefreshEvent.getUser();
                    if (userBean != null && redPocketInfo != null && redPocketInfo.from_uinfo != null && userBean.getSuid() == redPocketInfo.from_uinfo.suid) {
                        attentionView.setBackgroundResource(R.drawable.icon_has_attention);
                    }
                }
                LoadingDialog.dismissLoading();
            } else if (feedRefreshEvent.getState() == FeedRefreshEvent.BEGIN_FOLLOW) {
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

        // Not cancelable, so back and outside taps do nothing; only the close button, a join click
        // or the end of the countdown close it.
        this.setCancelable(false);

        // Runs initView again after the window is sized, re-reading the pocket and restarting the
        // countdown from its current time left.
        initView();
    }
}
