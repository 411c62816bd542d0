/*
 * Shows HotWordFragment in the container at start. The first non-empty search swaps in a
 * SearchResultFragment, and later searches reuse it by passing it the new keyword. A search starts
 * from the keyboard's search or Enter key, using the trimmed text, or from a picked hot word,
 * which is also copied into the input.
 */
package com.melnodex.duonewslib.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melnodex.duonewslib.DuoNewsLib;
import com.melnodex.duonewslib.R;
import com.melnodex.duonewslib.ui.fragment.HotWordFragment;
import com.melnodex.duonewslib.ui.fragment.SearchResultFragment;
import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;

/**
 * News search: the hot words until a keyword is entered or picked, then its results.
 */
public class SearchActivity extends SwipeBackActivity implements HotWordFragment.OnHotWordClickListener {

    private EditText searchInput;
    private SearchResultFragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
        findViewById(R.id.news_search_bar).setBackgroundResource(DuoNewsLib.getInstance().getSearchBarColorRes());
        findViewById(R.id.news_search_back).setOnClickListener(v -> finish());
        searchInput = (EditText) findViewById(R.id.news_search_input);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // event is null for IME actions, so it is checked before its key code is read.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search(searchInput.getText().toString().trim());
                return true;
            }
            return false;
        });
        // After recreation the fragment manager restores the container's fragment, and replacing
        // it here would discard that restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.news_search_container, new HotWordFragment())
                    .commit();
        }
    }

    @Override
    public void onHotWordSelected(String hotWord) {
        searchInput.setText(hotWord);
        search(hotWord);
    }

    private void search(String keyword) {
        // Empty input, such as only spaces before the trim, does nothing.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Created once per activity instance and reused for every later keyword.
        if (resultFragment == null) {
            resultFragment = new SearchResultFragment();
            resultFragment.setUserVisibleHint(true);
            // commitNow attaches the fragment synchronously, before setKeyword is called on it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.news_search_container, resultFragment)
                    .commitNow();
        }
        resultFragment.setKeyword(keyword, "搜索");
    }
}
