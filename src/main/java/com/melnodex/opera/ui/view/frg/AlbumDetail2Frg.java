/*
 * Shows one album's video list in either the hot or the newest ordering, as one tab page of
 * AlbumDetailFrg. The LoadableFrg base drives loading: buildRequest makes the page request,
 * parseResponse merges the parsed tasks into items and hands them to the adapter, and reset clears
 * state before a refreshed first page. A row's download button queues that single task in
 * DownloadManager. downloadAll, called by the parent's title button, queues everything loaded
 * after a confirmation dialog.
 */
package com.melnodex.opera.ui.view.frg;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.common.util.ToastUtil;
import com.melnodex.opera.R;
import com.melnodex.opera.core.error.LoadError;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.DownloadGroup;
import com.melnodex.opera.data.parser.MediaParser;
import com.melnodex.opera.download.DownloadManager;
import com.melnodex.opera.request.LoadRequest;
import com.melnodex.opera.request.RequestFactory;
import com.melnodex.opera.ui.adapter.HomeAdapter;
import com.melnodex.opera.ui.helper.ViewUtils;
import com.melnodex.opera.ui.base.LoadableFrg;
import com.melnodex.ui.widget.LatestListView;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * 视频专辑详情tab页
 */
public class AlbumDetail2Frg extends LoadableFrg implements
		OnClickListener {
	/**
	 * Set through setHot before the page loads. buildRequest reads it to choose the ordering, and
	 * downloadAll reads it for the dialog label.
	 */
	private boolean isHot;

	/**
	 * Accumulates every accepted page. The adapter receives this group after each response, and
	 * downloadAll queues it whole.
	 */
	private DownloadGroup items = new DownloadGroup();
	private HomeAdapter adapter = null;
	private PullAndLoadListView listView = null;

	@Override
	protected View createContentView(ViewGroup container) {
		View v = getInflater().inflate(R.layout.fragment_common_listview, container,
				false);
		listView = (PullAndLoadListView) v.findViewById(R.id.content_lv);
		listView.setRefreshable(true);
		// Load more stays off until parseResponse sets it from the response's hasMore flag.
		listView.setCanLoadMore(false);

		adapter = new HomeAdapter(getActivity(), albumInfo);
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

		adapter.setClickListener(this);

		return v;
	}

	@Override
	protected void onLoadError(LoadError error, boolean bRefresh) {
		// listView is still null before createContentView runs, and in that case no toast or list
		// state is touched.
		if (listView != null) {
			ToastUtil.show("加载失败");
			if (bRefresh) {
				listView.onRefreshComplete(false);
			} else {
				listView.onLoadMoreFailed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.download_btn:
			// The row index is read from the clicked view by ViewUtils and then used to look up
			// the adapter item.
			int pos = ViewUtils.getPosition(v);
			DownloadTask data = adapter.getItem(pos);
			if (data != null) {
				DownloadManager.getInstance().addTask(albumInfo, data);
				((Button) v).setText("已添加");
				// The button is disabled after queuing, so repeated taps cannot add the same task
				// again.
				v.setEnabled(false);
			}
			break;
		}
	}

	/**
	 * 禁止加载更多
	 */
	@Override
	protected boolean isLoadMoreEnabled() {
		return false;
	}

	@Override
	protected LoadRequest buildRequest(boolean bRefresh) {
		// A refresh always asks for page 0; other loads use the counter that parseResponse
		// advances. For example, after the first page is accepted page is 1, so the next load
		// requests page 1.
		return bRefresh ? RequestFactory.buildAlbumVideosRequest(albumInfo.id,
				0, pageSize,isHot) : RequestFactory.buildAlbumVideosRequest(albumInfo.id,
				page, pageSize,isHot);
	}

	@Override
	protected void reset() {
		items.clear();
		adapter.clearData();
		page = 0;
	}

	@Override
	protected int parseResponse(JSONObject result, boolean loadStart) {
		DownloadGroup data = MediaParser.getInstance().parseList(result, albumInfo.name);

		// On a refresh, an empty result keeps the current rows and ends the refresh as failed. A
		// non-empty result calls reset, which clears the old rows and sets page to 0, so page
		// becomes 1 after the increment below.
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

		if (data != null && data.size() > 0) {
			for (DownloadTask info : data) {
				// Each task copies the album id, name, parent id and cover, plus the group's area,
				// so a queued download keeps its album context.
				info.parentId = albumInfo.id;
				info.parentName = albumInfo.name;
				info.albumParentId = albumInfo.parentId;
				info.albumCover = albumInfo.cover;
				info.area = data.getArea();
				items.add(info);
			}
		}

		items.setHasMore(data.hasMore());
		listView.setCanLoadMore(items.hasMore());

		page++;

		adapter.setData(items);

		// Returns 4 when the adapter holds no rows, otherwise 2.
		return (adapter.isEmpty() ? 4 : 2);
	}

	public void setHot(boolean ishot) {
		isHot = ishot;
	}

	public void downloadAll() {
		List<DownloadTask> dataList = adapter.getData();
		if (dataList != null) {
			int addCount = 0;
			// Counts only the tasks that DownloadManager does not yet hold for this album id. When
			// that count is 0, a toast is shown and no dialog opens.
			for (DownloadTask data : dataList)
				if (!DownloadManager.getInstance().isAdded(albumInfo.id, data.id))
					addCount++;

			if (addCount == 0) {
				ToastUtil.show("已全部添加");
				return;
			}

			final String label = isHot ? "最热" : "最新";
			// The message shows the not-yet-added count. For example, 3 new tasks out of 10 loaded
			// shows 3, while the confirm button passes all of items to addTasks.
			DuoDialog.create(getHostActivity(), R.id.common_dialog).show("提示",
					String.format("确定要下载" + label + "所有资源\n（下载%d个资源）", addCount),
					new DialogButton[] { new DialogButton("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							DownloadManager.getInstance().addTasks(albumInfo, items);
							ToastUtil.show("添加"
									+ (albumInfo == null ? "" : albumInfo.name + label)
									+ "全部资源到下载列表");
							// Redraws every row so the download buttons reflect the tasks just
							// queued.
							adapter.updateAll();
						}

					}), new DialogButton("取消", null) });

		}
	}
}
