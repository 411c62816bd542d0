/*
 * Bottom sheet built in code with a title, a 0..100 slider and a number showing the level. It
 * reads its starting level from the pipeline helper once and writes each user change straight
 * back, so the picture follows the drag. The helper stays the only holder of the level.
 */
package com.melnodex.oldboy.sing;

import android.app.Activity;
import android.support.design.widget.BottomSheetDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.common.util.DensityUtils2;

/**
 * The beauty panel of the recording page: one slider for the beauty level of the camera picture.
 */
class BeautyDialog extends BottomSheetDialog implements SeekBar.OnSeekBarChangeListener {

    private final RecordPipelineHelper pipelineHelper;
    private final TextView valueText;

    BeautyDialog(Activity activity, RecordPipelineHelper pipelineHelper) {
        super(activity);
        this.pipelineHelper = pipelineHelper;

        // 16 dp converted to pixels for this screen's density.
        int padding = (int) DensityUtils2.dpToPx(16f);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(activity);
        title.setText("美颜");
        layout.addView(title);

        SeekBar seekBar = new SeekBar(activity);
        seekBar.setMax(100);
        // The slider and the number both start from the helper, so reopening the dialog shows the
        // last level set.
        seekBar.setProgress(pipelineHelper.getBeautyLevel());
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        valueText = new TextView(activity);
        valueText.setText(String.valueOf(pipelineHelper.getBeautyLevel()));
        layout.addView(valueText);

        setContentView(layout);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are passed on, so setting the starting progress in the constructor does
        // not write the level back.
        if (fromUser) {
            pipelineHelper.setBeautyLevel(progress);
            valueText.setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
