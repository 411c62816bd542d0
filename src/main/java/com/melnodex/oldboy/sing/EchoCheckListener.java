/*
 * Stores the switch state on the panel and forwards it to the panel's callback.
 */
package com.melnodex.oldboy.sing;

import android.widget.CompoundButton;

/**
 * Passes the ear-back switch of the mixer panel on to the recorder.
 */
class EchoCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final TongingCtrlView view;

    EchoCheckListener(TongingCtrlView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The state is stored even when no callback is set, so the panel still knows it.
        view.echoOn = isChecked;
        if (view.callback != null) {
            view.callback.onEchoPlugChanged(isChecked);
        }
    }
}
