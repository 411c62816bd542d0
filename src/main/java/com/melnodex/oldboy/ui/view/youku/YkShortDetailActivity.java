/*
 * Plays one Youku video from a CommonBean in the intent extras and hosts YkShortRecommendFrg below
 * it for related videos. initViews puts a SimpleYoukuPlayer in the normal container and starts it
 * with the bean's third-party id. It also adds a window-sized container over the decor view and
 * attaches the recommendation fragment with a RecommendSelectListener. Lifecycle, configuration
 * and focus calls are forwarded to the player: start and resume after super, pause and stop before
 * it. Back first leaves the player's full screen. On destroy, the watched progress is reported in
 * seconds.
 */
package com.melnodex.oldboy.ui.view.youku;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.thirdparty.youku.YoukuTracker;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.video.SimpleYoukuPlayer;
import com.melnodex.oldboy.video.UiListener;

public class YkShortDetailActivity extends BaseActivity {
    FrameLayout playerContainer, fullscreenContainer;
    CommonBean bean;

    boolean playerStarted = false;

    SimpleYoukuPlayer player;


    public static void start(Activity context, CommonBean bean) {
        Intent intent = new Intent(context, YkShortDetailActivity.class);
        if (bean!=null) {
            intent.putExtras(bean.toBundle());
        }
        context.startActivity(intent);
    }


    @Override
    protected void initViews(Bundle bundle) {

        Intent intent = getIntent();
        if (intent != null) {
            bean = CommonBean.getBeanFmBundle(intent.getExtras());
        }

        playerContainer = (FrameLayout) findViewById(R.id.player_container_view_normal);
        fullscreenContainer = new FrameLayout(this);
        // -1 is MATCH_PARENT, so the container covers the whole window once it is added to the
        // decor view.
        fullscreenContainer.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        ((ViewGroup) getWindow().getDecorView()).addView(fullscreenContainer);
        player = new SimpleYoukuPlayer(this);
        // The player is initialised and given its listener before it is attached and before play
        // is called.
        player.init(this);
        player.setUiListener(playerListener);
        player.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        playerContainer.addView(player);
        if (bean!=null) {
            player.play(bean.mThirdPartyId);
        }

        // With a null bean, the fragment gets no arguments.
        YkShortRecommendFrg fragment = YkShortRecommendFrg.newInstance(bean);
        FragmentManager mAppCompatSupportFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = mAppCompatSupportFragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        // commitAllowingStateLoss lets the transaction go through even if the activity's state was
        // already saved, though the change may then not survive a restore.
        ft.commitAllowingStateLoss();

        fragment.setListener(new RecommendSelectListener(this));

        // The page view is only reported when a bean is present, like play() above.
        if (bean != null) {
            YoukuTracker.reportPageView(bean.mYkChannelKey);
        }

    }

    /**
     * Field initializers run at construction, so this listener exists before initViews passes it
     * to setUiListener.
     */
    private UiListener playerListener = new PlayerUiListener(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_yk_paly;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // Outside full screen, back finishes the activity directly instead of calling super.
        if (player != null && player.isFullScreen()) {
            player.exitFullScreen();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != player) {
            player.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != player) {
            player.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (null != player) {
            // The player pauses before super, so playback stops before the activity leaves the
            // foreground.
            player.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (null != player) {
            player.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Portrait is requested before teardown so that a landscape full-screen request is not
        // left in place.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (player != null) {
            // Reported only when playback progressed; both values are divided by 1000 with integer
            // division, so 125400 becomes 125 and 30999 becomes 30.
            if (player.getPlayProgress() > 0) {
                int duration = player.getDuration() / 1000;
                int playTime = player.getPlayProgress() / 1000;
                YoukuTracker.reportPlayProgress(bean.mYkChannelKey,duration,playTime,bean.mThirdPartyId);
            }
            player.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (player != null) {
            player.onWindowFocusChanged(hasFocus);
        }
    }


}
