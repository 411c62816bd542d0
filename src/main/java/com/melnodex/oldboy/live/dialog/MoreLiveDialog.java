/*
 * Presents a full-height panel of live-room lists inside a DialogFragment, with a tab strip over a
 * ViewPager. onCreateView inflates the layout and calls initView, which registers for events and
 * wires the close buttons. initView then runs initData to fill the title and fragment lists before
 * setupPager binds the indicator, navigator and adapter. A DismissEvent2 on the event bus closes
 * the panel from elsewhere, and the registration is undone in onDestroy. onStart docks the window
 * at the end edge in landscape and spans the width otherwise.
 */
package com.melnodex.oldboy.live.dialog;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.DismissEvent2;
import com.melnodex.oldboy.live.roomutil.frg.LivebcListFrg;
import com.melnodex.oldboy.thirdparty.indicator.TabIndicatorAdapter2;
import com.melnodex.oldboy.ui.base.adapter.CommonPagerAdapter;
import com.melnodex.oldboy.ui.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class MoreLiveDialog extends DialogFragment implements View.OnClickListener,
    ViewPager.OnPageChangeListener {
  private View rootView;
  private MagicIndicator indicator;
  private CustomViewPager viewPager;
  private CommonNavigator navigator;
  private CommonPagerAdapter pagerAdapter;
  /**
   * titles and fragments are index-aligned: page i shows fragments.get(i) under titles.get(i), and
   * both lists are handed to the adapter. tabIds stays empty here.
   */
  private List<String> titles = new ArrayList<>();
  private List<Fragment> fragments = new ArrayList<>();
  private List<Integer> tabIds = new ArrayList<>();

  private void initData() {
    titles.add("推荐");
    fragments.add(LivebcListFrg.getInstance(-1));

    // With only the single recommended tab added above, the tab strip is hidden.
    if (titles.size() <= 1) {
      indicator.setVisibility(View.GONE);
    }
    setupPager();
  }

  private void initView() {
    EventBus.register(this);
    indicator = rootView.findViewById(R.id.tabs);
    viewPager = rootView.findViewById(R.id.viewPager);
    rootView.findViewById(R.id.iv_back).setOnClickListener(this);
    rootView.findViewById(R.id.view_dismiss).setOnClickListener(this);
    rootView.findViewById(R.id.ll_search).setOnClickListener(this);
    initData();
  }

  /**
   * Builds the navigator and adapter only on the first call; later calls just refresh the existing
   * adapter after the lists have changed.
   */
  public void setupPager() {
    if (pagerAdapter != null) {
      pagerAdapter.notifyDataSetChanged();
      return;
    }
    navigator = new CommonNavigator(getActivity());
    navigator.setAdjustMode(false);
    // The indicator gets its navigator before ViewPagerHelper.bind links it to the pager's scroll
    // events, so tab highlighting follows swipes.
    navigator.setAdapter(new TabIndicatorAdapter2(viewPager, titles, tabIds, 20));
    pagerAdapter = new CommonPagerAdapter(this, fragments, titles);
    indicator.setNavigator(navigator);
    ViewPagerHelper.bind(indicator, viewPager);
    viewPager.setOffscreenPageLimit(3);
    viewPager.addOnPageChangeListener(this);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(0);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
      case R.id.view_dismiss:
        dismiss();
        break;
    }
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.view_more_live, null);
    initView();
    return rootView;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.unregister(this);
  }

  /**
   * Delivered on the main thread, so dismiss can touch the UI directly; other BaseEvent types are
   * ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(BaseEvent event) {
    if(event instanceof DismissEvent2) {
      this.dismiss();
    }
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override public void onPageSelected(int position) {

  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  @Override public void onStart() {
    super.onStart();
    Window window = getDialog().getWindow();
    window.setWindowAnimations(R.style.RightFade);
    // A colour of 0 is fully transparent, so only the layout's own background shows.
    window.setBackgroundDrawable(new ColorDrawable(0));
    DisplayMetrics dm = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    WindowManager.LayoutParams params = window.getAttributes();
    // In landscape, the width wraps the content and gravity END pins the panel to the end edge;
    // otherwise it fills the width. The height is DeviceInfo.HEIGHT in both cases.
    if(getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      params.width = WindowManager.LayoutParams.WRAP_CONTENT;
      params.gravity = Gravity.END;
    } else {
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
    }
    params.height = DeviceInfo.HEIGHT;
    window.setAttributes(params);
  }
}
