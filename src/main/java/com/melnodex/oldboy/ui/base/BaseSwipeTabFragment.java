/*
 * Swipeable tab page built on BaseTitleFrg's content hook: a row of text tabs, an indicator bar
 * under them and a ViewPager of fragments. setTabs must run before the content view is created,
 * because it fills the title and fragment lists, sizes mTabViews and builds the pager adapter that
 * createContentView binds. createContentView then sizes the indicator to one screen-width share
 * per tab, builds one TextView per title and opens the pager at mCurrentIndex. Tab clicks switch
 * the pager page, and moveIndicator slides the bar and swaps the tab colors between the old and
 * new index.
 */
package com.melnodex.oldboy.ui.base;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.adapter.FragmentTab;
import com.melnodex.oldboy.ui.base.adapter.CommonPagerAdapter;
import com.melnodex.oldboy.ui.view.MainActivity;

import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseSwipeTabFragment extends BaseTitleFrg {

    /** 滑动的view */
    private ImageView mIndicatorLine;
    private ViewPager mViewPager;
    /** tab的宽度 */
    private int mTabWidth;
    /** 自定义的adapter */
    private CommonPagerAdapter mPagerAdapter;

    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    /**
     * Starts empty and is resized to the title count in setTabData; initTabs writes one view per
     * title index, so its length must match mTitles.
     */
    private TextView[] mTabViews = new TextView[0];

    /**
     * Index of the highlighted tab; set from defTab, used as the first page shown and as the start
     * of each indicator slide.
     */
    private int mCurrentIndex = 0;

    /**
     * tab左右指针
     */
    protected ImageView mArrowLeft;
    protected ImageView mArrowRight;

    private Resources mResources;

    /**
     * 移动下面滑动的条
     */
    private void moveIndicator(int index) {
        //通过平移动画移动底部指示条
        Animation translateAnimationLeft = new TranslateAnimation(mTabWidth*mCurrentIndex, mTabWidth*index, 0, 0);
        //改变TextView的颜色
        mTabViews[mCurrentIndex].setTextColor(mResources.getColor(R.color.tab_normal_color));
        // The old tab gets the normal color and the new one the selected color before the index
        // moves.
        mTabViews[index].setTextColor(mResources.getColor(R.color.tab_select_color));
        // Updated after the animation has captured the old offset. Example: with 360 px tabs,
        // moving from 0 to 2 slides the bar from x=0 to x=720.
        mCurrentIndex = index;
        //true表示图片停在动画结束位置
        translateAnimationLeft.setFillAfter(true);
        //设置动画时间为150ms
        translateAnimationLeft.setDuration(150);
        // With fillAfter the bar stays at the new offset, which is where the next slide starts
        // from (mTabWidth*mCurrentIndex).
        mIndicatorLine.startAnimation(translateAnimationLeft);
    }

    /**
     * Holds the tab index it was built for; a click only changes the pager page.
     */
    public class TabClickListener implements View.OnClickListener{
        private int position = 0;
        public TabClickListener(int index){
            position = index;
        }
        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * create textview for per tab using coding method
     */
    private TextView createTabView(int index){
        // Uses MainActivity.Instance as the context when the fragment has no activity.
        Activity activity = getActivity();
        if (activity==null){
            activity = MainActivity.Instance;
        }
        TextView tempTab = new TextView(activity);
        // Weight 1 on every tab splits the row equally among them.
        LinearLayout.LayoutParams tempLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        tempTab.setLayoutParams(tempLp);
        if (index == mCurrentIndex){
            tempTab.setTextColor(mResources.getColor(R.color.tab_select_color));
        }else{
            tempTab.setTextColor(mResources.getColor(R.color.tab_normal_color));
        }
        tempTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tempTab.setGravity(Gravity.CENTER);
        tempTab.setText(mTitles.get(index));
        tempTab.setTypeface(Typeface.SERIF, Typeface.BOLD);

        return tempTab;
    }

    private void initTabs(View rootView){
        LinearLayout tempTabLayout = (LinearLayout) rootView.findViewById(R.id.titleTabsLayout);
        // One clickable TextView per title, in title order, so tab i selects page i.
        for (int i=0; i<mTitles.size(); i++){
            mTabViews[i] = createTabView(i);
            mTabViews[i].setOnClickListener(new TabClickListener(i));
            tempTabLayout.addView(mTabViews[i]);
        }
        // With a single tab the whole row is hidden and only the pager remains.
        if (mTitles.size()==1)
            tempTabLayout.setVisibility(View.GONE);
    }

    private void initViewPager(View rootView){
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mPagerAdapter);
        // Opens on the default tab passed to setTabs.
        mViewPager.setCurrentItem(mCurrentIndex);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        mPagerAdapter.notifyDataSetChanged();

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
        }
    }

    private void initIndicator(View rootView){
        /** 界面的宽度 */
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = getActivity();
        if (activity==null){
            activity = MainActivity.Instance;
        }
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The tab width below is this width divided by the title count. Example: 1080 px with 3
        // titles gives 360 px; with no titles the divisor falls back to 1 and the width stays
        // 1080.
        int screenWidth = dm.widthPixels;
        /** tab的宽度 */
        mTabWidth = screenWidth/(mTitles.size()==0?1:mTitles.size());
        mIndicatorLine = (ImageView) rootView.findViewById(R.id.iv_bottom_line);
        // The bar is one tab wide and 8 px tall, aligned with the bottom of the divider view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mTabWidth, 8);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.bottom_dividing);
        mIndicatorLine.setLayoutParams(layoutParams);
    }

    /**
     * The order matters: mResources and mTabWidth must be set before tabs are colored and the bar
     * is sized, and the pager is bound last.
     */
    @Override
    protected final View createContentView(ViewGroup body) {
        View rootView = getInflater().inflate(R.layout.fragment_swipetab_templete, body, false);
        mResources = getResources();
        initIndicator(rootView);
        initTabs(rootView);
        initViewPager(rootView);
        return rootView;
    }

    protected void setTabData(List<FragmentTab> tabs,int defTab){
        // defTab is stored even when tabs is null; the lists only grow here, so a second call
        // appends to the earlier tabs.
        mCurrentIndex = defTab;
        if (tabs!=null){
            for (FragmentTab tab:tabs){
                mTitles.add(tab.title);
                mFragments.add(tab.fragment);
            }
            mTabViews = new TextView[mTitles.size()];
        }
    }
    public void setTabs(List<FragmentTab> tabs,int defTab){
        setTabData(tabs,defTab);
        // The adapter receives the same lists that setTabData filled.
        mPagerAdapter = new CommonPagerAdapter(this, mFragments, mTitles);
    }

    protected void selectTabByTitle(String title) {
        // Does nothing before the adapter and pager exist or for an empty title; otherwise it
        // selects the first page whose adapter title equals it, and leaves the page unchanged when
        // none matches.
        if (mPagerAdapter == null || mViewPager == null) return;
        if (StringUtils.isEmpty(title)) return;
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            if (title.equals(mPagerAdapter.getPageTitle(i))) {
                mViewPager.setCurrentItem(i);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
