/*
 * A bottom gift panel that loads the gift catalogue, first from cache and then from the network.
 * It builds one GiftManagerFrg page for each "礼物" or "粉丝团" entry, plus a trailing package page,
 * and shows them under a MagicIndicator tab strip bound to a CustomViewPager. initView must bind
 * viewPager before any result arrives, because parseData ignores data while viewPager is null. The
 * panel closes on its close button or on an SvgaGiftEvent and then calls the optional
 * DismissListener.
 */
package com.melnodex.oldboy.live.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.SvgaGiftEvent;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.live.roomutil.frg.GiftManagerFrg;
import com.melnodex.oldboy.live.roomutil.frg.PackageGiftFrg;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.indicator.TabIndicatorAdapter2;
import com.melnodex.oldboy.ui.base.adapter.CommonPagerAdapter;
import com.melnodex.oldboy.ui.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftDialog extends BaseFragmentDialog implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public interface DismissListener {
        void onDismissed();
    }

    private MagicIndicator indicator;
    private CustomViewPager viewPager;

    /**
     * Comes from the "gift_page" argument. A dialog built with the empty constructor has no
     * arguments and opens on the first tab.
     */
    private int initialPage = 0;

    private CommonNavigator navigator;
    private CommonPagerAdapter pagerAdapter;

    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private List<Integer> tabIcons = new ArrayList<>();
    /**
     * titles, fragments and tabData stay index-aligned for the category pages. The package page
     * adds a title and a fragment with no tabData entry, so those two lists end one item longer.
     * tabIcons is never filled here.
     */
    private List<JSONArray> tabData = new ArrayList<>();

    public DismissListener dismissListener;

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public static GiftDialog newInstance(int initialPage) {
        GiftDialog fragment = new GiftDialog();
        Bundle args = new Bundle();
        args.putInt("gift_page", initialPage);
        fragment.setArguments(args);
        return fragment;
    }

    private void parseData(JSONObject jsonObject) {
        // Skips results that arrive after detaching or before initView has bound the pager.
        if (isDetached() || viewPager == null) {
            return;
        }

        if (jsonObject == null) {
            return;
        }

        // Both the cache result and the remote result land here, so clearing first keeps the
        // second pass from stacking duplicate tabs.
        titles.clear();
        tabData.clear();
        fragments.clear();

        // Tabs follow the order of the "data" array and the key order within each element, and
        // unknown keys are ignored. A JSONException stops processing the rest of that element
        // only.
        JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "data");
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonObject = jsonArray.getJSONObject(i);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if ("礼物".equals(key)) {
                        titles.add(key);
                        tabData.add(jsonObject.getJSONArray(key));
                    } else if ("粉丝团".equals(key)) {
                        titles.add(key);
                        tabData.add(jsonObject.getJSONArray(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < tabData.size(); i++) {
            fragments.add(GiftManagerFrg.getInstance(tabData.get(i).toString()));
        }

        // the package tab is built from the first tab's gift list
        // Only added when at least one tab was collected above, since the package tab reads the first one.
        if (!tabData.isEmpty()) {
            // For example, data holding "礼物" and then "粉丝团" yields the tabs 礼物, 粉丝团, 背包, and the
            // 背包 page is built from the 礼物 list.
            titles.add("背包");
            fragments.add(PackageGiftFrg.getInstance(tabData.get(0).toString()));
        }
        setupTabs();
        // Hides the loading view even when no known key was found, which leaves the pager empty.
        if (viewHelper != null) {
            viewHelper.hide();
        }
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return NetworkApi.getLivebcGiftList();
    }

    @Override
    protected void initData() {
        if (viewHelper != null) {
            viewHelper.showLoading();
        }

        // Both the cache and the remote listeners feed parseData. A failure shows a retry view
        // whose click re-runs initData, bringing back the loading state.
        RequestUrl requestUrl = getRequestUrl();
        NetworkListeners.CacheListener<JSONObject> cacheListener = new NetworkListeners.CacheListener<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject jsonObject) {
                parseData(jsonObject);
            }
        };

        NetworkListeners.RemoteListener<JSONObject> remoteListener = new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                Logger.debug("GiftDialog", jsonObject.toString());
                parseData(jsonObject);
            }
        };

        NetworkListeners.ErrorListener errorListener = new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                if (viewHelper != null) {
                    viewHelper.showFailed(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                }
            }
        };

        DuoHttpRequestFactory.newJsonRequest().asyncGet(requestUrl, cacheListener, true, remoteListener, errorListener, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            initialPage = args.getInt("gift_page", 0);
        }

        indicator = (MagicIndicator) rootView.findViewById(R.id.tabs);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.viewPager);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        viewPager.setCanScroll(true);
        // Registered here and unregistered in onDestroy, so the SvgaGiftEvent handler works only
        // while the dialog exists.
        EventBusHelper.registerIfNeeded(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_gift;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Any SvgaGiftEvent closes the panel, which also calls dismissListener through onDismiss.
        if (event instanceof SvgaGiftEvent){
            dismiss();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Zero dim keeps the screen behind the panel fully visible.
        getDialog().getWindow().setDimAmount(0.0f);
    }

    /**
     * The first call builds the navigator and adapter around the shared titles and fragments
     * lists. Later calls only notify the adapter, which picks up the rebuilt lists because they
     * are the same objects.
     */
    public void setupTabs() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            return;
        }

        navigator = new CommonNavigator(getActivity());
        navigator.setAdjustMode(false);
        TabIndicatorAdapter2 adapter = new TabIndicatorAdapter2(viewPager, titles, tabIcons, 16);
        navigator.setAdapter(adapter);

        pagerAdapter = new CommonPagerAdapter(this, fragments, titles);
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);

        // The offscreen limit is set once to the page count at first setup, so every page stays
        // alive. setCurrentItem clamps an initialPage that is out of range.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(initialPage);
    }
}
