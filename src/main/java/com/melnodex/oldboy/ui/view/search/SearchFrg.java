/*
 * Hosts the search screen: a title bar with an autocomplete input, a clear button and a search
 * button over a container that shows either a hot-keyword fragment or a single reused result
 * fragment. Typed text goes through doSearch, which first handles a few exact command keywords
 * that change stored settings, and otherwise opens the result fragment. Hot-keyword taps and
 * pushed arguments reach the same showSearchResult path. switchFragment tracks the visible child
 * in currentFragment, and the back button, the title back button and the registered exit
 * interceptor all use it to return from results to the hot list.
 */
package com.melnodex.oldboy.ui.view.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.KeyboardUtils;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.global.Constants;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.RefreshEvent;
import com.melnodex.oldboy.test.ConfigTestActivity;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseTitleFrg;
import com.melnodex.oldboy.ui.controller.MainController;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.ui.utils.ViewHolder;

import com.melnodex.common.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public class SearchFrg extends BaseTitleFrg implements View.OnClickListener {
    private List<String> suggestions;

    private ViewHolder viewFinder;

    private FragmentManager fragmentManager = getAct().getSupportFragmentManager();
    private ArrayAdapter<String> suggestionAdapter;
    private View rightBtn;
    private ImageView clearBtn;
    private Fragment currentFragment = null;

    private Fragment hotFragment = new SearchHotDanceFrg();
    private SearchResultFrg searchResultFrg;

    /**
     * Static, so it survives across instances; createContentView increments it and switchFragment
     * prefixes it to fragment tags, so each view creation uses its own tag set.
     */
    private static int fragmentCounter = 0;

    private AutoCompleteTextView searchInput = null;

    private boolean pendingFocus = false;

    /**
     * Trimmed keyword of the last search that was started; doSearch compares against it to skip a
     * repeat search, and resetSearch empties it.
     */
    private String lastQuery = "";

    private String[] keywords = null;

    /**
     * Consumes a back press while a result is showing and this fragment is on top (or no top
     * fragment is found), returning to the hot list instead of leaving; otherwise returns false so
     * normal exit handling goes on.
     */
    private MainController.ExitInterceptor backPressHandler = new MainController.ExitInterceptor() {
        @Override
        public boolean shouldIntercept() {
            if (currentFragment != null && currentFragment != hotFragment) {
                Fragment topFrg = NavigationUtils.getTopFragment(getAct());
                if (topFrg == null || topFrg instanceof SearchFrg) {
                    resetSearch();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Order: hide the keyboard, require a network, require non-blank trimmed text, try each
     * command keyword (each returns early), and only then start a real search.
     */
    private void doSearch(View v) {
        KeyboardUtils.hideSoftInput(getActivity(), v);

        if (!NetworkUtils.isNetworkAvailable()) {
            CustomToast.showTip(Constants.Tips.TIP_SEARCH_NONETWORK);
            return;
        }
        if (searchInput.getText() != null && !"".equals(searchInput.getText().toString().trim())) {
            String keyword = searchInput.getText().toString().trim();
            // Area command of the form prefix@code; it sets AppState.eggArea, and it stores the
            // code and shows a toast only when the code has a name in getProvinceNames, or clears
            // both for "cancel".
            if (keyword.startsWith("xqddlist@")) {
                String[] ss = keyword.split("@");
                // Empty trailing parts are dropped by split, so "xqddlist@" gives a one-element
                // array and returns with no change.
                if (ss.length < 2) {
                    return;
                }
                if (ss[1].equalsIgnoreCase("cancel")) {
                    AppState.eggArea = "";
                    DataManager.setAreaEgg("");
                    CustomToast.showText("戏曲地区彩蛋已取消");
                } else {
                    AppState.eggArea = ss[1];
                    // For a code not in the map, get returns null and toString throws; the catch
                    // swallows it, so nothing is stored and no toast appears, although
                    // AppState.eggArea already holds the code.
                    try {
                        HashMap map = this.getProvinceNames();
                        String name = map.get(ss[1]).toString();
                        if (!StringUtils.isEmpty(name)) {
                            DataManager.setAreaEgg(ss[1]);
                            CustomToast.showText("戏曲地区彩蛋已切换到" + name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            // Exact, case-insensitive command keywords: the two test commands store the flag and
            // post a RefreshEvent carrying it, the ad commands only store a flag, and testconfig
            // opens the config activity; none of them runs a search.
            if (keyword.equalsIgnoreCase("*#06#opentest")) {
                DataManager.setOpenTest(true);
                EventBus.post(new RefreshEvent(true));
                CustomToast.showText("测试环境已开启");
                return;
            }
           if (keyword.equalsIgnoreCase("*#06#closead")) {
                DataManager.setCloseAd(true);
                CustomToast.showText("关闭广告模式开启");
                return;
            }
           if (keyword.equalsIgnoreCase("*#06#openad")) {
                DataManager.setCloseAd(false);
                CustomToast.showText("开启广告广告模式");
                return;
            }
            if (keyword.equalsIgnoreCase("*#06#testconfig")) {
                ConfigTestActivity.start(getAct());
                return;
            }

            if (keyword.equalsIgnoreCase("*#06#closetest")) {
                DataManager.setOpenTest(false);
                EventBus.post(new RefreshEvent(false));
                CustomToast.showText("测试环境已关闭");
                return;
            }

            // Searches unless the result page is already showing the same keyword,
            // case-insensitively: with "Opera" shown, entering "opera" does nothing, while "opera"
            // from the hot list searches again.
            boolean newKeyword = !(currentFragment instanceof SearchResultFrg)
                    || !keyword.equalsIgnoreCase(lastQuery.trim());
            if (newKeyword) {
                // The source label passed with the search differs by account type.
                if (AccountManager.isOldboy()) {
                    showSearchResult(keyword, AccountManager.withFlavorSuffix("search_input"));
                } else {
                    showSearchResult(keyword, AccountManager.withFlavorSuffix("input"));
                }
                lastQuery = keyword;
            }
            return;
        } else {
            CustomToast.showTip(Constants.Tips.TIP_SEARCH_TIP);
            return;
        }
    }

    /**
     * Builds a new map of area codes to display names on each call; doSearch uses it only to check
     * a code and get the name for the toast.
     */
    private HashMap getProvinceNames() {
        HashMap mProvinceMap = new HashMap();
        mProvinceMap.put("heilongjiang", "黑龙江");
        mProvinceMap.put("jilin", "吉林");
        mProvinceMap.put("liaoning", "辽宁");
        mProvinceMap.put("beijing", "北京");
        mProvinceMap.put("tianjin", "天津");
        mProvinceMap.put("hebei", "河北");
        mProvinceMap.put("henan", "河南");
        mProvinceMap.put("shandong", "山东");
        mProvinceMap.put("shanxi", "山西");
        mProvinceMap.put("shanxi2", "陕西");
        mProvinceMap.put("shanghai", "上海");
        mProvinceMap.put("jiangsu", "江苏");
        mProvinceMap.put("zhejiang", "浙江");
        mProvinceMap.put("anhui", "安徽");
        mProvinceMap.put("jiangxi", "江西");
        mProvinceMap.put("hubei", "湖北");
        mProvinceMap.put("hunan", "湖南");
        mProvinceMap.put("guangdong", "广东");
        mProvinceMap.put("guangxi", "广西");
        mProvinceMap.put("hainan", "海南");
        mProvinceMap.put("fujian", "福建");
        mProvinceMap.put("chongqing", "重庆");
        mProvinceMap.put("sichuan", "四川");
        mProvinceMap.put("guizhou", "贵州");
        mProvinceMap.put("yunnan", "云南");
        mProvinceMap.put("xinjiang", "新疆");
        mProvinceMap.put("xizang", "西藏");
        mProvinceMap.put("qinghai", "青海");
        mProvinceMap.put("gansu", "甘肃");
        mProvinceMap.put("ningxia", "宁夏");
        mProvinceMap.put("neimenggu", "内蒙古");
        mProvinceMap.put("xianggang", "香港");
        mProvinceMap.put("aomen", "澳门");
        mProvinceMap.put("taiwan", "台湾");
        mProvinceMap.put("haiwai", "海外");
        return mProvinceMap;
    }

    /**
     * Fills the input with the tapped keyword so the box matches the result, searches with the
     * hotkey source, and records it in lastQuery so submitting it again is skipped.
     */
    private SearchHotKeyFrg.HotKeyListener hotKeyListener = new SearchHotKeyFrg.HotKeyListener() {
        @Override
        public void onHotKeySelected(String keyword) {
            searchInput.setText(keyword);
            showSearchResult(keyword, AccountManager.withFlavorSuffix("hotkey"));
            lastQuery = keyword;
            KeyboardUtils.hideSoftInput(getAct(), viewFinder.getRootView());
        }
    };

    /**
     * All three callbacks update the clear button from the text length; afterTextChanged runs last
     * with the final text, so its result is the one that holds.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            onSequenceChanged(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            onSequenceChanged(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            onEditableChanged(s);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }
    };

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Shows suggestions on focus only when some exist; a failing showDropDown is ignored.
            if (hasFocus && suggestions != null && suggestions.size() != 0) {
                try {
                    searchInput.showDropDown();
                } catch (Exception e) {
                    return;
                }
            }
            if (!hasFocus) {
                KeyboardUtils.hideSoftInput(getActivity(), v);
            }
        }
    };

    @Override
    protected View createContentView(ViewGroup container) {
        // Incremented before any switchFragment call here, so tags built for this view never match
        // fragments added by an earlier view creation.
        ++fragmentCounter;
        View rootView = getInflater().inflate(R.layout.fragment_search, container, false);
        viewFinder = new ViewHolder(rootView);
        // Must run before resetSearch below: clearing the text fires the text watcher, which needs
        // clearBtn to be set.
        initSearchEditText();

        viewFinder.getView(R.id.iv_left_btn).setOnClickListener(this);
        rightBtn = viewFinder.getView(R.id.iv_right_btn);
        rightBtn.setOnClickListener(this);

        // The hot fragment type depends on debug mode; the listener is passed in now and
        // SearchHotDanceFrg keeps it until its own view exists.
        if (AccountManager.isDebugMode()) {
            hotFragment = new SearchHotDanceFrg();
            ((SearchHotDanceFrg) hotFragment).setHotKeyListener(hotKeyListener);
        } else {
            hotFragment = new SearchHotKeyFrg();
            ((SearchHotKeyFrg) hotFragment).setHotKeyListener(hotKeyListener);
        }

        // Opens straight into results when the arguments carry a keyword, using the def_rec
        // source; otherwise starts on the hot list.
        if (mResBean != null && !StringUtils.isEmpty(mResBean.mName)) {
            showSearchResult(mResBean.mName, "def_rec");
        } else {
            resetSearch();
        }

        onInitHook();

        // Registers the back-press interceptor on the main controller each time the view is
        // created.
        MainActivity.Instance.mainController.setExitInterceptor(backPressHandler);
        return rootView;
    }

    /**
     * Shows the given child in R.id.fragment_container and hides the one shown before; fragments
     * are added once per tag and later only shown again, so their state is kept.
     */
    public void switchFragment(Fragment to) {
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment == to) {
            transaction.show(currentFragment);
        } else {
            // Tag is counter plus class name, e.g. counter 3 with SearchResultFrg gives "3"
            // followed by its full class name.
            String checkTag = fragmentCounter + to.getClass().getName();

            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }

            if (fragmentManager.findFragmentByTag(checkTag) == null) {
                transaction.add(R.id.fragment_container, to, checkTag);
            } else {
                transaction.show(to);
            }
        }
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws after the
        // activity has saved its state.
        transaction.commitAllowingStateLoss();
        currentFragment = to;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left_btn:
                // On the hot list (or before any child is shown) the back arrow leaves the screen;
                // on results it returns to the hot list.
                if (currentFragment == null || currentFragment == hotFragment) {
                    NavigationUtils.handleBack(getAct());
                } else {
                    resetSearch();
                }
                break;
            case R.id.iv_right_btn:
                // Records the raw input text, untrimmed, before doSearch runs.
                HashMap<String, String> args = new HashMap<>();
                args.put("click_search", searchInput.getText().toString());
                AnalyticsManager.Ins_Analytics.sendEvent("event_search", args);
                doSearch(view);
                break;
            case R.id.search_input_edit:
                if (suggestions == null || suggestions.size() == 0) {
                    return;
                }
                try {
                    searchInput.showDropDown();
                } catch (Exception e) {
                    return;
                }
                break;

            case R.id.search_clear_btn:
                searchInput.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Together with onPause and onResume, keeps page start and end events paired: hiding ends the
     * page, showing starts it, and pause or resume count only while the fragment is visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            AnalyticsManager.Ins_Analytics.onPageEnd("SearchFragment");
        } else {
            AnalyticsManager.Ins_Analytics.onPageStart("SearchFragment");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden() && getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageEnd("SearchFragment");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && getUserVisibleHint()) {
            AnalyticsManager.Ins_Analytics.onPageStart("SearchFragment");
        }
    }

    private void onInitHook() {
    }

    private void onEditableChanged(Editable s) {
        boolean hasText = s.length() > 0;
        setClearButtonVisible(hasText);

    }

    private void onSequenceChanged(CharSequence s) {
        boolean hasText = s.length() > 0;
        setClearButtonVisible(hasText);

    }

    /**
     * 设置清空按钮显示
     */
    private void setClearButtonVisible(boolean visible) {
        // Gone rather than invisible, and clicks turned off, so a hidden button can't clear the
        // text.
        if (visible) {
            clearBtn.setVisibility(View.VISIBLE);
            clearBtn.setClickable(true);
        } else {
            clearBtn.setVisibility(View.GONE);
            clearBtn.setClickable(false);
        }
    }

    /**
     * 重置搜索页面
     */
    private void resetSearch() {
        // Switches first and then empties the input, which also hides the clear button through the
        // text watcher.
        switchFragment(hotFragment);
        lastQuery = "";

        searchInput.setText("");
    }

    /**
     * The result fragment is created once with the keyword and source in its arguments bundle;
     * later searches reuse it and pass the new keyword and source to search().
     */
    private void showSearchResult(String keyword, String action) {
        if (searchResultFrg == null) {
            CommonBean bean = new CommonBean();
            bean.mName = keyword;
            bean.mFrPath = action;
            searchResultFrg = new SearchResultFrg();
            searchResultFrg.setArguments(bean.toBundle());
            switchFragment(searchResultFrg);
        } else {
            switchFragment(searchResultFrg);
            searchResultFrg.search(keyword, action);
        }
    }

    /**
     * 初始化搜索栏
     */
    private void initSearchEditText() {
        searchInput = (AutoCompleteTextView) viewFinder.getView(R.id.search_input_edit);
        searchInput.setOnItemClickListener(itemClickListener);

        searchInput.setOnFocusChangeListener(focusListener);

        // Android treats a threshold of zero or less as one, so suggestions filter from the first
        // typed character.
        searchInput.setThreshold(0);

        // 添加输入监听
        searchInput.addTextChangedListener(searchTextWatcher);

        searchInput.setOnClickListener(this);

        // 设置键盘搜索键点击操作
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; it searches as if the search
                // button was tapped, then sends the same analytics event, and returns true to
                // consume it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(rightBtn);

                    HashMap<String, String> args = new HashMap<>();
                    args.put("click_search", searchInput.getText().toString());
                    AnalyticsManager.Ins_Analytics.sendEvent("event_search", args);
                    return true;
                }
                return false;

            }
        });

        // clearBtn is assigned before any text is set below, since setText triggers the watcher
        // that uses it.
        clearBtn = (ImageView) viewFinder.getView(R.id.search_clear_btn);
        clearBtn.setOnClickListener(this);

        // For a push source, the pushed name is placed in the input; otherwise a pending focus
        // request is run once, being cleared before it takes focus and opens the keyboard.
        if (mResBean != null && mResBean.mFrPath.equals("push")) {
            String keywords = mResBean.mName;
            searchInput.setText(keywords);
        } else if (pendingFocus) {
            pendingFocus = false;
            searchInput.requestFocus();
            sendInputMethodMessage(0, searchInput);
        }
    }

}
