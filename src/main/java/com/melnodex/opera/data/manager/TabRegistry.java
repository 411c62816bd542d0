/*
 * Builds, on each call, the lists the main screen's tab bar uses: fragment classes, tab items and
 * two icon lists, all in the same order. The news entry appears in each list only while
 * newsEnabled is set. That flag must not change between fetching the lists for one tab bar, or
 * their indexes stop lining up.
 */
package com.melnodex.opera.data.manager;

import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.ui.view.frg.DanceMusicFrg;
import com.melnodex.opera.ui.view.frg.HomeFrg;
import com.melnodex.opera.ui.view.frg.MineHomeFrg;
import com.melnodex.opera.ui.view.frg.WebNewsFrg;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tabs: the opera channel, dance tunes, news (when on) and "mine". The four
 * lists are parallel, so the tab bar's view index also picks the icons. "Mine" has id 0, the tab
 * that shows the download badge, and comes last.
 */
public class TabRegistry {

    private static final TabRegistry INSTANCE = new TabRegistry();

    /**
     * Off by default. Off gives three tabs; on gives four, and "mine" moves from index 2 to 3.
     */
    private boolean newsEnabled = false;

    public static TabRegistry getInstance() {
        return INSTANCE;
    }

    public void setNewsEnabled(boolean enabled) {
        newsEnabled = enabled;
    }

    public List<Class<?>> getTabClasses() {
        List<Class<?>> classes = new ArrayList<>();
        classes.add(HomeFrg.class);
        classes.add(DanceMusicFrg.class);
        if (newsEnabled) {
            classes.add(WebNewsFrg.class);
        }
        classes.add(MineHomeFrg.class);
        return classes;
    }

    public List<DownloadTask> getTabItems() {
        List<DownloadTask> items = new ArrayList<>();
        // Each entry's id and category belong to the fragment at the same index in getTabClasses.
        items.add(tab(3, "戏曲", 3));
        items.add(tab(6, "舞曲", 6));
        if (newsEnabled) {
            items.add(tab(-1, "资讯", 0));
        }
        items.add(tab(0, "我的", 0));
        return items;
    }

    /**
     * Title and name get the same text; other task fields keep their defaults.
     */
    private static DownloadTask tab(int id, String title, int category) {
        DownloadTask task = new DownloadTask();
        task.id = id;
        task.title = title;
        task.name = title;
        task.category = category;
        return task;
    }

    /**
     * Must keep the order of getTabClasses, and a new tab needs an entry in all four lists.
     */
    public List<Integer> getNormalIcons() {
        List<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.opera_tab_home);
        icons.add(R.drawable.opera_tab_dance);
        if (newsEnabled) {
            icons.add(R.drawable.opera_tab_news);
        }
        icons.add(R.drawable.opera_tab_mine);
        return icons;
    }

    public List<Integer> getSelectedIcons() {
        List<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.opera_tab_home_sel);
        icons.add(R.drawable.opera_tab_dance_sel);
        if (newsEnabled) {
            icons.add(R.drawable.opera_tab_news_sel);
        }
        icons.add(R.drawable.opera_tab_mine_sel);
        return icons;
    }
}
