/*
 * Loads a list of hot search words and shows them under a fixed header, telling a listener which
 * word was tapped. parseResponse turns the response's "list" array of strings into DownloadTask
 * rows that hold only a keyword. It sets load-more from the "hasmore" field and advances page on
 * each parsed response. Taps reach onClick through the adapter, which looks up the row and
 * forwards its keyword to the HotKeyClickListener set by the hosting search screen.
 */
package com.melnodex.opera.ui.view.frg;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtil;
import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.request.LoadRequest;
import com.melnodex.opera.request.RequestFactory;
import com.melnodex.opera.ui.adapter.HotKeyAdapter;
import com.melnodex.opera.ui.helper.ViewUtils;
import com.melnodex.opera.ui.base.LoadableFrg;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHotKeyFrg extends LoadableFrg implements View.OnClickListener {

    private PullAndLoadListView listView;
    private HotKeyAdapter adapter;

    public interface HotKeyClickListener {

        public void onHotKeyClick(String key);
    }

    /**
     * Set by the host. While it is null, taps are ignored.
     */
    private HotKeyClickListener itemClickListener = null;

    @Override
    protected View createContentView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.fragment_common_listview, container,
                false);

        listView = (PullAndLoadListView) view.findViewById(R.id.content_lv);
        // Pull-to-refresh is off, and load-more starts off until a response reports more pages.
        listView.setRefreshable(false);
        listView.setLoadMoreEnabled(false);
        View header = getInflater().inflate(R.layout.view_search_hotkey_header, null);
        listView.addHeaderView(header);

        listView.setDivider(null);
        listView.setOnItemClickListener(null);
        // A color value of 0 is fully transparent, so rows show no highlight when touched.
        listView.setSelector(new ColorDrawable(0));

        adapter = new HotKeyAdapter(getHostActivity(),2);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        adapter.setOnClickListener(this);

        return view;
    }

    // 返回 4 表示无数据，2 表示有数据
    @Override
    protected int parseResponse(JSONObject obj, boolean hasMore) {
        // A missing or non-array "list" makes getJSONArray throw. That is caught below and also
        // returns 4.
        try {
            JSONArray json = obj.getJSONArray("list");
            if (json == null || json.length() == 0)
                return 4;
            List<DownloadTask> list = new ArrayList<>();
            for (int i = 0; i < json.length(); i++){
                // An entry that cannot be read as a string is skipped without stopping the loop.
                // If every entry fails, the list is empty and 4 is returned.
                try {
                    DownloadTask task = new DownloadTask();
                    task.keyword = json.getString(i);
                    list.add(task);
                } catch (JSONException e) {
                }
            }

            if (list == null || list.size() == 0)
                return 4;

            // The hasMore argument is replaced by the response's own flag, which is true only when
            // "hasmore" is present and equals 1. A missing or other value turns load-more off.
            hasMore = (obj.has("hasmore") && 1 == JsonUtils.getInt(obj, "hasmore", 0));
            adapter.setData(list);
            listView.setLoadMoreEnabled(hasMore);

            // Only a response that produced rows moves page forward, so buildRequest asks for the
            // next page after it.
            page++;
            return adapter.isEmpty() ? 4
                    : 2;
        } catch (JSONException e) {
        }

        return 4;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected void onDataEmpty() {
    }

    @Override
    protected LoadRequest buildRequest(boolean isRetry) {
        // Uses the page counter that parseResponse advances, together with the base class's
        // pageSize.
        return RequestFactory.createHotKeyRequest(page, pageSize);
    }

    @Override
    public void onClick(View v) {
        // The row is found from the tapped view, so a row without an item or with an empty keyword
        // does nothing.
        int pos = ViewUtils.getPosition(v);
        DownloadTask item = adapter.getItem(pos);
        if (item == null)
            return;

        String keyword = item.keyword;
        if (StringUtil.isEmpty(keyword))
            return;

        if(itemClickListener != null)
            itemClickListener.onHotKeyClick(keyword);
    }

    public void setItemClickListener(HotKeyClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
