/*
 * Hosts the screen shown after leaving a live room, for either the streamer or a viewer. The two
 * static starters write intent extras, and initListeners reads "is_streamer" to pick
 * FinishDetailFragment or UserLiveFinishFrg, adding it into fl_content.
 */
package com.melnodex.oldboy.live.anchor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.audience.UserLiveFinishFrg;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;

/**
 * 主播或观众退出直播间查看详情界面
 */
public class LiveFinishDetailActivity extends BaseActivity {

    /**
     * Viewer entry: it forces is_streamer to false and passes the streamer info and room cover on
     * to UserLiveFinishFrg.
     */
    public static void startUserFinish(Context ctx, SimpleUserInfo streamInfo, String roomPic) {
        Intent intent = new Intent(ctx, LiveFinishDetailActivity.class);
        intent.putExtra("is_streamer", false);
        intent.putExtra("streamer_info", streamInfo);
        intent.putExtra("room_pic", roomPic);
        ctx.startActivity(intent);
    }

    /**
     * With isOverDianTai false, the viewer branch runs with no streamer_info or room_pic extras.
     */
    public static void startStreamerFinish(Context ctx, boolean isOverDianTai) {
        Intent intent = new Intent(ctx, LiveFinishDetailActivity.class);
        intent.putExtra("is_streamer", isOverDianTai);
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_finish_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.dialog_bg_color), 0);
        Intent intent = getIntent();
        LoadableFrg fg;
        // The default is true, so an intent without the extra shows the streamer statistics.
        if (intent.getBooleanExtra("is_streamer", true)) {
            fg = new FinishDetailFragment();
        } else {
            SimpleUserInfo streamInfo = intent.getParcelableExtra("streamer_info");
            String roomPic = intent.getStringExtra("room_pic");
            fg = UserLiveFinishFrg.newInstance(streamInfo, roomPic);
        }
        // commitAllowingStateLoss lets the add go through even after the activity's state was
        // saved, at the cost of the add possibly not being restored.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fg).commitAllowingStateLoss();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }
}
