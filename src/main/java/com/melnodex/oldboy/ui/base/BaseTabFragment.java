/*
 * Tab page for LoadableFrg subclasses that pairs a MagicIndicator tab strip with a ViewPager over
 * shared fragment and title lists. createContentView2 inflates the template, looks up the strip,
 * pager, divider, floating upload icon and content layout, and may create a head ad that is
 * refreshed on creation and on each onResume and removed with the view. Subclasses fill the lists
 * through getFragments and getTitles and then call setupIndicatorAndPager. That method builds the
 * adapter and a CommonNavigator that the subclass configures in onNavigatorCreated, binds strip to
 * pager and registers this fragment as the page listener. Page changes on PostAllFragment are
 * reported as analytics events.
 */
package com.melnodex.oldboy.ui.base;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ad.view.ListHeadAd;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.adapter.CommonPagerAdapter;
import com.melnodex.oldboy.ui.view.community.PostAllFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

public class BaseTabFragment extends LoadableFrg implements ViewPager.OnPageChangeListener {

    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();

    /**
     * Null until setupIndicatorAndPager first runs, so getNavigatorAdapter can only be called
     * after that.
     */
    private CommonNavigator mNavigator;

    private CommonPagerAdapter mPagerAdapter;

    public ViewPager mViewPager;
    private MagicIndicator mMagicIndicator;

    public LinearLayout mContentLayout;

    //头广告
    private ListHeadAd mHeadAd;

    public ImageView mFloatUploadIcon;
    private View mBottomDivider;

    // Tab shown first by setupIndicatorAndPager, 0 unless a subclass sets another.
    private int mDefaultIndex = 0;

    @Override
    protected View createContentView2(ViewGroup body) {
        View rootView = getInflater().inflate(R.layout.fragment_tabpage_templete, body, false);
        mContentLayout = (LinearLayout) rootView.findViewById(R.id.layout_content);
        mMagicIndicator = (MagicIndicator) rootView.findViewById(R.id.tabs);
        mBottomDivider = rootView.findViewById(R.id.tab_bottom_divider);
        mFloatUploadIcon = (ImageView) rootView.findViewById(R.id.iv_float_upload);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // The head ad is created only when a subclass enables it, and is given mResBean and the
        // content layout.
        if (isHeadAdEnabled()) {
            mHeadAd = new ListHeadAd(mResBean, mContentLayout);
            mHeadAd.refresh();
        }
        return rootView;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void resetData() {
    }

    /**
     * 返回Fragment列表
     *
     * @return 一个Fragment的list
     */
    public List<Fragment> getFragments() {
        // Recreates the list if it is null, so callers always get a list to fill.
        if (mFragments == null) {
            mFragments = new ArrayList<>();
        }
        return mFragments;
    }

    /**
     * 获取CommonNavigator的适配器
     */
    public CommonNavigatorAdapter getNavigatorAdapter() {
        return mNavigator.getAdapter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removed together with the view, so a recreated view builds and refreshes a new ad in
        // createContentView2.
        if (mHeadAd != null) {
            mHeadAd.removeAdView();
            mHeadAd = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The event type is the selected position as text; page 2, for example, is sent as "2".
        if (this instanceof PostAllFragment) {
            //社区热帖页切换事件的统计
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "" + position);
            AnalyticsManager.Ins_Analytics.sendEvent("hot_post_page", map);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad is refreshed on every resume while the view exists.
        if (mHeadAd != null) {
            mHeadAd.refresh();
        }
    }

    /**
     * CommonNavigator创建或数据刷新后回调，由子类设置其Adapter与样式
     *
     * @param navigator CommonNavigator实例
     */
    protected void onNavigatorCreated(CommonNavigator navigator) {

    }


    /**
     * 返回MagicIndicator的底部的分割线
     *
     * @return 底部的分割线
     */
    public View getBottomDivider() {
        return mBottomDivider;
    }

    /**
     * 返回MagicIndicator实例
     *
     * @return MagicIndicator的实例
     */
    public MagicIndicator getMagicIndicator() {
        return mMagicIndicator;
    }

    /**
     * 返回所有的tab页标题
     */
    public List<String> getTitles() {
        if (mTitles == null) {
            mTitles = new ArrayList<>();
        }
        return mTitles;
    }

    /**
     * 返回ViewPager实例
     */
    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * 获取CommonPagerAdapter的实例.
     */
    public CommonPagerAdapter getPagerAdapter() {
        return mPagerAdapter;
    }

    public void setupIndicatorAndPager() {
        // Later calls on the same view only refresh the existing adapter and let the subclass
        // restyle the navigator. The lists are shared, so edits made through getFragments and
        // getTitles appear.
        PagerAdapter adapter = mPagerAdapter;
        // After view recreation the new pager has no adapter, so this check fails and the full
        // setup runs again on the new views.
        if (adapter != null && mViewPager.getAdapter() == adapter) {
            adapter.notifyDataSetChanged();
            onNavigatorCreated(mNavigator);
            return;
        }
        mPagerAdapter = new CommonPagerAdapter(this, mFragments, mTitles);
        // The navigator is handed to the subclass before the strip takes it, so its adapter and
        // style are set first.
        mNavigator = new CommonNavigator(getAct());
        onNavigatorCreated(mNavigator);
        mMagicIndicator.setNavigator(mNavigator);
        // Binding relays pager scrolling and selection to the strip.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        LinearLayout titleContainer = mNavigator.getTitleContainer();
        // Dividers appear only between titles, inset 15 dp at each end and drawn with the splitter
        // drawable.
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        titleContainer.setDividerPadding(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(getAct(), 15.0));
        titleContainer.setDividerDrawable(getResources().getDrawable(R.drawable.simple_splitter));
        mPagerAdapter = new CommonPagerAdapter(this, mFragments, mTitles);
        mViewPager.setOffscreenPageLimit(getOffscreenPageLimit());

        // This fragment receives page events, which feeds the analytics in onPageSelected.
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(mPagerAdapter);
        // Always opens on the default tab, whatever page was shown before.
        mViewPager.setCurrentItem(mDefaultIndex);
    }

    /**
     * 默认设置ViewPager的离屏数量为1
     *
     * @return 获取mViewPager的离屏数量
     */
    protected int getOffscreenPageLimit() {
        return 1;
    }


    /**
     * Takes effect only on the next full setup, because refresh calls return before
     * setCurrentItem.
     */
    protected void setDefaultIndex(int index) {
        mDefaultIndex = index;
    }

    /**
     * Off by default; subclasses return true to get the head ad in createContentView2.
     */
    protected boolean isHeadAdEnabled() {
        return false;
    }


}
