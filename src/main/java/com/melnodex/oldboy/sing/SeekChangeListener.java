/*
 * One listener serves all three mixer sliders, told apart by view id. Each change goes to the
 * view's current studio; with no studio, changes are ignored.
 */
package com.melnodex.oldboy.sing;

import android.widget.SeekBar;

import com.melnodex.oldboy.R;

/**
 * Mixer panel sliders: music (track 0) and voice (track 1) volume from 0 to 100, and the key,
 * whose middle position is the original key; one step is one semitone.
 */
class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {

    static final int TRACK_MUSIC = 0;
    static final int TRACK_VOICE = 1;

    private final TongingCtrlView view;

    SeekChangeListener(TongingCtrlView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes while no studio is attached are dropped, not stored, so the sliders and the
        // sound can differ until they are moved again.
        if (view.songStudio == null) {
            return;
        }
        int id = seekBar.getId();
        if (id == R.id.audio_process_music) {
            // Volume is progress over 100, e.g. 75 becomes 0.75. fromUser is not checked, so
            // changes set from code also apply.
            view.songStudio.setVolume(TRACK_MUSIC, progress / 100f);
        } else if (id == R.id.audio_process_rensheng) {
            view.songStudio.setVolume(TRACK_VOICE, progress / 100f);
        } else if (id == R.id.audio_process_key) {
            // The key position is also kept in a static field on SingActivity, outside this view.
            SingActivity.progress = progress;
            // The offset is measured from half the bar's maximum. Example: with a maximum of 20,
            // progress 13 gives +3 and progress 7 gives -3; integer division puts the centre of an
            // odd maximum at its lower half.
            view.songStudio.setPitch(progress - seekBar.getMax() / 2);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
