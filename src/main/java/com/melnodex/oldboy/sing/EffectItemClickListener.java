/*
 * Updates the adapter's selection first and then asks the panel to apply it, so the new position
 * is stored before applySelectedEffect runs.
 */
package com.melnodex.oldboy.sing;

import android.view.View;
import android.widget.AdapterView;

/**
 * Selects the tapped effect and applies it to the studio.
 */
class EffectItemClickListener implements AdapterView.OnItemClickListener {

    private final TongingCtrlView view;

    EffectItemClickListener(TongingCtrlView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        // Without an adapter the selection is not stored, but applySelectedEffect still runs.
        if (view.effectAdapter != null) {
            view.effectAdapter.setSelectedIndex(position);
        }
        view.applySelectedEffect();
    }
}
