/*
 * start() hands the media list to the screen as a Parcelable extra, and the view model keeps it. A
 * ViewPager builds one picture or video page per item. Each video page puts its PostMvPlayer into
 * players under its page position. Selection changes, the activity's pause and resume, and page
 * removal all find players through that array by selectedIndex, so it must hold only the video
 * pages the pager has built. onDestroy releases whatever is left.
 */
package com.melnodex.oldboy.ui.view.community;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.controller.PostMediaDetailViewModel;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.video.PostMvPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer for the media of a post or comment, one page per item, opened at the item
 * that was tapped. A picture shows its url; a video (getType() 1) plays in a PostMvPlayer, paused
 * when its page or the screen leaves and released with its page. The pages share the list and the
 * selection through PostMediaDetailViewModel. The top bar (back and "n/total") is the plugin that
 * the video controls hide while they show.
 */
public class PostDataDetailActivity extends BaseActivity {

    /**
     * Intent extra keys written by start() and read back in initViews; both sides must use the
     * same keys for the list and position to arrive.
     */
    private static final String KEY_MEDIA_LIST = "key_media_list";
    private static final String KEY_POSITION = "key_position";

    /**
     * An empty or null list opens nothing.
     */
    public static void start(Context context, int position, List<PostMediaBean> mediaList) {
        if (context == null || mediaList == null || mediaList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, PostDataDetailActivity.class);
        // putParcelableArrayListExtra takes only an ArrayList, so the list is copied into one;
        // every item must be a Parcelable PostMediaBean.
        intent.putParcelableArrayListExtra(KEY_MEDIA_LIST, new ArrayList<>(mediaList));
        // position is not checked here; initViews falls back to 0 when it lies outside the list.
        intent.putExtra(KEY_POSITION, position);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK or the platform refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private PostMediaDetailViewModel viewModel;
    /**
     * Players of the video pages the pager has built, keyed by page position; picture pages never
     * appear, so a lookup for one returns null.
     */
    private final SparseArray<PostMvPlayer> players = new SparseArray<>();
    private View pluginView;
    private TextView indexView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_data_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarColor(this, Color.BLACK, 0);
        // The view model outlives a rotation (the full-screen button), so the list and the
        // selected page are taken from the intent only the first time.
        viewModel = ViewModelProviders.of(this).get(PostMediaDetailViewModel.class);
        if (viewModel.mediaList == null) {
            viewModel.mediaList = getIntent().getParcelableArrayListExtra(KEY_MEDIA_LIST);
            viewModel.selectedIndex = getIntent().getIntExtra(KEY_POSITION, 0);
        }
        // A missing or empty extra closes the screen at once, and the return keeps the pager from
        // being built with no items.
        if (viewModel.mediaList == null || viewModel.mediaList.isEmpty()) {
            finish();
            return;
        }
        // Example: for a list of 3, a position of 5 or -1 from start() opens the first item.
        if (viewModel.selectedIndex < 0 || viewModel.selectedIndex >= viewModel.mediaList.size()) {
            viewModel.selectedIndex = 0;
        }
        pluginView = findViewById(R.id.media_plugin_ll);
        indexView = (TextView) findViewById(R.id.media_index_tv);
        ViewPager pager = (ViewPager) findViewById(R.id.media_pager);
        pager.setAdapter(new MediaPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // ViewPager calls onPageSelected only when the item changes, and the pager already sits at
        // index 0, so select is also called directly; for other indexes it runs twice for the same
        // position, which only starts that player again.
        pager.setCurrentItem(viewModel.selectedIndex, false);
        select(viewModel.selectedIndex);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.media_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the selected page's video needs pausing, because select already paused any page
        // that was left; a picture page or a null viewModel gives no player, and nothing happens.
        PostMvPlayer player = viewModel == null ? null : players.get(viewModel.selectedIndex);
        if (player != null) {
            player.onFragmentPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike play, only onFragmentResume is called here, not start.
        PostMvPlayer player = viewModel == null ? null : players.get(viewModel.selectedIndex);
        if (player != null) {
            player.onFragmentResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Players of pages the pager still holds are released in this loop; clear drops the
        // references before super.onDestroy runs.
        for (int i = 0; i < players.size(); i++) {
            players.valueAt(i).destroyAndRelease();
        }
        players.clear();
        super.onDestroy();
    }

    /**
     * The video controls and the top bar take turns: the controls hide it while they show.
     */
    public void setPluginVisible(boolean visible) {
        // pluginView stays null until initViews finds it, and for an empty list it is never found,
        // because initViews finishes first.
        if (pluginView != null) {
            pluginView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The page left pauses its video; the page selected plays its own from where it was paused.
     */
    private void select(int position) {
        // selectedIndex still holds the previous page here; when the same page is selected again,
        // nothing is paused and its player is started once more.
        PostMvPlayer left = players.get(viewModel.selectedIndex);
        if (left != null && position != viewModel.selectedIndex) {
            left.onFragmentPause();
        }
        viewModel.selectedIndex = position;
        viewModel.selectedMedia = viewModel.mediaList.get(position);
        // The index is shown 1-based: position 0 of a 5-item list reads "1/5".
        indexView.setText((position + 1) + "/" + viewModel.mediaList.size());
        // A picture page, or a video page the pager has not built yet, gives null and nothing
        // plays; instantiateItem starts that player later when it builds the page.
        play(players.get(position));
    }

    private void play(PostMvPlayer player) {
        if (player != null) {
            player.onFragmentResume();
            player.start();
        }
    }

    private class MediaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewModel.mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PostMediaBean media = viewModel.mediaList.get(position);
            if (media.getType() == 1) {
                PostMvPlayer player = new PostMvPlayer(PostDataDetailActivity.this);
                container.addView(player, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                player.init(PostDataDetailActivity.this, media.toCommonBean());
                // The player is registered under its position so that select, onPause, onResume
                // and destroyItem can find it.
                players.put(position, player);
                // The pager may build the selected page only after select has run, for example on
                // the first layout, so the player is started here in that case.
                if (position == viewModel.selectedIndex) {
                    play(player);
                }
                return player;
            }
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader2.load(media.getUrl(), imageView);
            // Tapping a picture shows or hides the top bar.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPluginVisible(pluginView.getVisibility() != View.VISIBLE);
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only video pages hold a player to release, and their entry is removed so players
            // keeps only pages that are still built.
            if (object instanceof PostMvPlayer) {
                ((PostMvPlayer) object).destroyAndRelease();
                players.remove(position);
            }
            container.removeView((View) object);
        }
    }
}
