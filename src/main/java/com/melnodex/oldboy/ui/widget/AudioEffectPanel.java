/*
 * All views are built in code: an ear-monitor box, a reverb radio row and a done label.
 * Accompaniment calls go to TXAudioEffectManager keyed by trackId. The manager, observer and live
 * flag must be set before setTrack to affect that track. release stops the track and drops all
 * references.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.LocalSong;
import com.tencent.liteav.audio.TXAudioEffectManager;

/**
 * The singing page's sound panel: plays the accompaniment through the pusher's audio effect
 * manager, switches the ear monitor and picks the reverb. The page hears the ear monitor and
 * reverb choices, the accompaniment's progress, and when the panel is hidden.
 */
public class AudioEffectPanel extends LinearLayout {

    public interface AudioEffectListener {
        void onEarMonitorChanged(boolean isEarMonitorOpen);

        void onAudioEffectReverbChanged(int type);
    }

    public interface OnHideListener {
        void onHide();
    }

    /**
     * A button's index here is both its tag and the type sent to onAudioEffectReverbChanged; for
     * example, the fourth button reports 3.
     */
    private static final int[] REVERB_NAMES = {R.string.uis_reverb_0, R.string.uis_reverb_1, R.string.uis_reverb_2,
            R.string.uis_reverb_3, R.string.uis_reverb_4, R.string.uis_reverb_5, R.string.uis_reverb_6,
            R.string.uis_reverb_7};

    private TXAudioEffectManager effectManager;
    private TXAudioEffectManager.TXMusicPlayObserver bgmObserver;
    private AudioEffectListener effectListener;
    private OnHideListener hideListener;
    private boolean livePage;
    /**
     * Id of the accompaniment now playing, or -1 when none. Pause, resume and stop act only when
     * it is 0 or more.
     */
    private int trackId = -1;
    private final CheckBox earMonitorBox;

    public AudioEffectPanel(Context context) {
        this(context, null);
    }

    public AudioEffectPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12 dp in pixels: density 2.0 gives 24. The cast truncates, so density 1.33 gives 15.96,
        // which becomes 15.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        earMonitorBox = new CheckBox(context);
        earMonitorBox.setText(R.string.uis_ear_monitor);
        earMonitorBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyEarMonitor(isChecked);
            }
        });
        addView(earMonitorBox);

        TextView reverbTitle = new TextView(context);
        reverbTitle.setText(R.string.uis_reverb_title);
        addView(reverbTitle);

        RadioGroup reverbGroup = new RadioGroup(context);
        reverbGroup.setOrientation(HORIZONTAL);
        for (int i = 0; i < REVERB_NAMES.length; i++) {
            RadioButton button = new RadioButton(context);
            // Generated ids let the group listener find the checked button with findViewById,
            // while the index stays in the tag.
            button.setId(View.generateViewId());
            button.setTag(i);
            button.setText(REVERB_NAMES[i]);
            reverbGroup.addView(button);
            if (i == 0) {
                // The first button is checked before the group listener is attached, so the
                // default reverb 0 is never reported to the page.
                button.setChecked(true);
            }
        }
        reverbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checked = group.findViewById(checkedId);
                if (checked != null && effectListener != null) {
                    effectListener.onAudioEffectReverbChanged((Integer) checked.getTag());
                }
            }
        });
        addView(reverbGroup);

        TextView done = new TextView(context);
        done.setText(R.string.uis_panel_done);
        done.setGravity(Gravity.CENTER);
        done.setPadding(0, padding, 0, 0);
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                hide();
            }
        });
        addView(done);
    }

    /** On the live page the accompaniment goes out to the audience too. */
    public void setIsLivePage(boolean livePage) {
        this.livePage = livePage;
    }

    public void setAudioEffectManager(TXAudioEffectManager manager) {
        this.effectManager = manager;
    }

    /**
     * Must be set before setTrack, because the observer is registered for a track only when that
     * track starts.
     */
    public void setOnBgmPlayListener(TXAudioEffectManager.TXMusicPlayObserver observer) {
        this.bgmObserver = observer;
    }

    public void setAudioEffectListener(AudioEffectListener listener) {
        this.effectListener = listener;
    }

    public void setOnAudioEffectPanelHideListener(OnHideListener listener) {
        this.hideListener = listener;
    }

    /**
     * Starts playing this song as the accompaniment under this id, in place of the one before.
     */
    public void setTrack(int id, LocalSong song) {
        // With no manager or no song, nothing changes and the earlier track keeps playing.
        if (effectManager == null || song == null) {
            return;
        }
        // The old track is stopped first so only one accompaniment plays. stopPlayback resets
        // trackId before the new id is stored.
        stopPlayback();
        trackId = id;
        TXAudioEffectManager.AudioMusicParam param = new TXAudioEffectManager.AudioMusicParam(id, song.path);
        // publish follows setIsLivePage at start time; a later change does not affect the playing
        // track.
        param.publish = livePage;
        effectManager.setMusicObserver(id, bgmObserver);
        effectManager.startPlayMusic(param);
    }

    public void pausePlayback() {
        if (effectManager != null && trackId >= 0) {
            effectManager.pausePlayMusic(trackId);
        }
    }

    public void resumePlayback() {
        if (effectManager != null && trackId >= 0) {
            effectManager.resumePlayMusic(trackId);
        }
    }

    public void stopPlayback() {
        if (effectManager != null && trackId >= 0) {
            effectManager.stopPlayMusic(trackId);
        }
        // Reset even without a manager, so any pause or resume after a stop does nothing.
        trackId = -1;
    }

    /** Turns the ear monitor on or off and ticks the box to match; the page hears of it. */
    public void setEarMonitor(boolean open) {
        // When the box already matches, setChecked would fire no change event, so applyEarMonitor
        // is called directly. Otherwise setChecked fires the box's listener, which calls it.
        // Either way it runs exactly once.
        if (earMonitorBox.isChecked() == open) {
            applyEarMonitor(open);
        } else {
            earMonitorBox.setChecked(open);
        }
    }

    /** Turns the ear monitor off without asking the page (the earphones went away). */
    public void stopEarMonitor() {
        if (effectManager != null) {
            effectManager.enableVoiceEarMonitor(false);
        }
        // The listener is detached while the box is unticked so the page is not told, then a
        // listener of the same kind is put back.
        earMonitorBox.setOnCheckedChangeListener(null);
        earMonitorBox.setChecked(false);
        earMonitorBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyEarMonitor(isChecked);
            }
        });
    }

    /**
     * Shared by the box's listener and setEarMonitor. The manager is switched first and the page
     * is told second, each only if it is set.
     */
    private void applyEarMonitor(boolean open) {
        if (effectManager != null) {
            effectManager.enableVoiceEarMonitor(open);
        }
        if (effectListener != null) {
            effectListener.onEarMonitorChanged(open);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Unlike show, hide tells the listener, whether it is called by the page or by the done label.
     */
    public void hide() {
        setVisibility(GONE);
        if (hideListener != null) {
            hideListener.onHide();
        }
    }

    public void release() {
        // Stops the track while the manager is still set. After this, playback calls do nothing
        // until setAudioEffectManager is called again.
        stopPlayback();
        effectManager = null;
        bgmObserver = null;
        effectListener = null;
        hideListener = null;
    }
}
