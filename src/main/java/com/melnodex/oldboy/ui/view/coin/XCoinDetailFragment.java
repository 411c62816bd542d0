/*
 * Hosts three tabs of coin records, each an XcoinDetailCateFrg created with its category key: all,
 * in or out.
 */
package com.melnodex.oldboy.ui.view.coin;

import android.os.Bundle;

import com.melnodex.oldboy.thirdparty.indicator.TabIndicatorAdapter2;
import com.melnodex.oldboy.ui.base.BaseTabFragment;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;

import java.util.Arrays;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class XCoinDetailFragment extends BaseTabFragment {

    private String[] categoryTitles = {"全部", "收入", "支出"};

    public static XCoinDetailFragment newInstance() {
        XCoinDetailFragment fragment = new XCoinDetailFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getOffscreenPageLimit() {
        // Matches the three tabs.
        return 3;
    }

    @Override
    protected void onLeftBtnClick() {
        // Finishes the host only when NavigationUtils does not handle back and the host is not
        // MainActivity.
        if (!NavigationUtils.handleBack(getAct())) {
            if(!(getAct() instanceof MainActivity)) {
                getAct().finish();
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();

        // Both lists are cleared first so a repeated initData does not duplicate tabs. Titles and
        // fragments are added in the same order, so each index pairs a title with its page.
        getTitles().clear();
        getFragments().clear();

        getTitles().addAll(Arrays.asList(categoryTitles));
        getFragments().add(XcoinDetailCateFrg.newInstance("all"));
        getFragments().add(XcoinDetailCateFrg.newInstance("in"));
        getFragments().add(XcoinDetailCateFrg.newInstance("out"));

        setupIndicatorAndPager();
        setState(STATE_SUCCESS);
    }

    @Override
    protected void onNavigatorCreated(CommonNavigator navigator) {
        if (navigator != null) {
            // Adjust mode spreads the tabs across the full width instead of scrolling them.
            navigator.setAdjustMode(true);
            navigator.setAdapter(new TabIndicatorAdapter2(getViewPager(), getTitles(), null));
        }
    }
}
