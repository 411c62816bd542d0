/*
 * Hosts the search screen: a text box with a clear button above a child container that holds
 * either the hot-key list or the search results. Only one child shows at a time; switchFragment
 * hides the current one and adds or shows the next. A hot-key tap and the right button both go
 * through showSearchResult, which builds the result fragment once and reuses it. currentFragment
 * and lastQuery are shared by the back handler, the left and right buttons and the hot-key
 * listener to decide between leaving the screen, resetting to hot keys and running a new search.
 */
package com.melnodex.opera.ui.view.frg;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.melnodex.common.util.KeyboardUtils;
import com.melnodex.common.util.NetworkUtil;
import com.melnodex.common.util.ToastUtil;
import com.melnodex.common.util.StringUtil;
import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.oldboy.data.global.Constants;
import com.melnodex.opera.ui.helper.FragmentNavigator;
import com.melnodex.opera.ui.base.BaseTitleFrg;
import com.melnodex.opera.ui.controller.MainController;
import com.melnodex.opera.ui.view.MainActivity;
import com.melnodex.ui.holder.ViewFinder;

import java.util.List;

/**
 * 搜索页面：热词与搜索结果之间切换
 *
 */
public class SearchFrg extends BaseTitleFrg implements View.OnClickListener
{
    /**
     * Static, so it is shared by every instance. createView bumps it each time, so the child tags
     * built in switchFragment differ from those of earlier view creations.
     */
    private static int tagSeed = 0;
    private ViewFinder viewHolder;

    private FragmentManager fragmentManager = getHostActivity().getSupportFragmentManager();
    /**
     * The child now showing, or null before the first switchFragment. The back handler, the left
     * button and the search button use it to tell the hot-key page from the results page.
     */
    private Fragment currentFragment = null;
    private SearchHotKeyFrg hotKeyFrg = new SearchHotKeyFrg();
    /**
     * Created on the first search in showSearchResult and reused for every later one.
     */
    private SearchResultFrg resultFrg;

    private AutoCompleteTextView searchInput = null;
    private ImageView clearButton;

    /**
     * When it is true at initSearchInput time and no push task is present, the input takes focus
     * and opens the keyboard once, then the flag is cleared.
     */
    private boolean focusPending = false;
    /**
     * Text of the last search started from a hot key or the search button, and empty after
     * resetSearch. The search button compares against it so the same query is not run twice in a
     * row.
     */
    private String lastQuery = "";
    private List<String> historyList;
    private String[] keywords = null;
    private ArrayAdapter<String> suggestAdapter;

    /**
     * Returns true only when it used the press to go from the results back to the hot-key list. On
     * the hot-key page, or before any child is shown, it returns false and leaves the press alone.
     */
    private MainController.BackHandler backListener = new MainController.BackHandler()
    {
        @Override
        public boolean handleBack()
        {
            boolean handled = false;
            if (currentFragment != null && currentFragment != hotKeyFrg)
            {
                resetSearch();
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Fills the box with the tapped word and searches with source "hotkey_opera". It stores the
     * word in lastQuery so pressing search right after does not repeat the request, then closes
     * the keyboard.
     */
    private SearchHotKeyFrg.HotKeyClickListener hotKeyListener = new SearchHotKeyFrg.HotKeyClickListener()
    {
        @Override
        public void onHotKeyClick(String key)
        {
            searchInput.setText(key);
            showSearchResult(key, "hotkey_opera");
            lastQuery = key;

            KeyboardUtils.hideKeyboard(getHostActivity(), viewHolder.getRootView());
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
        {
        }
    };

    /**
     * All three callbacks only drive the clear button. afterTextChanged runs last with the final
     * text, so the button ends up visible exactly when the box is non-empty.
     */
    private TextWatcher inputWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            onSequenceChanged(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after)
        {
            onSequenceChanged(s);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            onEditorTextChanged(s);
        }
    };

    /**
     * On gaining focus the history drop-down opens, but only when historyList has entries. Losing
     * focus closes the soft keyboard for that view.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                if (historyList != null && historyList.size() != 0)
                {
                    try
                    {
                        searchInput.showDropDown();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            if (!hasFocus) {
                KeyboardUtils.hideKeyboard(SearchFrg.this.getActivity(), v);
            }
        }
    };

    /**
     * Must run before resetSearch or showSearchResult, because both of them use searchInput.
     */
    private void initSearchInput()
    {
        searchInput = (AutoCompleteTextView) viewHolder
                .findView(R.id.search_input_edit);
        searchInput.setOnItemClickListener(itemClickListener);
        searchInput.setOnFocusChangeListener(focusListener);
        searchInput.setThreshold(0);
        searchInput.addTextChangedListener(inputWatcher);
        searchInput.setOnClickListener(this);

        clearButton = (ImageView) viewHolder.findView(R.id.search_clear_btn);
        clearButton.setOnClickListener(this);

        // A push task puts its keyword in the box instead of taking focus. createView then runs
        // the search when that keyword is not empty.
        if (paramTask != null && paramTask.source.equals("push")) {
            String kw = paramTask.keyword;
            searchInput.setText(kw);
        }
        else
        {
            if (focusPending)
            {
                focusPending = false;
                searchInput.requestFocus();
                showSoftInput(0, searchInput);
            }
        }
    }


    @Override
    protected View createView(ViewGroup container)
    {
        // Bumped before any switchFragment call in this method, so the children added for this
        // view are tagged with the new seed.
        tagSeed++;
        View view = getInflater().inflate(R.layout.fragment_search, container, false);
        viewHolder = new ViewFinder(view);

        initSearchInput();

        viewHolder.findView(R.id.iv_left_btn).setOnClickListener(this);
        viewHolder.findView(R.id.iv_right_btn).setOnClickListener(this);

        hotKeyFrg.setItemClickListener(hotKeyListener);

        // With no keyword, resetSearch shows the hot-key list and clears the box. Otherwise the
        // first search uses source "def_rec".
        if (paramTask == null || StringUtil.isEmpty(paramTask.keyword))
            resetSearch();
        else
        {
            showSearchResult(paramTask.keyword, "def_rec");
        }

        onViewReady();
        // Registered on every view creation, and removed with the view.
        MainActivity.Instance.mainController.addBackHandler(backListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the addBackHandler in createView, so the controller holds the handler only
        // while this view exists.
        MainActivity.Instance.mainController.removeBackHandler(backListener);
    }

    /**
     * Returns to the hot-key list and empties both lastQuery and the box. Clearing the text also
     * hides the clear button through inputWatcher.
     */
    private void resetSearch()
    {
        switchFragment(hotKeyFrg);
        lastQuery = "";
        searchInput.setText("");
    }

    /**
     * The first call passes keyword and source as a DownloadTask bundle to the new result
     * fragment, whose reloadData searches from its paramTask. Later calls show the same fragment
     * and call search, which does nothing until that fragment's list view exists.
     */
    private void showSearchResult(String key, String source)
    {

        if (resultFrg == null) {
            DownloadTask task = new DownloadTask();
            task.keyword = key;
            task.source = source;

            resultFrg = new SearchResultFrg();
            resultFrg.setArguments(task.toBundle());
            switchFragment(resultFrg);
        }
        else
        {
            switchFragment(resultFrg);
            resultFrg.search(key, source);
        }
    }


    /**
     * Falls back to the child fragment manager when none is set. Asking for the child already
     * showing just shows it again in a fresh transaction.
     */
    public void switchFragment(Fragment frg)
    {
        if (fragmentManager == null)
            fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (currentFragment != frg)
        {
            // For example, tagSeed 1 gives "1com.melnodex.opera.ui.view.frg.SearchHotKeyFrg".
            String tag = tagSeed + frg.getClass().getName();
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }

            // A child is added only once, the first time its tag is not found and it is not yet
            // attached. After that it is toggled with hide and show, so its view and loaded data
            // are kept.
            if (fragmentManager.findFragmentByTag(tag) == null && !frg.isAdded()) {
                ft.add(R.id.fragment_container, frg, tag);
            } else {
                ft.show(frg);
            }
        }
        else
        {
            ft.show(currentFragment);
        }
        // commitAllowingStateLoss does not throw after the host has saved its state, but such a
        // change may be lost if the host is later restored. currentFragment is updated even in
        // that case.
        ft.commitAllowingStateLoss();
        currentFragment = frg;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.search_input_edit:
                if (historyList == null || historyList.size() == 0)
                    return;
                try {
                    searchInput.showDropDown();
                } catch (Exception e) {
                }
                return;

            case R.id.search_clear_btn:
                searchInput.setText("");
                return;

            case R.id.iv_left_btn:
                // On the hot-key page the left button leaves the screen. On the results page it
                // only goes back to hot keys, like the back handler.
                if (currentFragment == null || currentFragment == hotKeyFrg) {
                    FragmentNavigator.goBack(getHostActivity());
                    return;
                }
                resetSearch();
                return;

            case R.id.iv_right_btn:
                KeyboardUtils.hideKeyboard(SearchFrg.this.getActivity(), view);
                if (!NetworkUtil.isNetworkAvailable())
                {
                    ToastUtil.show(Constants.Tips.TIP_SEARCH_NONETWORK);
                    return;
                }


                // Checks the network before the text, so an offline user sees the no-network tip
                // even when the box is empty.
                if (searchInput.getText() == null
                        || searchInput.getText().toString().trim().equals("")) {
                    ToastUtil.show(Constants.Tips.TIP_SEARCH_TIP);
                    return;
                }

                String input = searchInput.getText().toString().trim();
                boolean sameQuery = false;
                // The search is skipped only on the results page when the trimmed input matches
                // lastQuery, ignoring case. For example, lastQuery "Opera" and input " opera "
                // trim to equal text, so no new request is sent.
                if (currentFragment instanceof SearchResultFrg)
                {
                    if (input.equalsIgnoreCase(lastQuery.trim()))
                        sameQuery = true;
                }

                if (!sameQuery)
                {
                    showSearchResult(input, "input_opera");
                    lastQuery = input;
                }




            // The search-button case falls through to here and just returns.
            default:
                return;
        }

    }

    private void onViewReady() {
    }

    private void onEditorTextChanged(Editable editable) {
        setClearButtonVisible(editable.length() > 0);
    }

    private void onSequenceChanged(CharSequence s) {
        setClearButtonVisible(s.length() > 0);
    }

    /**
     * Besides hiding the button, it also turns its clickability off while the box is empty.
     */
    private void setClearButtonVisible(boolean visible) {
        if (visible) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setClickable(true);
        } else {
            clearButton.setVisibility(View.GONE);
            clearButton.setClickable(false);
        }
    }

}
