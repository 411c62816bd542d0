/*
 * Lists the albums of one category with pull-to-refresh and paging driven by LoadableFrg.
 * buildRequest requests page 0 on refresh or the current page otherwise. parseResponse appends the
 * parsed albums to items, updates load-more from hasMore and advances page. Tapping an album opens
 * AlbumDetailFrg with that album's bundle, after recording this category's id as its parent.
 */
package com.melnodex.opera.ui.view.frg;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.DensityUtils;
import com.melnodex.common.util.ToastUtil;
import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadGroup;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.parser.MediaParser;
import com.melnodex.opera.request.LoadRequest;
import com.melnodex.opera.request.RequestFactory;
import com.melnodex.opera.ui.adapter.AllAlbumAdapter;
import com.melnodex.opera.ui.helper.FragmentNavigator;
import com.melnodex.opera.ui.helper.ViewUtils;
import com.melnodex.opera.ui.base.LoadableFrg;
import com.melnodex.ui.widget.LatestListView;
import com.melnodex.ui.widget.PullAndLoadListView;

import org.json.JSONObject;

public class AllAlbumFrg extends LoadableFrg implements
		OnClickListener {

	private DownloadGroup items = new DownloadGroup();
	AllAlbumAdapter adapter;
	PullAndLoadListView listView;
	@Override
	protected View createContentView(ViewGroup container) {

		View v = getInflater().inflate(R.layout.fragment_common_listview,
				container, false);
		listView = (PullAndLoadListView) v.findViewById(R.id.content_lv);
		// Sets a gap of 10dp, converted to pixels, between rows.
		listView.setDividerSpace(getHostActivity(), DensityUtils.dip2px(getHostActivity(), 10.0F));
		listView.setRefreshable(true);
		listView.setCanLoadMore(false);

		listView.setOnItemClickListener(null);
		listView.setSelector(new ColorDrawable(0));
		listView.setBackgroundColor(0xffffffff);

		adapter = new AllAlbumAdapter(getHostActivity(), 2);
		adapter.setClickListener(this);
		listView.setAdapter(adapter);

		listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMore();
			}
		});

		listView.setOnRefreshListener(new LatestListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});

		return v;
	}

	@Override
	protected String getTitle() {
		return albumInfo == null ? "全部" : albumInfo.name;
	}

	@Override
	protected LoadRequest buildRequest(boolean bRefresh) {
		// A refresh asks for page 0; otherwise the counter is used. For example, after two
		// accepted pages page is 2.
		return RequestFactory.buildAlbumListRequest(albumInfo.id,bRefresh?0:page,pageSize);
	}

	@Override
	public void onClick(View v) {
		int pos = ViewUtils.getPosition(v);
		DownloadTask data = adapter.getItem(pos);
		if (data != null) {
			// parentId is set before toBundle so the detail fragment receives it in its arguments.
			data.parentId = albumInfo.id;
			AlbumDetailFrg frg = new AlbumDetailFrg();
			frg.setArguments(data.toBundle());
			FragmentNavigator.open(frg, "AlbumDetailFrg");
		}
		
	}
	@Override
	protected int parseResponse(JSONObject result, boolean loadStart) {
		setState(2);
		DownloadGroup data = MediaParser.getInstance().parseList(result, albumInfo.categoryName);
		
		// As in the album pages, an empty refresh keeps the current rows and ends the refresh as
		// failed. A non-empty refresh resets the list before appending the new rows.
		if (loadStart) {
			if (CollectionUtils.isEmpty(data)) {
				ToastUtil.show("未获得更新数据");
				listView.onRefreshComplete(false);
				return 2;
			} else {
				listView.onRefreshComplete(true);
			}
			reset();
		}
		items.addAll(data);
		items.setHasMore(data.hasMore());
		listView.setCanLoadMore(items.hasMore());
		
		page++;
		
		adapter.setData(items);
		
		// Returns 4 when the adapter holds no rows, otherwise 2.
		return (adapter.isEmpty() ? 4 : 2);
	}

	@Override
	protected void reset() {
		items.clear();
		adapter.clearData();
		// Setting page to 0 here means the increment in parseResponse leaves it at 1 after a
		// refresh, so the next load more asks for page 1.
		page = 0;
	}
}
