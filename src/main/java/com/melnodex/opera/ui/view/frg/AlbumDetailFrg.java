/*
 * Hosts two AlbumDetail2Frg pages for one album, hot at index 0 and newest at index 1, in a
 * ViewPager under two text tabs. The album is read from this fragment's arguments and handed to
 * both pages as bundles. hotSelected is the only selection state: page swipes and tab taps both
 * update it and recolor the tabs. The title bar's right button forwards downloadAll to the page
 * that this flag names.
 */
package com.melnodex.opera.ui.view.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.common.util.DensityUtils;
import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.config.Settings;
import com.melnodex.opera.ui.base.BaseTitleFrg;
import com.melnodex.oldboy.ui.base.adapter.CommonPagerAdapter;
import com.melnodex.ui.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailFrg extends BaseTitleFrg {
	private ViewPager viewPager;
	private List<Fragment> pages;
	private TextView hotTab;
	private TextView newTab;
	private boolean hotSelected = true;
	private AlbumDetail2Frg hotFrg;
	private AlbumDetail2Frg newFrg;

	@Override
	protected View createView(ViewGroup container) {
		// Only mainLayout is returned as the content, not the inflated root.
		View view = getInflater().inflate(R.layout.frament_album_detail,
				container, false);

		View mainLayout = view.findViewById(R.id.main_layout);

		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		hotTab = (TextView) view.findViewById(R.id.tv_hot);
		newTab = (TextView) view.findViewById(R.id.tv_new);
		// initTabs calls albumInfo.toBundle(), so albumInfo must be set here or already be set
		// before it runs.
		Bundle b = getArguments();
		if (b != null) {
			albumInfo = DownloadTask.fromBundle(b);
		}

		initTabs(view);

		return mainLayout;
	}
	
	

	private void initTabs(View view) {

		// Colors the tabs before the pager exists. Since hotSelected starts true, the hot tab is
		// highlighted first.
		updateTabs();

		hotFrg = new AlbumDetail2Frg();
		newFrg = new AlbumDetail2Frg();

		// Each page gets its own bundle, and setHot is called before the pages load because their
		// buildRequest reads the flag.
		hotFrg.setArguments(albumInfo.toBundle());
		hotFrg.setHot(true);
		newFrg.setArguments(albumInfo.toBundle());
		newFrg.setHot(false);

		pages = new ArrayList<Fragment>();
		pages.add(hotFrg);
		pages.add(newFrg);
		// Page order matters: onPageSelected and both tab handlers assume index 0 is hot and index
		// 1 is newest.
		viewPager.setAdapter(new CommonPagerAdapter(this, pages, null));
		viewPager.setCurrentItem(0);// 设为默认

		viewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					hotSelected = true; // 标记最热被选择了
				} else {
					hotSelected = false;
				}
				AlbumDetailFrg.this.updateTabs();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		hotTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the tab that is already selected does nothing. Otherwise the flag and
				// colors change first, and moving the pager then fires onPageSelected, which sets
				// the same flag again.
				if (!hotSelected) {
					hotSelected = true;
					updateTabs();
					viewPager.setCurrentItem(0);
				}
			}
		});

		newTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hotSelected) {
					hotSelected = false;
					updateTabs();
					viewPager.setCurrentItem(1);
				}

			}
		});

	}

	@Override
	protected String getTitle() {
		return albumInfo == null ? "未知分类" : albumInfo.name;
	}

	@Override
	protected void initRightButton() {
		// The button width is set to wrap content, with a right padding of 10dp converted to
		// pixels for the current density.
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		rightBtn.setPadding(0, 0, DensityUtils.dip2px(getHostActivity(), 10.0F), 0);
		rightBtn.setImageDrawable(ResUtils.getDrawable(getHostActivity(), "icon_download_all"));
	}

	@Override
	protected void onRightButtonClick() {
		// Only the page that matches hotSelected runs downloadAll; a null page is skipped.
		if (hotSelected) {
			if (hotFrg != null) {
				hotFrg.downloadAll();
			}
		} else {
			if (newFrg != null) {
				newFrg.downloadAll();
			}
		}

	}

	public void updateTabs() {
		// Both tabs are reset to the default color, and then only the selected one gets the theme
		// color.
		setTabTextColor(hotTab, R.color.dark_text_1);
		setTabTextColor(newTab, R.color.dark_text_1);
		if (hotSelected)
			setTabTextColor(hotTab, R.color.theme_color);
		else
			setTabTextColor(newTab, R.color.theme_color);
	}

	public void setTabTextColor(TextView tab, int color) {
		// The color is resolved through Settings.MainActivity, so that context must be set before
		// the tabs are colored.
		tab.setTextColor(ContextCompat.getColor(Settings.MainActivity, color));
	}

}
