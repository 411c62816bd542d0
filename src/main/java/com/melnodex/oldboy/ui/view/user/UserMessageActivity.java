/*
 * Hosts UserMessageFrg and opens it at the tab index given by the go_page extra.
 */
package com.melnodex.oldboy.ui.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;

public class UserMessageActivity extends BaseActivity {

    /**
     * With no extra, the fragment opens at tab 0.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, UserMessageActivity.class));
    }

    /**
     * page is the tab index. UserMessageFrg treats 2 specially by also opening an account notice
     * page.
     */
    public static void startWithPage(Context context, int page) {
        Intent intent = new Intent(context, UserMessageActivity.class);
        intent.putExtra("go_page", page);
        context.startActivity(intent);
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color), 0);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_message;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Defaults to 0 when the screen is started through start(), which selects the first tab.
        int intExtra = getIntent().getIntExtra("go_page", 0);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_fl, UserMessageFrg.newInstanceAtPage(intExtra)).commitAllowingStateLoss();
    }

    @Override
    protected void initListeners() {

    }

}
