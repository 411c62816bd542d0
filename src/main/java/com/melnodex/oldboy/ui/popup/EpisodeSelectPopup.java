/*
 * Shows a full-screen grid of episodes for picking a different one to play. It reads the playing
 * index from PlayerManager when it opens. It also sets the host window to fullscreen and logs a
 * show event. A tap on another episode stops playback and passes the position to the portrait
 * player activity. It then redraws both the old and new rows and logs a click event. Tapping the
 * background or the close icon dismisses the popup and reapplies fullscreen to the activity.
 */
package com.melnodex.oldboy.ui.popup;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.LandscapeXuanJiAdapter;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;

import java.util.List;

public class EpisodeSelectPopup extends BasePopup implements View.OnClickListener {

    private RelativeLayout mainLayout;
    private RecyclerView episodeList;
    private Activity activity;
    private List<CommonBean> episodes;
    /**
     * Position of the episode treated as playing: read at construction and updated after each
     * switch.
     */
    private int currentIndex;

    public EpisodeSelectPopup(Activity activity, CommonBean topic, List<CommonBean> episodes) {
        super(activity, LayoutInflater.from(activity).inflate(R.layout.land_select_episodes_layout,
                null), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // init() runs before setupEpisodeList, which uses the episodeList view field.
        init();
        this.activity = activity;
        this.episodes = episodes;
        currentIndex = PlayerManager.getInstance().getPlayIndex();
        setAnimationStyle(R.style.RightFade);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupEpisodeList();
        AnalyticsManager.Ins_Analytics.sendEvent("event_select_episodes_show");
    }

    private void setupEpisodeList() {
        // Episodes are laid out five to a row.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 5);
        episodeList.setLayoutManager(layoutManager);
        LandscapeXuanJiAdapter xuanJiAdapter = new LandscapeXuanJiAdapter(episodes,false);
        episodeList.setAdapter(xuanJiAdapter);
        xuanJiAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions outside the list are ignored.
                if (position < 0 || position >= episodes.size()){
                    return;
                }
                Activity activity = EpisodeSelectPopup.this.activity;
                // Tapping the current episode does nothing and sends no analytics event.
                if (position == currentIndex) return;
                // Only a portrait player host switches episodes; in any other activity
                // currentIndex stays put, but the click event is still sent.
                if (activity instanceof PortraitVideoPlayActivity) {
                    PlayerManager.getInstance().stop();
                    ((PortraitVideoPlayActivity) activity).setVolume(position);
                    // Both rows are refreshed before currentIndex moves, since the old value is
                    // needed. For example, with episode 2 playing, a tap on 5 redraws rows 5 and
                    // 2, then sets currentIndex to 5.
                    xuanJiAdapter.notifyDataItemChange(position);
                    xuanJiAdapter.notifyDataItemChange(currentIndex);
                    currentIndex = position;
                }
                AnalyticsManager.Ins_Analytics.sendEvent("event_select_episodes_click");
            }
        });
    }

    @Override
    protected void initViews(View contentView) {
        mainLayout = contentView.findViewById(R.id.rl_main);
        mainLayout.setOnClickListener(this);
        contentView.findViewById(R.id.ic_close).setOnClickListener(this);
        episodeList = contentView.findViewById(R.id.rv_select);
    }

    @Override
    public void dismiss() {
        // Fullscreen is reapplied after the popup closes.
        super.dismiss();
        ScreenUtils.setFullScreen(activity);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ic_close:
            // Both the background and the close icon dismiss the popup.
            case R.id.rl_main:
                dismiss();
                break;
        }
    }
}
