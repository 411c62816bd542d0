/*
 * Builds a three-tab pager of album lists. Each tab is an AllAlbumFrg created without its own
 * title bar and keyed by a resource id of 1, 2 or 3. initData fills the base class's page and
 * title lists in matching order, choosing that order from AppConfigManager.isSquareDanceFirst,
 * then calls setupIndicatorAndPager. onNavigatorCreated hands the same title list to the tab
 * indicator.
 */
package com.melnodex.oldboy.ui.view.frg;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.mgr.AppConfigManager;
import com.melnodex.oldboy.thirdparty.indicator.TabIndicatorAdapter2;
import com.melnodex.oldboy.ui.base.BaseTabFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class AlbumCollectionFragment extends BaseTabFragment {

    /**
     * Default tab labels. initData replaces this array when the rid 2 page goes first, and the
     * replacement stays for any later call.
     */
    private String[] titles = new String[] {  "戏曲", "广场舞", "太极" };
    private List<Integer> tabIndexes = new ArrayList<>();

    /**
     * 这里要确保fragment的顺序和tab的顺序一致
     */
    @Override
    protected void initData() {
        // Skips setup while the fragment is not attached to an activity.
        if(!isAdded()){
            return;
        }
        // Clear pages, titles and indexes together so that calling initData again does not stack
        // duplicate tabs.
        getFragments().clear();
        getTitles().clear();
        tabIndexes.clear();

        CommonBean bean = new CommonBean();
        bean.mRid = 1;
        AllAlbumFrg xiquFrg = AllAlbumFrg.newInstance(bean, false);

        CommonBean bean2 = new CommonBean();
        bean2.mRid = 3;
        AllAlbumFrg taijiFrg = AllAlbumFrg.newInstance(bean2,false);

        CommonBean bean3 = new CommonBean();
        bean3.mRid = 2;
        AllAlbumFrg gcwFrg = AllAlbumFrg.newInstance(bean3, false);

        // When the flag is false, rid 2 leads, followed by rid 1 and rid 3. Otherwise the order is
        // rid 1, rid 2, rid 3, matching the default titles.
        if(!AppConfigManager.isSquareDanceFirst()) {
            titles = new String[]{ "广场舞","戏曲","太极"};
            getFragments().add(gcwFrg);
            getFragments().add(xiquFrg);
            getFragments().add(taijiFrg);

        }else {
            getFragments().add(xiquFrg);
            getFragments().add(gcwFrg);
            getFragments().add(taijiFrg);
        }
        getTitles().addAll(Arrays.asList(titles));
        setupIndicatorAndPager();
    }

    @Override
    protected int getOffscreenPageLimit() {
        // Keeps the other pages alive up to a cap: 3 pages give 3 - 1 = 2, 6 or more give 4, and 0
        // to 2 pages give 1.
        if(getFragments().size() > 5){
            return 4;
        }
        if(getFragments().size() > 2){
            return getFragments().size() - 1;
        }
        return 1;
    }

    @Override
    protected void onNavigatorCreated(CommonNavigator navigator) {
        if(navigator == null){
            return;
        }
        // Adjust mode spreads the tabs across the navigator's width instead of letting them
        // scroll.
        navigator.setAdjustMode(true);

        // Titles and indexes are passed as live lists, so the entries refilled by initData reach
        // the indicator.
        navigator.setAdapter(new TabIndicatorAdapter2(getViewPager(), getTitles(), tabIndexes));
    }

    @Override
    protected String getTitle() {
        // The header string follows the same flag that picks the tab order.
        if(AppConfigManager.isSquareDanceFirst()) {
            return getResources().getString(R.string.album_colletion_title);
        }else {
            return getResources().getString(R.string.album_colletion_title2);
        }
    }

    protected boolean isRefreshable() {
        return false;
    }


}
