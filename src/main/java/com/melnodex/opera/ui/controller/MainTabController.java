/*
 * Builds the main screen's bottom tab bar and its ViewPager from the lists held by TabRegistry,
 * and keeps the two in step. attach must run first: it reads the registry, inflates one tab view
 * per non-null task, adds the matching fragment page, and registers for download events, which
 * detach undoes. Clicks, selectTab requests and page swipes all end in a ViewPager position, after
 * which refreshTabStyles recolours the tabs. The dock view in the tab whose task id is 0 shows
 * while downloads are active and is hidden whenever the last page is showing.
 */
package com.melnodex.opera.ui.controller;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.melnodex.oldboy.App;
import com.melnodex.opera.R;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.opera.core.event.EventBus;
import com.melnodex.opera.core.event.EventType;
import com.melnodex.opera.core.observer.DownloadEventAdapter;
import com.melnodex.opera.core.observer.DownloadObserver;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.manager.TabRegistry;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.opera.util.RemoteConfig;
import com.melnodex.opera.ui.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class MainTabController implements View.OnClickListener {
	
	private static final String TAG = MainTabController.class.getSimpleName() ;
	
	/**
	 * Pager adapter that creates each page's fragment on its first getItem call and keeps it in
	 * its TabInfo, so later calls return the same instance. Page positions follow the order of
	 * addTab calls.
	 */
	public class TabsAdapter extends FragmentPagerAdapter {
	    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	    private final Context context;
	    private final ViewPager pager;

	    /**
	     * One page: the fragment class and arguments used to build it, its title, and the fragment
	     * once built, which is null until then.
	     */
	    class TabInfo {
	    	private final Class<?> fragmentClass;
	    	private final Bundle args;
	        public String title;
	        public Fragment fragment;

	        TabInfo(String id, String title, Class<?> _fragmentClass, Bundle _args) {
	            fragmentClass = _fragmentClass;
	            args = _args;
	            this.title = title;
	            fragment = null;
	        }
	    }

	    public TabsAdapter(FragmentManager fm, ViewPager pager) {
	        super(fm);
	        // The context is the static MainActivity.Instance, so MainActivity must set Instance
	        // before a controller is attached; MainActivity.onCreate does so before
	        // initControllers.
	        this.context = MainActivity.Instance;
	        this.pager = pager;
	        this.pager.setAdapter(this);
	    }

	    public void addTab(String tabTxt, String title, Class<?> fragmentClass, Bundle args) {
	        tabs.add(new TabInfo(tabTxt, title, fragmentClass, args));
	        // ViewPager expects this call whenever the page count changes after it already holds
	        // the adapter.
	        this.notifyDataSetChanged();
	    }

	    @Override
	    public final int getCount() {
	        return tabs.size();
	    }

	    @Override
	    public final Fragment getItem(int position) {
	        TabInfo tab = tabs.get(position);
	        if (tab.fragment == null) {
	            tab.fragment = Fragment.instantiate(context, tab.fragmentClass.getName(), tab.args);
	        }
	        return tab.fragment;
	    }
	    
		@Override
		public CharSequence getPageTitle(int position) {
	        // An empty list gives no title; otherwise the position wraps modulo the tab count,
	        // e.g. position 5 with 3 tabs reads tab 2.
	        if (tabs.size() == 0)
	        	return null;
	        return tabs.get(position % tabs.size()).title;
		}

	    /**
	     * Forwards onResume only to fragments that were built and are currently added; pages never
	     * created are skipped.
	     */
	    public void resumeFragments() {
	        for (TabInfo info : tabs) {
	            if (info != null && info.fragment != null && info.fragment.isAdded()) {
	            	info.fragment.onResume();
	            }
	        }
	    }

	    /**
	     * Counterpart of resumeFragments, calling onPause on the same subset of fragments.
	     */
	    public void pauseFragments() {
	        for (TabInfo info : tabs) {
	            if (info != null && info.fragment != null && info.fragment.isAdded()) {
	            	info.fragment.onPause();
	            }
	        }
	    }
	}

	private int selectedColor ;
	private int normalColor ;

	private FragmentManager fragmentManager ;
	private Fragment currentFragment ;
	
	private FragmentActivity activity ;
	private LayoutInflater inflater ;
	private ViewPager viewPager ;

	private TabsAdapter tabsAdapter = null;

	private LinearLayout tabPanel ;
	private List<Class<?>> tabClasses = null;
	/**
	 * Registry tasks by registry index; a null entry is a tab that is not shown, so registry index
	 * and page position differ once a null has been passed.
	 */
	private List<DownloadTask> tabItems = new ArrayList<>() ;
	private List<Integer> normalIcons = new ArrayList<>() ;
	private List<Integer> selectedIcons = new ArrayList<>() ;
	private List<View> tabViews = new ArrayList<View>();
	
	private TabHost.OnTabChangeListener tabChangeListener = null;
	/**
	 * Tab id requested through selectTab before initTabs ran; -1 means none is waiting.
	 */
	private int pendingTabId = -1;
	private boolean ready = false;
	/**
	 * Number of tabs actually shown, which is also the next page position handed out in initTabs.
	 */
	private int tabCount = 0;
	
	/**
	 * Makes initDockVisibility read the count from DownloadManager only once.
	 */
	private boolean initialTabApplied = false;
	/**
	 * Stays null if no tab with task id 0 is shown, and then every dock update does nothing.
	 */
	private View dockView ;

	public MainTabController() {
		// Colours come from the application context, so the controller can be built before attach
		// gives it an activity.
		selectedColor = ContextCompat.getColor(App.getContext(), R.color.theme_color);
		normalColor = ContextCompat.getColor(App.getContext(), R.color.main_tab_normal_color);
	}
	
	public void attach(FragmentActivity activity) {
		this.activity = activity;
		fragmentManager = this.activity.getSupportFragmentManager();
		// 初始化Tab
		initTabs();
		
		// From here until detach, download count changes reach downloadObserver, which reads
		// viewPager, so registration has to follow initTabs.
		EventBus.getInstance().register(EventType.OBSERVER_DOWNLOAD, downloadObserver);
	}

	/**
	 * Call this when the activity is destroyed, so download counts no longer reach its tab bar.
	 */
	public void detach() {
		EventBus.getInstance().unregister(EventType.OBSERVER_DOWNLOAD, downloadObserver);
	}
	
	private void initTabs() {
		inflater = LayoutInflater.from(activity);
		tabPanel = (LinearLayout) activity.findViewById(R.id.main_tab_panel);
		viewPager = (ViewPager) activity.findViewById(R.id.main_pager);
		// Pages within five positions of the current one are kept alive, so switching among nearby
		// tabs does not tear their views down.
		viewPager.setOffscreenPageLimit(5);

		// Width 0 with weight 1 gives each tab an equal share of the panel width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

		// Only the string "true", in any letter case, enables news; a missing value compares as
		// false.
		boolean newsVisible = "true".equalsIgnoreCase((String) RemoteConfig.getInstance().getValue("enable_news"));
		TabRegistry.getInstance().setNewsEnabled(newsVisible);
		
		tabClasses = TabRegistry.getInstance().getTabClasses();
		tabItems = TabRegistry.getInstance().getTabItems();
		normalIcons = TabRegistry.getInstance().getNormalIcons();
		selectedIcons = TabRegistry.getInstance().getSelectedIcons();
		tabCount = 0;
		tabViews.clear();

		// Set before applyPendingSelection runs, so selectTab calls from now on act at once
		// instead of being stored.
		ready = true;

		tabsAdapter = new TabsAdapter(activity.getSupportFragmentManager(), viewPager);

		for (int i = 0; i < tabClasses.size(); i++) {
			DownloadTask task = tabItems.get(i) ;
			// A null task gets neither a view nor a page and tabCount does not advance, so the
			// shown tabs get consecutive positions.
			if (task != null) {
				View tabView = createTabView(i);
				// The tag is the page position, which onClick parses back to select that page.
				tabView.setTag(tabCount);
				tabView.setOnClickListener(this);
				tabViews.add(tabView);
				tabPanel.addView(tabView, params);

				if (task.id == 0) {
					dockView = tabView.findViewById(R.id.dock_tv);
				}

				// Pages are added in the same order as the tab views, keeping view index and page
				// position equal.
				tabsAdapter.addTab(task.title, task.title, tabClasses.get(i), task.getArguments());
				tabCount++;
			}
		}
		viewPager.setAdapter(tabsAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		
		applyPendingSelection();
	}

	public void initDockVisibility() {
		if (!initialTabApplied) {
			// Reads the active download count once, on the first onStart; after that
			// downloadObserver and page changes drive the dock.
			updateDockVisibility(DownloadManager.getInstance().getActiveCount());
			initialTabApplied = true;
		}
	}
	
	private void updateDockVisibility(int count) {
		if (dockView != null) {
			// INVISIBLE rather than GONE keeps the tab's layout from shifting when the dock
			// toggles.
			if (count == 0) {
				dockView.setVisibility(View.INVISIBLE);
			} else {
				dockView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		try {
			// Any failure, such as a view without a tag, is logged and the click is ignored.
			setCurrentTab(Integer.parseInt(view.getTag().toString()));
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void setOnTabChangeListener(TabHost.OnTabChangeListener listener) {
		tabChangeListener = listener;
	}

	/**
	 * tabId is a task id, not a position; selectPendingTab maps it to the page position.
	 */
	public void selectTab(int tabId) {
		if (ready) {
			selectPendingTab(tabId);
		} else {
			pendingTabId = tabId;
		}
	}

	/**
	 * 选中待选中（由selectTab触发设置）的tab
	 */
	private void applyPendingSelection() {
		if (pendingTabId != -1) {
			selectPendingTab(pendingTabId);
			pendingTabId = -1;
		}
		setCurrentTab(0);
	}

	/**
	 * 创建tab view
	 * @param index
	 */
	private View createTabView(int index) {
		View view = inflater.inflate(R.layout.main_tab_item, null);
		TextView textview = (TextView) view.findViewById(R.id.textview);
		textview.setText(tabItems.get(index).title);
		return view;
	}

	/**
	 * Counts only non-null tasks, so the counter equals the page position; e.g. items [id 3, null,
	 * id 7] with tabId 7 select position 1. An unknown id selects nothing.
	 */
	private void selectPendingTab(int tabId) {
		int index = 0;
		for (int i = 0; i < tabItems.size(); i++) {
			DownloadTask task = tabItems.get(i);
			if (task == null) {
				continue;
			}
			if (task.id == tabId) {
				setCurrentTab(index);
				break;
			}
			index++;
		}
	}

	/**
	 * 设置当前的 tab，是tabIndex 与 Tags 中的索引对应。
	 * @param index
	 */
	private void setCurrentTab(int index) {
		if (index < 0 || index > tabCount || index > tabsAdapter.getCount() || index > tabItems.size()) {
			return;
		}

		// setCurrentItem fires onPageSelected only when the page actually changes, so the direct
		// refresh below still restyles the tabs when it does not.
		viewPager.setCurrentItem(index);
		refreshTabStyles(index);
	}

	private void refreshTabStyles(int currentTabIndex){
		for (int i = 0; i < tabViews.size(); i++) {
			ImageView imageView = (ImageView) tabViews.get(i).findViewById(R.id.imageview);
			TextView textView = (TextView) tabViews.get(i).findViewById(R.id.textview);
			textView.setTextColor(i == currentTabIndex ? selectedColor : normalColor);
			imageView.setImageResource(i == currentTabIndex ? selectedIcons.get(i) : normalIcons.get(i));
		}
	}
	
	/**
	 * Shows `to` in container and hides the fragment shown before, adding `to` only when no
	 * fragment with this tag is in the manager yet; commitAllowingStateLoss lets it run even after
	 * state was saved, but such a change is not kept if the activity is recreated.
	 */
	public void switchFragment(int container, Fragment to, String tag) {
		if (currentFragment == to) {
			return;
		}

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}

		if (fragmentManager.findFragmentByTag(tag) == null) {
			transaction.add(container, to, tag);
		} else {
			transaction.show(to);
		}
		transaction.commitAllowingStateLoss();
		currentFragment = to;
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageSelected(int position) {
			// The listener receives the page title, which is the task title passed to addTab.
			if (null != tabChangeListener)
				tabChangeListener.onTabChanged(tabsAdapter.tabs.get(position).title);
			refreshTabStyles(position) ;
			// On the last page the dock is hidden whatever the download count.
			if (position == tabCount - 1) {
				updateDockVisibility(0);
			}
		}
	};
	
	private DownloadObserver downloadObserver = new DownloadEventAdapter() {
		@Override
		public void onDownloadCountChanged(int count, int activeCount) {
			// Same rule as onPageSelected: on the last page the dock stays hidden, elsewhere it
			// follows the active count, e.g. 2 active shows it and 0 hides it.
			if (viewPager.getCurrentItem() == tabCount - 1) {
				updateDockVisibility(0);
			} else {
				updateDockVisibility(activeCount);
			}
		}
	};

}
