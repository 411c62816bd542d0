/*
 * Shows the "my" page, whose three rows open the download, history and settings pages and log an
 * analytics event for each. The download row carries a badge with the task count. initViews sets
 * the badge from DownloadManager and registers DownloadCountObserver on EventBus, so later count
 * changes update the badge. onDestroyView unregisters that observer.
 */
package com.melnodex.opera.ui.view.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.opera.R;
import com.melnodex.opera.core.event.EventBus;
import com.melnodex.opera.core.event.EventType;
import com.melnodex.opera.core.observer.DownloadEventAdapter;
import com.melnodex.opera.core.observer.DownloadObserver;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.opera.stats.analytics.Analytics;
import com.melnodex.opera.ui.base.LoadableFrg;
import com.melnodex.opera.ui.helper.FragmentNavigator;
import com.melnodex.ui.utils.BadgeUtils;

/**
 * 我的页面：下载、历史、设置入口
 */
public class MineHomeFrg extends LoadableFrg
        implements View.OnClickListener {

    private static final String TAG = MineHomeFrg.class.getSimpleName();
    private RelativeLayout downloadRow;
    private View dockBadge;
    private RelativeLayout historyRow;
    private RelativeLayout settingRow;
    /**
     * Created in initViews and unregistered in onDestroyView.
     */
    private DownloadObserver downloadObserver;

    @Override
    protected View createContentView(ViewGroup parent) {
        View root = getInflater().inflate(R.layout.fragment_mine, parent, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        downloadRow = root.findViewById(R.id.ry_download);
        downloadRow.setOnClickListener(this);
        dockBadge = root.findViewById(R.id.dock_tv);

        historyRow = root.findViewById(R.id.ry_history);
        historyRow.setOnClickListener(this);

        settingRow = root.findViewById(R.id.ry_setting);
        settingRow.setOnClickListener(this);

        downloadObserver = new DownloadCountObserver();
        EventBus.getInstance().register(EventType.OBSERVER_DOWNLOAD,
                downloadObserver);
        updateBadge(DownloadManager.getInstance().getTaskCount());
        // Nothing is loaded for this page, so the state is set to 2 straight away.
        setState(2);
    }

    @Override
    protected void reset() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ry_download:
                DownloadHomeFrg downloadHomeFrg = new DownloadHomeFrg();
                FragmentNavigator.open(downloadHomeFrg, "DownloadHomeFrg");
                Analytics.Ins_Analytics.logEvent("EVENT_MINE_DOWNLOAD");
                break;
            case R.id.ry_history:
                // The history page is built through newInstance, while the download and settings
                // pages are built with their constructors.
                HistoryFrg history = HistoryFrg.newInstance();
                FragmentNavigator.open(history, "HistoryFrg");
                Analytics.Ins_Analytics.logEvent("EVENT_MINE_HISTORY");
                break;
            case R.id.ry_setting:
                SettingFrg setting = new SettingFrg();
                FragmentNavigator.open(setting, "SettingFrg");
                Analytics.Ins_Analytics.logEvent("EVENT_SYSTEM_SETTING");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(EventType.OBSERVER_DOWNLOAD,
                downloadObserver);
    }

    private class DownloadCountObserver extends DownloadEventAdapter {
        @Override
        public void onDownloadCountChanged(int colId, int total) {
            // Only count changes affect this page; collection changes are ignored.
            updateBadge(total);
        }

        @Override
        public void onCollectionChanged(int colId) {
        }
    }

    /**
     * A total of 0 hides the badge; other totals are shown as text, capped so that 7 shows "7" and
     * 150 shows "99+". Nothing is drawn while the badge view is absent.
     */
    private void updateBadge(int total) {
        if (dockBadge != null) {
            if (total == 0) {
                BadgeUtils.hide(getActivity(), dockBadge);
            } else {
                String text = total > 99 ? "99+" : ("" + total);
                BadgeUtils.show(getActivity(), dockBadge, text);
            }
        }
    }
}
