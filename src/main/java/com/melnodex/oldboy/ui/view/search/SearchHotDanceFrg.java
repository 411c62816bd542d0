/*
 * Shows two pages in a ViewPager, a hot-keyword list and a dance music list, with two text tabs
 * above them. The hotTabSelected flag records which page is selected; page swipes and tab taps
 * both update it and call updateTabStyles to recolor the tabs. A hot-key listener given before the
 * view exists is kept and passed to the hot-keyword page when the view is built.
 */
package com.melnodex.oldboy.ui.view.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseFragment;
import com.melnodex.oldboy.ui.base.adapter.CommonPagerAdapter;
import com.melnodex.oldboy.ui.view.frg.DanceMusicFrg;

import java.util.ArrayList;
import java.util.List;

public class SearchHotDanceFrg extends BaseFragment {
    private TextView hotTab;
    private TextView newTab;
    private boolean hotTabSelected = true;
    /**
     * Makes the dance music analytics event fire at most once per instance, on the first switch to
     * that page.
     */
    private boolean danceEventSent = false;
    private ViewPager viewPager;
    private List<Fragment> pagerFragments;
    private DanceMusicFrg danceMusicFrg;
    private SearchHotKeyFrg hotKeyFrg;
    private SearchHotKeyFrg.HotKeyListener hotKeyListener;

    private void initView(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        hotTab = (TextView) rootView.findViewById(R.id.tv_hot);
        newTab = (TextView) rootView.findViewById(R.id.tv_new);
        // Sets the tab colors for the starting state, which matches the pager being set to page 0
        // below.
        updateTabStyles();

        hotKeyFrg = new SearchHotKeyFrg();
        danceMusicFrg = DanceMusicFrg.newInstance(false);

        pagerFragments = new ArrayList<>();
        pagerFragments.add(hotKeyFrg);
        pagerFragments.add(danceMusicFrg);

        // Page order is fixed: 0 is hot keywords, 1 is dance music, matching the tab indexes used
        // in the listeners below.
        CommonPagerAdapter adapter = new CommonPagerAdapter(SearchHotDanceFrg.this, pagerFragments, null);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

       // Applies a listener that arrived before the view existed, when hotKeyFrg was still null.
       if(hotKeyListener != null){
           hotKeyFrg.setHotKeyListener(hotKeyListener);
       }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for setCurrentItem from tab taps, so the tabs follow the
                // pager whichever way the page changes.
                if (position == 0) {
                    hotTabSelected = true;
                } else {
                    hotTabSelected = false;
                    if (!danceEventSent) {
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_DANCE_MUSIC", "搜索");
                        danceEventSent = true;
                    }
                }
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        hotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the already selected tab does nothing; otherwise the flag and styles
                // change first and the pager follows.
                if (hotTabSelected) {
                    return;
                }
                hotTabSelected = true;
                updateTabStyles();
                viewPager.setCurrentItem(0);
            }
        });

        newTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hotTabSelected) {
                    return;
                }
                hotTabSelected = false;
                updateTabStyles();
                viewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_dance_music,
                container, false);

        initView(rootView);

        return rootView;
    }

    /**
     * Works both before and after the view is built: it stores the listener for initView and also
     * sets it on an existing hot-keyword page.
     */
    public void setHotKeyListener(SearchHotKeyFrg.HotKeyListener hotKeyListener) {
        if (hotKeyFrg != null) {
            hotKeyFrg.setHotKeyListener(hotKeyListener);
        }
        this.hotKeyListener = hotKeyListener;
    }

    /**
     * Resets both tabs to the unselected color and background, then highlights only the selected
     * one, so exactly one tab shows as selected.
     */
    public void updateTabStyles() {
        setTabTextColor(hotTab, R.color.dark_text_1);
        setTabTextColor(newTab, R.color.dark_text_1);
        hotTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_search_un_selector));
        newTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_search_un_selector));

        if (hotTabSelected) {
            setTabTextColor(hotTab, R.color.theme_color);
            hotTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_search_selector));
        } else {
            setTabTextColor(newTab, R.color.theme_color);
            newTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_search_selector));
        }
    }

    public void setTabTextColor(TextView tab, int resId) {
        // Resolves the color through the main activity held in AppState, not this fragment's
        // context.
        tab.setTextColor(ContextCompat.getColor(AppState.MainActivity,resId));
    }
}
