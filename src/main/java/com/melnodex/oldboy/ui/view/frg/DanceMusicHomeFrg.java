/*
 * Hosts three tabs in a pager with an indicator: two DanceMusicListFrg lists created with
 * different flags, and a DanceMusicFrg as the third. initData rebuilds the fragment and title
 * lists, selects tab 2 by default, and jumps to DeviceInfo.CURRENT_AUDIO_PLAY_PAGE while audio is
 * playing and that value is at least 0.
 */
package com.melnodex.oldboy.ui.view.frg;

import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.indicator.TabIndicatorAdapter2;
import com.melnodex.oldboy.ui.base.BaseTabFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class DanceMusicHomeFrg extends BaseTabFragment {
    /**
     * The order must match the order in which initData adds the fragments.
     */
    private String[] tabTitles = new String[]{"最热", "最新", "全部"};
    private List<Integer> tabIndexes=new ArrayList<>();

    @Override
    protected void initData() {
        // Skips setup when the fragment is not attached. The lists are cleared before they are
        // filled, so a repeated call does not duplicate the tabs.
        if (!isAdded()) {
            return;
        }
        setState(STATE_SUCCESS);
        setDefaultIndex(2);
        getFragments().clear();
        getTitles().clear();
        tabIndexes.clear();
        DanceMusicListFrg hotFrg = DanceMusicListFrg.newInstance(true, true);
        getFragments().add(hotFrg);
        DanceMusicListFrg freshFrg = DanceMusicListFrg.newInstance(true, false);
        getFragments().add(freshFrg);
        DanceMusicFrg allFrg = DanceMusicFrg.newInstance(true);
        getFragments().add(allFrg);
        getTitles().addAll(Arrays.asList(tabTitles));
        setupIndicatorAndPager();
        if (PlayerManager.getAudioController().isPlaying()&& DeviceInfo.CURRENT_AUDIO_PLAY_PAGE>-1){
            getViewPager().setCurrentItem(DeviceInfo.CURRENT_AUDIO_PLAY_PAGE);
        }
    }

    @Override
    protected int getOffscreenPageLimit() {
        // With the three tabs added here this returns 2, so every page stays alive; more than 5
        // fragments give 4, and one or two give 1.
        if (getFragments().size() > 5) {
            return 4;
        }
        return getFragments().size() > 2 ? getFragments().size() - 1 : 1;
    }


    @Override
    public void onPageSelected(int position) {

    }

    @Override
    protected void onNavigatorCreated(CommonNavigator commonNavigator) {
        if (commonNavigator != null) {
            commonNavigator.setAdjustMode(true);
            commonNavigator.setAdapter(new TabIndicatorAdapter2(getViewPager(), getTitles(), tabIndexes));
        }
    }

    @Override
    protected String getTitle() {
        return "舞曲";
    }


    protected boolean showIndicator() {
        return true;
    }
}
