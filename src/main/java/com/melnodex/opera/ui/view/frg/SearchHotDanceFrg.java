/*
 * Shows a two-page pager, the hot-key list on page 0 and a dance-music list on page 1, with two
 * tab labels above it. hotSelected keeps the tabs and pager in step whether the user swipes or
 * taps a tab, and updateTabs repaints both labels from that flag. A hot-key listener may be
 * supplied before or after the view exists: it is stored and applied to the hot-key page once that
 * page is created.
 */
package com.melnodex.opera.ui.view.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.opera.R;
import com.melnodex.opera.data.config.Settings;
import com.melnodex.opera.stats.analytics.Analytics;
import com.melnodex.oldboy.ui.base.BaseFragment;
import com.melnodex.oldboy.ui.base.adapter.CommonPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页中热词与广场舞音乐的切换界面
 */

public class SearchHotDanceFrg extends BaseFragment {

    private ViewPager viewPager;
    private TextView hotTab, newTab;
    /**
     * True while page 0 is selected. It is changed by onPageSelected and by the two tab clicks.
     */
    private boolean hotSelected = true;
    private List<Fragment> pages;
    private SearchHotKeyFrg hotKeyFrg;
    private DanceMusicFrg danceMusicFrg;
    /**
     * Makes the dance-music analytics event fire only once per fragment instance, on the first
     * visit to page 1.
     */
    private boolean analyticsSent = false;

    // 搜索里面的点击事件
    private SearchHotKeyFrg.HotKeyClickListener hotKeyListener;

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frament_search_dance_music, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        hotTab = (TextView) view.findViewById(R.id.tv_hot);
        newTab = (TextView) view.findViewById(R.id.tv_new);
        // Only the tab views are needed here, so the initial highlight can be painted before the
        // pages exist.
        updateTabs();

        hotKeyFrg = new SearchHotKeyFrg();
        danceMusicFrg = DanceMusicFrg.newInstance(false);

        pages = new ArrayList<Fragment>();
        pages.add(hotKeyFrg);
        pages.add(danceMusicFrg);
        viewPager.setAdapter(new CommonPagerAdapter(this, pages, null));
        viewPager.setCurrentItem(0);

        // Applies a listener that setHotKeyListener stored before this view was built.
        if (null != hotKeyListener)
            hotKeyFrg.setItemClickListener(hotKeyListener);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Any position other than 0 counts as the music page, which is the only other page.
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    hotSelected = true;
                } else {
                    hotSelected = false;
                    if (!analyticsSent) {
                        Analytics.Ins_Analytics.record("EVENT_DANCE_MUSIC", "搜索");
                        analyticsSent = true;
                    }
                }
                updateTabs();
            }
        });

        // The tab state is repainted at once. setCurrentItem then fires onPageSelected, which sets
        // the same value again and repaints again.
        hotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hotSelected) {
                    hotSelected = true;
                    updateTabs();
                    viewPager.setCurrentItem(0);
                }
            }
        });
        newTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hotSelected) {
                    hotSelected = false;
                    updateTabs();
                    viewPager.setCurrentItem(1);
                }
            }
        });
    }

    /**
     * Resets both tabs to the unselected color and background, then highlights the one that
     * hotSelected picks. This way a single call fixes both labels.
     */
    public void updateTabs() {
        setTabTextColor(hotTab, R.color.dark_text_1);
        setTabTextColor(newTab, R.color.dark_text_1);
        hotTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_search_un_selector));
        newTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_search_un_selector));
        if (hotSelected) {
            setTabTextColor(hotTab, R.color.theme_color);
            hotTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_search_selector));
        }else{
            setTabTextColor(newTab, R.color.theme_color);
            newTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_search_selector));
        }
    }

    public void setTabTextColor(TextView tab, int colorResId) {
        // The color is resolved with the context stored in Settings.MainActivity, not this
        // fragment's own context.
        tab.setTextColor(ContextCompat.getColor(Settings.MainActivity, colorResId));
    }


    /**
     * 搜索热词的启动点击
     */
    public void setHotKeyListener(SearchHotKeyFrg.HotKeyClickListener clickListener) {
        // hotKeyFrg is null until initViews runs. The listener is kept in the field either way, so
        // initViews can attach it later.
        if (null != hotKeyFrg)
            hotKeyFrg.setItemClickListener(clickListener);

        this.hotKeyListener = clickListener;
    }
}
