/*
 * start stores the lists in static fields and launches this activity with only the index, and
 * onCreate takes them over. onCreate builds a black FrameLayout holding a ViewPager, plus a select
 * bar when both a config and a selection list are given. Each page change refreshes the bar's
 * label from the shared selection list, and onDestroy clears the static fields once the activity
 * is finishing.
 */
package com.melnodex.local.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows picked local media one page each, starting at index: pictures full screen, videos by
 * their thumbnail, a tap on a video plays it in the system player. When opened from the picker
 * (config given), the bar at the bottom selects or unselects the page's item in the picker's own
 * selection list, up to the config's maximum count.
 */
public class LocalDataDetailActivity extends AppCompatActivity {

    private static final String EXTRA_INDEX = "index";
    /**
     * Value of getType that marks a video.
     */
    private static final int TYPE_VIDEO = 1;

    /** The lists are handed over in memory: media items are not parcelable. */
    private static List<? extends LocalMedia> pendingMedia;
    private static LocalPickConfig pendingConfig;
    /**
     * Kept by reference, not copied, so toggling here changes the caller's own list.
     */
    private static List<LocalMedia> pendingSelected;

    private List<? extends LocalMedia> mediaList;
    private LocalPickConfig config;
    private List<LocalMedia> selected;
    private TextView selectView;
    private ViewPager pager;

    /**
     * Does nothing for a null activity or an empty list; the media list is copied, so the caller
     * adding or removing items later does not change the pages.
     */
    public static void start(Activity activity, int index, List<? extends LocalMedia> mediaList,
                             LocalPickConfig config, List<LocalMedia> selected) {
        if (activity == null || mediaList == null || mediaList.isEmpty()) {
            return;
        }
        pendingMedia = new ArrayList<>(mediaList);
        pendingConfig = config;
        pendingSelected = selected;
        Intent intent = new Intent(activity, LocalDataDetailActivity.class);
        intent.putExtra(EXTRA_INDEX, index);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are null when no start has run in this process, or after onDestroy cleared them,
        // and then the activity closes at once.
        mediaList = pendingMedia;
        config = pendingConfig;
        selected = pendingSelected;
        if (mediaList == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The select bar exists only when the activity opens with both a config and a selection
        // list; otherwise selectView stays null and updateSelectView returns early.
        if (config != null && selected != null) {
            selectView = new TextView(this);
            selectView.setTextColor(Color.WHITE);
            selectView.setTextSize(16);
            selectView.setGravity(Gravity.CENTER);
            selectView.setBackgroundColor(0x80000000);
            // 14 dp in pixels, for example 42 px at density 3.
            int pad = (int) (14 * getResources().getDisplayMetrics().density);
            selectView.setPadding(pad, pad, pad, pad);
            selectView.setOnClickListener(v -> toggleSelect());
            root.addView(selectView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        setContentView(root);
        pager.setAdapter(new MediaPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelectView();
            }
        });
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // Clamps the index into the list; with 5 items, 7 becomes 4 and -2 becomes 0.
        pager.setCurrentItem(Math.max(0, Math.min(index, mediaList.size() - 1)));
        // Sets the label for the first page shown, whatever page-change events have fired.
        updateSelectView();
    }

    private LocalMedia current() {
        int position = pager.getCurrentItem();
        // Guards the index against the list size; null stops toggleSelect and shows the unselected
        // label.
        return position < mediaList.size() ? mediaList.get(position) : null;
    }

    private void toggleSelect() {
        LocalMedia media = current();
        if (media == null) {
            return;
        }
        // Removal is always allowed, but adding stops at the config's maximum; with max 9 and 9
        // selected, a tap on a new item changes nothing.
        if (selected.contains(media)) {
            selected.remove(media);
        } else if (selected.size() < config.getMaxCount()) {
            selected.add(media);
        }
        updateSelectView();
    }

    private void updateSelectView() {
        if (selectView == null) {
            return;
        }
        LocalMedia media = current();
        boolean isSelected = media != null && selected.contains(media);
        // The label holds the selected-state word and the count against the maximum; 3 of 9
        // selected reads (3/9).
        selectView.setText((isSelected ? "已选择" : "选择") + " (" + selected.size() + "/"
                + config.getMaxCount() + ")");
    }

    private void play(LocalMedia media) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path goes out as a file Uri with a video type for any player app; if none can start,
        // the exception is printed and the page stays.
        intent.setDataAndType(Uri.fromFile(new File(media.getPath())), "video/*");
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when finishing, so a recreate for a configuration change still finds the
        // lists.
        if (isFinishing()) {
            pendingMedia = null;
            pendingConfig = null;
            pendingSelected = null;
        }
    }

    private class MediaPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final LocalMedia media = mediaList.get(position);
            Context context = container.getContext();
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Videos show their thumbnail when there is one; otherwise the path itself is loaded,
            // as for pictures.
            String source = media.getType() == TYPE_VIDEO && media.getThumb() != null
                    ? media.getThumb() : media.getPath();
            Glide.with(context).load(source).into(imageView);
            if (media.getType() == TYPE_VIDEO) {
                // Only video pages react to taps, which open the external player.
                imageView.setOnClickListener(v -> play(media));
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
