/*
 * The bean is read again from the fragment's arguments on every tap, so what is shared is whatever
 * the page was opened with. ShareHelper receives it together with the activity.
 */
package com.melnodex.oldboy.ui.view.youku;

import android.view.View;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;

/**
 * The header's share button shares the video the page is about; without a bean or an activity it
 * does nothing.
 */
class ShareClickListener implements View.OnClickListener {
    final YkShortRecommendFrg frg;

    ShareClickListener(YkShortRecommendFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onClick(View v) {
        CommonBean bean = CommonBean.getBeanFmBundle(frg.getArguments());
        if (bean != null && frg.getActivity() != null) {
            ShareHelper.getInstance().shareVideo(frg.getActivity(), bean);
        }
    }
}
