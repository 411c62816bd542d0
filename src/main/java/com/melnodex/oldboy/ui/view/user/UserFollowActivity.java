/*
 * Hosts one user list, either fans, follows or subscriptions, chosen by an int list id in the
 * launch intent. handleIntent reads the id and admin flag, and initViews adds UserSubscribeFrg for
 * the subscribe id or UserFollowFrg for any other id. initAfterData then sets the title from the
 * same id.
 */
package com.melnodex.oldboy.ui.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;

public class UserFollowActivity extends BaseActivity {

    //粉丝列表
    public static final int LIST_FANS_ID = 1000;
    //关注
    public static final int LIST_ATTS_ID = 1001;
    //订阅列表
    public static final int LIST_SUBSCRIBE_ID = 1002;

    /**
     * The listId should be one of the LIST_* constants; any other value gets UserFollowFrg and no
     * title.
     */
    public static void start(Context context, int listId) {
        Intent intent = new Intent(context, UserFollowActivity.class);
        intent.putExtra(KEY_LIST_ID, listId);
        context.startActivity(intent);
    }

    /**
     * The admin flag reaches UserFollowFrg only, and it has no effect for the subscribe list.
     */
    public static void startWithAdminFlag(Context context, int listId, boolean admin) {
        Intent intent = new Intent(context, UserFollowActivity.class);
        intent.putExtra(KEY_LIST_ID, listId);
        intent.putExtra(KEY_SET_ADMIN, admin);
        context.startActivity(intent);
    }

    private int listId;
    private boolean setAdmin;

    private TextView titleView;

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A missing id reads as 0, which matches no constant.
        listId = intent.getIntExtra(KEY_LIST_ID, 0);
        setAdmin = intent.getBooleanExtra(KEY_SET_ADMIN, false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_fans;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color), 0);
        titleView = findViewById(R.id.tv_fragment_title);
        // The toolbar back button finishes directly, without going through onBackPressed.
        findViewById(R.id.iv_left_btn).setOnClickListener(v -> onBackClick(v));
        BaseFeedFragment fragment;
        if (listId == LIST_SUBSCRIBE_ID) {
            fragment = UserSubscribeFrg.newInstance();
        } else {
            fragment = UserFollowFrg.newInstance(listId, setAdmin);
        }

        // The fragment is always added under the same tag, whichever list it shows.
        NavigationUtils.addFragmentToManager(getSupportFragmentManager(), R.id.content_fl, fragment, "userFansListFrg");

    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void initAfterData(Bundle savedInstanceState) {
        // An id matching none of the three constants leaves the title view unchanged.
        if (listId == LIST_FANS_ID) {
            titleView.setText("我的粉丝");
        } else if (listId == LIST_ATTS_ID) {
            titleView.setText("我的关注");
        }else if (listId == LIST_SUBSCRIBE_ID) {
            titleView.setText("我的订阅");
        }
    }


    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_SET_ADMIN = "key_set_admin";
}
