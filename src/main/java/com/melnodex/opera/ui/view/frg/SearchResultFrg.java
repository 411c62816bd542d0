/*
 * Runs keyword searches and shows the matching media, one page at a time, with a download button
 * on each row. search resets the list and counters, then posts loadPage. loadPage builds the
 * request and sends it unless one is already in flight. onResultLoaded parses the response, marks
 * the items and appends them, then sets load-more and the view state. Load-more calls loadPage
 * again with the stored keyword. A download tap adds the row's item to a collection task via
 * DownloadManager.
 */
package com.melnodex.opera.ui.view.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnodex.common.util.StringUtil;
import com.melnodex.opera.R;
import com.melnodex.opera.core.error.LoadError;
import com.melnodex.opera.base.thread.ThreadHelper;
import com.melnodex.opera.data.DownloadGroup;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.MediaType;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.opera.data.parser.MediaParser;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.opera.request.LoadRequest;
import com.melnodex.opera.net.NetClient;
import com.melnodex.opera.request.RequestFactory;
import com.melnodex.opera.net.callback.ErrorListener;
import com.melnodex.opera.net.callback.SuccessListener;
import com.melnodex.opera.ui.adapter.HomeAdapter;
import com.melnodex.opera.ui.helper.ViewUtils;
import com.melnodex.opera.ui.base.LoadableFrg;
import com.melnodex.ui.holder.ViewFinder;
import com.melnodex.ui.widget.PullAndLoadListView;

import org.json.JSONObject;

public class SearchResultFrg extends LoadableFrg implements View.OnClickListener {

    private static final String TAG = "SearchResult";

    private String keyword = null;

    /**
     * Stored by search and passed to both the request and MediaParser, so load-more pages use the
     * source of the search that started them.
     */
    private String source = "Unknown";

    private ViewFinder viewHolder;

    protected PullAndLoadListView listView;

    private boolean loading = false;

    /**
     * Built when the fragment is constructed, while keyword is still null, so createSearchItem
     * falls back to "def" for the adapter's item.
     */
    private HomeAdapter resultAdapter = new HomeAdapter(getActivity(),createSearchItem(keyword));
    /**
     * Gathers items across pages. search clears it and onResultLoaded adds to it.
     */
    private DownloadGroup resultItems = new DownloadGroup();

    @Override
    protected View createContentView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.fragment_common_listview, container,
                false);
        viewHolder = new ViewFinder(view);

        listView = (PullAndLoadListView) viewHolder
                .findView(R.id.content_lv);
        listView.setAdapter(resultAdapter);
        resultAdapter.setOnClickListener(this);
        listView.setRefreshable(false);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(keyword);
            }
        });
        return view;
    }

    /**
     * Turns the input into a marker task with id -10 and type 4. When StringUtil.isEmpty reports
     * the input empty the key is "def", otherwise it is trimmed, so "  abc " becomes "abc".
     */
    private DownloadTask createSearchItem(String input){
        String key = input;
        if (StringUtil.isEmpty(input))
            key = "def";
        key = key.trim();
        DownloadTask task = new DownloadTask();
        task.id = -10;
        task.keyword = key;
        task.source = "input_opera";
        task.type = 4;
        task.title = "其它";

        return task;
    }

    @Override
    protected void reloadData() {
        // Runs only when the fragment's paramTask carries a keyword. SearchFrg supplies one in the
        // arguments when it first creates this fragment.
        if (paramTask != null && !StringUtil.isEmpty(paramTask.keyword)) {
            search(paramTask.keyword, paramTask.source);
        }
    }

    public void search(final String key, String source) {

        // Before the view exists there is no list to reset, so the call is dropped. SearchFrg
        // relies on reloadData to run the first search instead.
        if (listView == null)
            return;
        listView.setSelectionAfterHeaderView();
        resultAdapter.clear();
        resultAdapter.refresh();
        listView.setLoadMoreEnabled(false);
        resultItems.clear();
        // The page counter goes back to 0 so the new keyword starts at its first page.
        page = 0;

        this.source = source;

        // loadPage runs from a task posted to ThreadHelper, not inside this call.
        ThreadHelper.getInstance().post(new ThreadHelper.Task() {
            @Override
            public void run() {
                loadPage(key);
            }
        });


    }

    private void loadPage(String key) {

        // Stored so the load-more listener, which has no argument of its own, can ask for the next
        // page of the same keyword.
        keyword = key;

        // State 1 is set only when nothing is listed yet, which is the first page of a search.
        // Later pages leave the current state alone.
        if (resultAdapter.isEmpty()) {
            setState(1);
        }

        LoadRequest request = RequestFactory.createSearchRequest(keyword,
                source, page, pageSize);

        // The request is built before this check, but nothing is sent while an earlier request is
        // still in flight or when the factory returns null.
        if (isLoading || request == null)
            return;

        SuccessListener<JSONObject> success = new SuccessListener<JSONObject>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                isLoading = false;
                onResultLoaded(response);
            }
        };

        ErrorListener error = new ErrorListener() {
            @Override
            public void onError(LoadError result) {
                isLoading = false;
                onLoadError(result, true);
            }
        };

        // Set just before sending. Both callbacks clear it, so a failed request does not block
        // later loads.
        isLoading = true;
        NetClient.getInstance().request(request, null, false, success,
                error);
    }

    private void onResultLoaded(JSONObject json) {
        // Each parsed item gets a fixed title, type -10 and the state that DownloadState.parse
        // returns for 4 before it is collected.
        DownloadGroup result = MediaParser.getInstance().parse(json, source);

        if (result != null && result.size() > 0) {

            for (DownloadTask task: result){
                task.title = "我的搜索";
                task.type = -10;
                task.state = DownloadState.parse(4);
                resultItems.add(task);
            }
        }
        // The list's load-more follows the latest response's hasMore flag.
        resultItems.setHasMore(result.hasMore());
        listView.setLoadMoreEnabled(resultItems.hasMore());

        // page advances on every response, even one with no items, so the next load-more asks for
        // the following page.
        page++;

        resultAdapter.append(resultItems);
        // These are the same two codes that SearchHotKeyFrg.parseResponse returns: 4 when the
        // adapter ends up empty, 2 otherwise.
        setState(resultAdapter.isEmpty() ? 4
                : 2);
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected void onDataEmpty() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                int pos = ViewUtils.getPosition(v);
                // The row index comes from the tapped button. If no item is found at that
                // position, the tap does nothing.
                DownloadTask item = resultAdapter.getItem(pos);
                if (item == null)
                    return;
                // Builds a collection task keyed "我的搜索" and adds the chosen item under it. The
                // button then reads "已添加" and is disabled, so the same button cannot add the item
                // again.
                DownloadTask col = createSearchItem("我的搜索");
                col.mediaType = MediaType.Col;

                DownloadManager.getInstance().addTask(col, item);
                ((Button)v).setText("已添加");
                v.setEnabled(false);
                break;

            default:
                break;
        }

    }
}
