/*
 * Drives the press-and-hold voice recording panel of the chat input area. A touch listener on the
 * record button moves the panel between normal, recording and cancel states. It starts and stops
 * recording through the shared AudioPlayer and reports each step to an AudioRecordListener.
 * Dragging the finger more than 100 pixels above the press point marks the take as cancelled. The
 * completion callback checks that flag before reporting success, too-short or failure. Two
 * expanding, fading wave views animate while a press is active; the second starts one second after
 * the first through a Handler message.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.common.BaseApplicatoin;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.chat.base.BaseInputFragment;
import com.tencent.qcloud.tim.uikit.utils.SoftKeyBoardUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

public class VoiceFragment extends BaseInputFragment {

    private static final String TAG = VoiceFragment.class.getSimpleName();
    private View mBaseView;

    /**
     * One animation set per wave view, by matching index; each view needs its own set so the two
     * waves can run out of phase.
     */
    private AnimationSet[] mAnimationSet = new AnimationSet[2];
    private View[] mAnimationViews = new View[2];

    private static final int AUDIO_STATUS_NORMAL = 1;
    private static final int AUDIO_STATUS_RECORDING = 2;
    private static final int AUDIO_STATUS_CANCEL = 3;

    private ImageView mAudioBtn;
    private TextView mAudioTopTipTv;
    private AudioRecordListener mAudioRecordListener;

    /**
     * Y of the press, relative to the button; later moves and the release are measured against it
     * to detect an upward drag.
     */
    private float mStartRecordY;
    /**
     * True while the current take should be dropped; the completion callback reports nothing while
     * it is set.
     */
    private boolean mAudioCancel;

    private int mCurrentAudioStatus = AUDIO_STATUS_NORMAL;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The panel height is forced to the stored soft keyboard height.
        mBaseView = inflater.inflate(R.layout.chat_inputvoice_fragment, container, false);
        ViewGroup.LayoutParams params = mBaseView.getLayoutParams();
        params.height = SoftKeyBoardUtil.getSoftKeyBoardHeight();
        mBaseView.setLayoutParams(params);
        initView(mBaseView);
        return mBaseView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With these views cleared, setCurrentStatus still records the status but skips every view
        // update.
        mAudioBtn = null;
        mAudioTopTipTv = null;
        cancelWaveAnimation();
    }

    /**
     * Callbacks for the host, called on the touch thread except the three result callbacks, which
     * run inside AudioPlayer's completion callback.
     */
    public interface AudioRecordListener {
        boolean checkAudioPermission();

        void onRecordStart();

        void onRecordSuccess(int duration);

        void onRecordFailed();

        void onRecordCancel();

        void onRecordStop();

        void onRecordTooShort();
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Starts the second wave only if the press is still active; after a release
                    // within the second, the status is already normal and it stays still.
                    if (mCurrentAudioStatus != AUDIO_STATUS_NORMAL) {
                        mAnimationViews[1].startAnimation(mAnimationSet[1]);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showWaveAnimation() {
        mAnimationViews[0].startAnimation(mAnimationSet[0]);
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private void cancelWaveAnimation() {
        if (mAnimationViews != null) {
            for (View mAnimationView : mAnimationViews) {
                mAnimationView.clearAnimation();
            }
        }
    }

    /**
     * Builds an endlessly repeating two-second pulse that scales from 1x to 2.5x around the view
     * centre while fading from full to 0.1 alpha.
     */
    private AnimationSet initAnimationSet() {

        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 2.5f, 1f, 2.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(2000);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0.1f);
        alphaAnim.setDuration(2000);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(alphaAnim);
        return animationSet;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {
        mAudioBtn = view.findViewById(R.id.audio_btn);
        mAudioTopTipTv = view.findViewById(R.id.audio_top_tip_tv);
        View view1 = view.findViewById(R.id.audio_wave_view1);
        View view2 = view.findViewById(R.id.audio_wave_view2);
        // Runs before the views are looked up by index, so the tip shows the normal prompt as soon
        // as the panel appears.
        setCurrentStatus(AUDIO_STATUS_NORMAL);
        mAnimationSet[0] = initAnimationSet();
        mAnimationSet[1] = initAnimationSet();
        mAnimationViews[0] = view1;
        mAnimationViews[1] = view2;

        mAudioBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TUIKitLog.i(TAG, "mSendAudioButton onTouch action:" + event.getAction());
                // Without a listener or audio permission the press does nothing; every path
                // returns false so the button's own touch handling still runs.
                if (mAudioRecordListener == null) {
                    return false;
                }

                if (!mAudioRecordListener.checkAudioPermission()) {
                    TUIKitLog.i(TAG, "audio record checkPermission failed");
                    return false;
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Starts out cancelled; the first move or release within the threshold
                        // clears it, so a completion that arrives before either is not reported.
                        mAudioCancel = true;
                        mStartRecordY = event.getY();
                        setCurrentStatus(AUDIO_STATUS_RECORDING);
                        showWaveAnimation();
                        mAudioRecordListener.onRecordStart();

                        AudioPlayer.getInstance().startRecord(new AudioPlayer.Callback() {
                            @Override
                            public void onCompletion(Boolean success) {
                                int duration = AudioPlayer.getInstance().getDuration();
                                TUIKitLog.i(TAG, "recordComplete duration:" + duration);
                                if (mAudioCancel) {
                                    return;
                                }
                                // A zero duration counts as a failure; otherwise a duration below
                                // 1000 is too short (800 calls onRecordTooShort, 1500 calls
                                // onRecordSuccess(1500)).
                                if (success && duration != 0) {
                                    if (duration < 1000) {
                                        mAudioRecordListener.onRecordTooShort();
                                    } else {
                                        mAudioRecordListener.onRecordSuccess(duration);
                                    }
                                } else {
                                    mAudioRecordListener.onRecordFailed();
                                }
                            }
                        });
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // With the press at y=300, a move to y=180 gives -120, which enters the
                        // cancel state; a move back to y=250 gives -50 and resumes recording.
                        if (event.getY() - mStartRecordY < -100) {
                            mAudioCancel = true;
                            // The status guard makes onRecordCancel fire once per drag into the
                            // zone, not on every move event.
                            if (mCurrentAudioStatus != AUDIO_STATUS_CANCEL) {
                                setCurrentStatus(AUDIO_STATUS_CANCEL);
                                mAudioRecordListener.onRecordCancel();
                            }
                        } else {
                            // Right after the press the status is already recording, so the first
                            // in-range move only clears the flag; onRecordStart is sent again only
                            // when coming back from the cancel state.
                            if (mAudioCancel && mCurrentAudioStatus != AUDIO_STATUS_RECORDING) {
                                setCurrentStatus(AUDIO_STATUS_RECORDING);
                                mAudioRecordListener.onRecordStart();
                            }
                            mAudioCancel = false;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The final position decides whether the take is kept; the flag is set
                        // before stopRecord so the completion callback sees this decision.
                        if (event.getY() - mStartRecordY < -100) {
                            mAudioCancel = true;
                        } else {
                            mAudioCancel = false;
                        }
                        // Returning to the normal status also keeps a pending delayed wave message
                        // from starting the second animation.
                        setCurrentStatus(AUDIO_STATUS_NORMAL);
                        cancelWaveAnimation();
                        mAudioRecordListener.onRecordStop();
                        AudioPlayer.getInstance().stopRecord();
                        return false;
                }
                return false;
            }
        });
    }

    /**
     * 设置三种状态下的不同布局
     *
     * @param status 三种状态
     */
    public void setCurrentStatus(int status) {
        // The status is stored before the null check, so the touch logic and the wave handler
        // still see it after the views are released; an unknown value is stored but changes no
        // text.
        mCurrentAudioStatus = status;
        if (mAudioBtn == null || mAudioTopTipTv == null) {
            return;
        }
        switch (status) {
            case AUDIO_STATUS_NORMAL:
                mAudioTopTipTv.setText("按住说话");
                mAudioTopTipTv.setTextColor(ContextCompat.getColor(BaseApplicatoin.getContext(), R.color.common_text_black_3_color));
                break;
            case AUDIO_STATUS_RECORDING:
                mAudioTopTipTv.setText("松手发送，上滑取消");
                mAudioTopTipTv.setTextColor(ContextCompat.getColor(BaseApplicatoin.getContext(), R.color.common_text_black_3_color));
                break;
            case AUDIO_STATUS_CANCEL:
                mAudioTopTipTv.setText("松手取消发送");
                mAudioTopTipTv.setTextColor(ContextCompat.getColor(BaseApplicatoin.getContext(), R.color.audio_record_cancel_tip_color));
                break;
            default:
                break;
        }
    }

    /**
     * Until this is called, touches on the record button are ignored.
     */
    public void setAudioRecordListener(AudioRecordListener audioRecordListener) {
        mAudioRecordListener = audioRecordListener;
    }
}
