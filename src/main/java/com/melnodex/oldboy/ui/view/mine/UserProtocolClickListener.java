/*
 * Opens WebViewActivity with NetworkApi's service policy URL and a title, under the same url and
 * title extras that PrivacyClickListener uses. The two classes must change together.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.content.Intent;
import android.view.View;

import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.network.NetworkApi;

/**
 * Opens the user agreement page from the login screen's policy line, as the other login screens do.
 */
class UserProtocolClickListener implements View.OnClickListener {
    final LoginFrg frg;

    UserProtocolClickListener(LoginFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(frg.getActivity(), WebViewActivity.class);
        intent.putExtra("url", NetworkApi.getServicePolicyUrl());
        intent.putExtra("title", "用户协议");
        frg.startActivity(intent);
    }
}
