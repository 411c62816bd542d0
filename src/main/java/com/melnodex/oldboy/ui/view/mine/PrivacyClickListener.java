/*
 * Builds an explicit intent for WebViewActivity with NetworkApi's privacy URL and a title, under
 * the extra keys url and title. UserProtocolClickListener uses the same keys, so the two must
 * change together.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.content.Intent;
import android.view.View;

import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.network.NetworkApi;

/**
 * Opens the privacy policy page from the login screen's policy line, as the other login screens do.
 */
class PrivacyClickListener implements View.OnClickListener {
    final LoginFrg frg;

    PrivacyClickListener(LoginFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(frg.getActivity(), WebViewActivity.class);
        intent.putExtra("url", NetworkApi.getPrivacyPolicyUrl());
        intent.putExtra("title", "隐私政策");
        frg.startActivity(intent);
    }
}
