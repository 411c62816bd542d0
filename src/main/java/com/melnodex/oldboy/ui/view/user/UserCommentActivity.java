/*
 * Shows the current user's comment list: it sets the status bar colour and title, then finishes
 * with a toast when nobody is logged in. When the user's suid is not positive it shows a toast and
 * stays open with no fragment. Otherwise it places a UserCommentFragment for that suid into
 * content_fl and wires the back button to finish.
 */
package com.melnodex.oldboy.ui.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;

/**
 * 用户评论列表界面
 */

public class UserCommentActivity extends FragmentActivity {

    /**
     * Launches this screen without extras; the user is read from UserManager in onCreate.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, UserCommentActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_comment);

        StatusBarUtils.setColor(this, getResources().getColor(R.color.theme_color), 0);

        ((TextView) findViewById(R.id.title_name_tv)).setText("我的评论");

        if (!UserManager.getInstance().isLoggedIn()) {
            CustomToast.showLong("还没有登录！");
            finish();
            return;
        }

        UserBean user = UserManager.getInstance().getUserData();
        // Checked after login because a logged-in session can still carry a suid of 0 or less.
        if (user.getSuid() <= 0) {
            CustomToast.showLong("未获取到关注信息，请重新登录");
            return;
        }

        UserCommentFragment frg = UserCommentFragment.newInstance(user.getSuid());
        // The fragment is added with commitAllowingStateLoss, so the transaction is not rejected
        // if the state is already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fl, frg, UserCommentFragment.class.getName()).commitAllowingStateLoss();
        findViewById(R.id.title_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
