/*
 * Fragment that inflates R.layout.empty_fullline_adview and nothing more: initData and initView
 * are empty, and isEventBus returns false.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.os.Bundle;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.base.BaseFragmentV2;

public class EmptyFragment extends BaseFragmentV2 {
    @Override
    protected int getLayoutId() {
        return R.layout.empty_fullline_adview;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(Bundle bundle) {
    }

    @Override
    protected boolean isEventBus() {
        return false;
    }
}
