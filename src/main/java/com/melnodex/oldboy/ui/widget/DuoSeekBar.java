/*
 * A compound view that pairs a SeekBar with elapsed and total time labels inflated from
 * view_duo_seekbar. The player feeds it through setDuration, setProgress and setSecondaryProgress.
 * The bar's own listener keeps the elapsed label in step with the thumb. When the user lets go,
 * the chosen position goes to PlayerSeekListener. While the user is dragging, setProgress is
 * ignored so playback doesn't pull the thumb away.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.ui.utils.DurationFormatter;

public class DuoSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private TextView currentTimeView, totalTimeView;
    private Context context;
    private boolean isTracking = false, secondaryEnabled = true;
    private PlayerSeekListener seekListener = null;

    public DuoSeekBar(Context context) {
        this(context, null);
    }

    public DuoSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View.inflate(context, R.layout.view_duo_seekbar, this);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        currentTimeView = findViewById(R.id.current);
        totalTimeView = findViewById(R.id.total);
        seekBar = findViewById(R.id.seek_progress);
        seekBar.setOnSeekBarChangeListener(DuoSeekBar.this);
    }

    /**
     * Zeroes progress and max and shows the ayp_null_time string as the total.
     */
    private void resetProgress() {
        seekBar.setProgress(0);
        seekBar.setMax(0);
        totalTimeView.setText(R.string.ayp_null_time);
    }

    public void setProgress(int progress) {
        if (!isTracking) {
            seekBar.setProgress(progress);
        }
    }

    public void setDuration(int duration) {
        totalTimeView.setText(DurationFormatter.formatClock(duration));
        seekBar.setMax(duration);
    }

    public void setSecondaryProgress(int progress) {
        if (secondaryEnabled) {
            // progress is a percentage of max; for example, 40 with max 250000 gives 100000. The
            // long cast keeps the product from overflowing int, as 100 * 30,000,000 would.
            seekBar.setSecondaryProgress((int) ((long) progress * seekBar.getMax() / 100));
        } else {
            seekBar.setSecondaryProgress(0);
        }
    }

    public void updateState(PlayState playState) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for user drags and for setProgress alike, so the label follows either source.
        currentTimeView.setText(DurationFormatter.formatClock(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekListener != null) {
            seekListener.seekTo(seekBar.getProgress());
        }
        // isTracking is cleared after seekTo, so a setProgress made from inside that callback is
        // still ignored.
        isTracking = false;
    }

    public void setPlayerSeekBarListener(PlayerSeekListener listener) {
        this.seekListener = listener;
    }

    public interface PlayerSeekListener {
        void seekTo(int seek);
    }
}
