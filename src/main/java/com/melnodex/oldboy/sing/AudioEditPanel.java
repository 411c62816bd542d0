/*
 * Builds slider rows at runtime inside two layout containers and turns user drags into studio
 * calls. init must run first: it reads the smart-match delay and the saved volumes, then adds the
 * rows. Before init every slider and text field is null, so showMove, showMoveGuide and
 * hideEditViews do nothing. One listener serves all three sliders and tells them apart by
 * identity. delayTime is always autoDelayTime plus the slider offset, and release cuts the link to
 * the studio so later drags change nothing.
 */
package com.melnodex.oldboy.sing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallavia.ksing.utils.AudioDelayUtil;
import com.melnodex.common.util.ToastUtils;
import com.melnodex.oldboy.R;
import com.garretra.songstudio.SongStudio2;
import com.garretra.songstudio.SongStudioInterface;

/**
 * The tuning panel of the audio post-production page: voice and music volume in the volume tab,
 * and moving the voice against the music in the move tab. delayTime is the voice move in ms
 * (positive: earlier), starting from the smart match autoDelayTime; the song keeps it on save.
 */
class AudioEditPanel implements SeekBar.OnSeekBarChangeListener {

    /** The move slider covers -MAX_MOVE_MS..MAX_MOVE_MS in MOVE_STEP_MS steps. */
    static final int MAX_MOVE_MS = 1000;
    /**
     * Together these give the move slider 2 * 1000 / 10 = 200 steps, with the middle step 100
     * standing for no move.
     */
    static final int MOVE_STEP_MS = 10;

    final Activity activity;
    /**
     * Not final: release sets it to null, and onProgressChanged checks for that.
     */
    SongStudioInterface songStudio;
    final ViewGroup rootView;

    /**
     * Read once in init; the move slider's middle position maps to exactly this delay.
     */
    long autoDelayTime;
    long delayTime;

    private SeekBar voiceSeekBar;
    private SeekBar musicSeekBar;
    private SeekBar moveSeekBar;
    private TextView moveText;
    private TextView guideText;

    /**
     * Takes the fragment's current activity, so the fragment must be attached when this runs.
     */
    AudioEditPanel(RecordMakeFragment fragment, SongStudio2 songStudio, ViewGroup rootView) {
        this(fragment.getActivity(), songStudio, rootView);
    }

    AudioEditPanel(Activity activity, SongStudioInterface songStudio, ViewGroup rootView) {
        this.activity = activity;
        this.songStudio = songStudio;
        this.rootView = rootView;
    }

    void init() {
        autoDelayTime = AudioDelayUtil.getAutoDelayTime(activity);
        // Until the user drags the move slider, the delay equals the smart match.
        delayTime = autoDelayTime;

        // saved[0] feeds the voice slider and saved[1] the music slider, both on the sliders'
        // 0..100 scale.
        Integer[] saved = AudioDelayUtil.getSavedSettings(activity);
        View volumeLayout = rootView.findViewById(R.id.btn_tonging_delay_layout);
        // If the container is missing or is not a ViewGroup, it is skipped and those sliders stay
        // null, so onProgressChanged never matches them.
        if (volumeLayout instanceof ViewGroup) {
            voiceSeekBar = addSlider((ViewGroup) volumeLayout, "人声", 100, saved[0]);
            musicSeekBar = addSlider((ViewGroup) volumeLayout, "伴奏", 100, saved[1]);
        }
        View moveLayout = rootView.findViewById(R.id.ll_voice_move);
        if (moveLayout instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) moveLayout;
            moveText = new TextView(activity);
            group.addView(moveText);
            // Starts at the middle, 1000 / 10 = 100, which matches the zero offset shown by
            // showMove(0) below.
            moveSeekBar = addSlider(group, "移动", 2 * MAX_MOVE_MS / MOVE_STEP_MS, MAX_MOVE_MS / MOVE_STEP_MS);
            guideText = new TextView(activity);
            guideText.setText("左右拖动滑块，移动人声对准伴奏");
            // Hidden until showMoveGuide finds that this is the first visit.
            guideText.setVisibility(View.GONE);
            group.addView(guideText);
            showMove(0);
        }
    }

    /**
     * Adds a row with a title and a slider to parent. The slider takes all the width left beside
     * the title (width 0, weight 1).
     */
    private SeekBar addSlider(ViewGroup parent, String title, int max, int progress) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView titleText = new TextView(activity);
        titleText.setText(title);
        row.addView(titleText);
        SeekBar seekBar = new SeekBar(activity);
        seekBar.setMax(max);
        // The progress is set before the listener is attached, so the starting value does not
        // reach the studio.
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
        row.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        parent.addView(row);
        return seekBar;
    }

    /**
     * offset is the user's move on top of the smart match, in ms.
     */
    private void showMove(long offset) {
        // Null until init finds the move container.
        if (moveText == null) {
            return;
        }
        if (offset == 0) {
            moveText.setText("人声没有移动");
        } else if (offset > 0) {
            moveText.setText("人声前移" + offset + "毫秒");
        } else {
            moveText.setText("人声后移" + (-offset) + "毫秒");
        }
    }

    void showTip(String tip) {
        ToastUtils.showText(tip);
    }

    /**
     * The first time the move tab opens, a line tells how to move the voice.
     */
    void showMoveGuide() {
        // The stored flag is cleared as soon as the guide shows, so the guide appears on the first
        // visit only.
        if (guideText != null && AudioDelayUtil.isFirstShowMoveTip(activity)) {
            guideText.setVisibility(View.VISIBLE);
            AudioDelayUtil.setFirstShowMoveTip(false, activity);
        }
    }

    void hideEditViews() {
        if (guideText != null) {
            guideText.setVisibility(View.GONE);
        }
    }

    /**
     * The studio is gone after the page closes: the sliders no longer reach it.
     */
    void release() {
        songStudio = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user count; programmatic progress changes are ignored.
        if (songStudio == null || !fromUser) {
            return;
        }
        if (seekBar == voiceSeekBar) {
            // progress / 100f maps 0..100 to a gain of 0.0..1.0; for example, 80 gives 0.8.
            songStudio.setVolume(SeekChangeListener.TRACK_VOICE, progress / 100f);
        } else if (seekBar == musicSeekBar) {
            songStudio.setVolume(SeekChangeListener.TRACK_MUSIC, progress / 100f);
        } else if (seekBar == moveSeekBar) {
            // Example: progress 130 on max 200 gives (130 - 100) * 10 = 300 ms, so the voice moves
            // 300 ms earlier than the smart match. Progress 70 gives -300 ms, which moves it
            // later.
            long offset = (long) (progress - seekBar.getMax() / 2) * MOVE_STEP_MS;
            delayTime = autoDelayTime + offset;
            // The studio gets the full delay, not just the user's offset.
            songStudio.setDelay(delayTime, false);
            showMove(offset);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Letting go of any slider hides the guide line.
        hideEditViews();
    }
}
