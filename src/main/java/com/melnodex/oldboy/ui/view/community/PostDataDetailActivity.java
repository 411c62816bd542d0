package com.melnodex.oldboy.ui.view.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer for the media of a post or comment, one page per item, opened at the item
 * that was tapped. A picture shows its url; a video (getType() 1) shows its thumbnail. The top
 * bar (back and "n/total") is the plugin that the video controls hide while they show.
 */
public class PostDataDetailActivity extends BaseActivity {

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
        intent.putParcelableArrayListExtra(KEY_MEDIA_LIST, new ArrayList<>(mediaList));
        intent.putExtra(KEY_POSITION, position);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private ArrayList<PostMediaBean> mediaList;
    private View pluginView;
    private TextView indexView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_data_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarColor(this, Color.BLACK, 0);
        mediaList = getIntent().getParcelableArrayListExtra(KEY_MEDIA_LIST);
        if (mediaList == null || mediaList.isEmpty()) {
            finish();
            return;
        }
        int position = getIntent().getIntExtra(KEY_POSITION, 0);
        if (position < 0 || position >= mediaList.size()) {
            position = 0;
        }
        pluginView = findViewById(R.id.media_plugin_ll);
        indexView = (TextView) findViewById(R.id.media_index_tv);
        ViewPager pager = (ViewPager) findViewById(R.id.media_pager);
        pager.setAdapter(new MediaPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        pager.setCurrentItem(position, false);
        showIndex(position);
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

    /**
     * The video controls and the top bar take turns: the controls hide it while they show.
     */
    public void setPluginVisible(boolean visible) {
        if (pluginView != null) {
            pluginView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void showIndex(int position) {
        indexView.setText((position + 1) + "/" + mediaList.size());
    }

    private class MediaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PostMediaBean media = mediaList.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader2.load(media.getType() == 1 ? media.getThumb() : media.getUrl(), imageView);
            // Tapping a page shows or hides the top bar.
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
            container.removeView((View) object);
        }
    }
}
