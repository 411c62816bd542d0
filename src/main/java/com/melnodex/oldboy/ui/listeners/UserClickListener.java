/*
 * Opens the user detail screen for the bound user on tap; nothing happens until bind has supplied
 * both a non-null activity and a non-null user.
 */
package com.melnodex.oldboy.ui.listeners;

import android.app.Activity;
import android.view.View;

import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.ui.view.user.UserDetailActivity;

public class UserClickListener implements View.OnClickListener {

    private Activity activity;
    private UserBean user;

    public void bind(Activity activity, UserBean bean) {
        this.activity = activity;
        this.user = bean;
    }

    @Override
    public void onClick(View view) {
        if (activity != null && user != null) {
            UserDetailActivity.start(activity, user);
        }
    }
}
