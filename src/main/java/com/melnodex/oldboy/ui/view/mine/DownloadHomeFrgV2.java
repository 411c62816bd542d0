/*
 * Shows downloads as two tabs, video and dance music, on top of BaseTabFragment. initData clears
 * and refills the fragment list, the titles and tabIndexes, then calls setupIndicatorAndPager.
 * Both child fragments receive arguments from the same CommonBean named "我的下载". The download
 * observer is registered in onCreate and removed in onDestroy, and only album removal makes it
 * call retry().
 */
package com.melnodex.oldboy.ui.view.mine;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.callback.DownloadListener2;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.callback.DownloadObserver;
import com.melnodex.oldboy.thirdparty.indicator.TabIndicatorAdapter2;
import com.melnodex.oldboy.ui.base.BaseTabFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class DownloadHomeFrgV2 extends BaseTabFragment {
    /**
     * Tab order must match the order in which initData adds fragments: video first, music second.
     */
    private String[] tabTitles = new String[]{"视频", "舞曲"};
    /**
     * Passed to TabIndicatorAdapter2 and cleared in initData; nothing in this class adds entries
     * to it.
     */
    private List<Integer> tabIndexes = new ArrayList<>();

    @Override
    protected String getEmptyButtonText() {
        return "去下载";
    }

    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_dload_list;
    }

    @Override
    protected String getEmptyText() {
        return "您还没有下载内容，快去下载吧～";
    }

    @Override
    protected View.OnClickListener getEmptyButtonListener() {
        return new RetryClickListener(this);
    }

    protected void onRetryLoad() {
    }

    @Override
    protected void onNavigatorCreated(CommonNavigator navigator) {
        if (navigator != null) {
            // Tabs are laid out to fit the navigator's width rather than scroll.
            navigator.setAdjustMode(true);
            navigator.setAdapter(new TabIndicatorAdapter2(getViewPager(), getTitles(), tabIndexes));
        }
    }

    @Override
    protected String getTitle() {
        return "我的下载";
    }

    @Override
    protected void initData() {
        // Skips the work when the fragment is not attached.
        if (!isAdded()) {
            return;
        }
        setState(STATE_SUCCESS);
        // Clearing first keeps a repeated initData call from duplicating tabs or fragments.
        getFragments().clear();

        getTitles().clear();
        tabIndexes.clear();

        CommonBean commonBean = new CommonBean();
        commonBean.mName = "我的下载";
        // mFrPath falls back to "下载" when no resource bean was supplied.
        commonBean.mFrPath = this.mResBean == null ? "下载" : this.mResBean.mFrPath;


        // An exact, case-sensitive manufacturer match picks the V2 detail fragments; every other
        // device gets the original pair.
        if (Build.MANUFACTURER.equals("vivo") || Build.MANUFACTURER.equals("OPPO")) {
            Fragment fragment = new DownloadVideoDetailFrgV2();
            fragment.setArguments(commonBean.toBundle());
            getFragments().add(fragment);

            fragment = new DownloadMusicDetailFrgV2();
            fragment.setArguments(commonBean.toBundle());
            getFragments().add(fragment);
        } else {
            Fragment fragment = new DownloadVideoDetailFrg();
            fragment.setArguments(commonBean.toBundle());
            getFragments().add(fragment);

            fragment = new DownloadMusicDetailFrg();
            fragment.setArguments(commonBean.toBundle());
            getFragments().add(fragment);
        }


        // Titles are added after the fragments, in the same order, before the pager is set up.
        getTitles().addAll(Arrays.asList(tabTitles));

        setupIndicatorAndPager();
    }

    private class DownloadHomeV2Observer extends DownloadListener2 {

        @Override
        public void onAlbumRemoved(int uniqueId) {
            retry();
        }

        @Override
        public void onCountChanged(int uniqueId, int state) {}
    }

    private DownloadObserver observer = new DownloadHomeV2Observer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageManager.getInstance().addObserver(MessageID.OBSERVER_DOWNLOAD, observer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().removeObserver(MessageID.OBSERVER_DOWNLOAD, observer);
    }
}
