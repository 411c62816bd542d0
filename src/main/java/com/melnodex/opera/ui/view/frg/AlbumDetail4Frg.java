/*
 * Shows an album's video list below a header with cover, title, score, episode count,
 * year/area/style, type and a collapsible description. Refresh is disabled and paging runs through
 * LoadableFrg. buildRequest asks for the current page of the non-hot ordering. When page is 0,
 * parseResponse clears items and binds the header from the same response, then appends that
 * response's tasks. createContentView creates headerView before setting the adapter, and
 * bindHeader relies on it.
 */
package com.melnodex.opera.ui.view.frg;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.common.util.StringUtil;
import com.melnodex.opera.R;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.DownloadGroup;
import com.melnodex.opera.data.parser.AlbumParser;
import com.melnodex.opera.data.parser.MediaParser;
import com.melnodex.opera.request.LoadRequest;
import com.melnodex.opera.request.RequestFactory;
import com.melnodex.opera.ui.adapter.AlbumDetailAdapter;
import com.melnodex.common.util.ImageUtils;
import com.melnodex.opera.ui.base.LoadableFrg;
import com.melnodex.opera.ui.view.MainActivity;
import com.melnodex.ui.utils.ViewBinder;
import com.melnodex.ui.widget.PullAndLoadListView;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class AlbumDetail4Frg extends LoadableFrg implements
		OnClickListener {
	private PullAndLoadListView listView;

	private View headerView;

	/**
	 * Drives the description toggle. Because it starts false, the first tap expands the
	 * description to 1000 lines and the next tap collapses it to 4.
	 */
	private boolean expanded = false;

	private AlbumDetailAdapter adapter = new AlbumDetailAdapter();
	private DownloadGroup items = new DownloadGroup();

	@Override
	protected View createContentView(ViewGroup container) {
		View v = getInflater().inflate(R.layout.fragment_common_listview, container,
				false);
		listView = (PullAndLoadListView) v.findViewById(R.id.content_lv);
		// Pull-to-refresh is off. Load more turns on only after a response reports hasMore.
		listView.setRefreshable(false);
		listView.setCanLoadMore(false);

		// The header is added before setAdapter because older ListView versions refuse
		// addHeaderView once an adapter is set.
		addHeader();

		listView.setOnItemClickListener(null);
		// Row clicks are cleared and the selector is transparent, so only the row buttons react to
		// taps and rows show no highlight.
		listView.setSelector(new ColorDrawable(0));
		listView.setBackgroundColor(0xffffffff);
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMore();
			}
		});

		adapter.setClickListener(this);

		return v;
	}

	@Override
	protected String getTitle() {
		return albumInfo == null ? "未知分类" : albumInfo.name;
	}

	@Override
	protected boolean isRefreshEnabled() {
		return false;
	}

	/**
	 * 添加header
	 */
	protected void addHeader() {
		// Inflates through MainActivity.Instance, which must already be set when this view is
		// created. With a null parent, the root's XML layout params are not applied.
		headerView = MainActivity.Instance.getLayoutInflater().inflate(
				R.layout.video_album_detail_header, null);
		listView.addHeaderView(headerView);
	}

	@Override
	public void onClick(View v) {
		// A view without a tag gives -1.
		int pos = getPosition(v);
		DownloadTask data = adapter.getItem(pos);
		int id = v.getId();
		switch (id) {
		case R.id.item_first:
		case R.id.item_sec:
			if (data != null) {
				DownloadGroup dataList = new DownloadGroup();
				dataList.addAll(adapter.getData());
				((Button) v).setText("已添加");
				v.setEnabled(false);
			}
			break;
		}
	}

	/**
	 * The tag must be null or the text of a decimal integer; any other text makes parseInt throw
	 * NumberFormatException.
	 */
	private int getPosition(View v) {
		Object obj = v == null ? null : v.getTag();
		return obj == null ? -1 : Integer.parseInt(obj.toString());
	}

	@Override
	protected LoadRequest buildRequest(boolean bRefresh) {
		// The refresh flag is ignored, so every request uses the current page and the non-hot
		// ordering.
		return RequestFactory.buildAlbumVideosRequest(albumInfo.id,
				page, pageSize,false);
	}

	@Override
	protected void reset() {
		items.clear();
	}

	protected int parseResponse(JSONObject result, boolean refresh) {
		// The header is parsed only with the first page. A JSONException leaves headerData null,
		// so bindHeader returns and the header keeps its layout defaults.
		if (page == 0) {
			reset();

			DownloadTask headerData = null;
			try {
				headerData = AlbumParser.getInstance().parseAlbum(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			bindHeader(headerData);
		}

		DownloadGroup data = MediaParser.getInstance().parseList(result, albumInfo.name);
		// Later pages append to items, because reset is only called when page is 0.
		items.addAll(data);

		items.setHasMore(data.hasMore());
		listView.setCanLoadMore(items.hasMore());

		page++;

		adapter.setData(items);

		return (adapter.isEmpty() ? 4 : 2);
	}

	private void bindHeader(DownloadTask data) {
		if (data == null)
			return;
		// 视频封面
		ImageView imgIcon = (ImageView) headerView.findViewById(R.id.item_cover);
		// The default vertical drawable stands in while the cover loads or when it is missing.
		ImageUtils.loadImage(getHostActivity(), imgIcon, data.cover, R.drawable.default_vertical_big);

		// 名称
		ViewBinder.setText(headerView, R.id.item_title, data.name);
		// 评分
		ViewBinder.setText(headerView, R.id.item_score, data.score + "分");

		// 更新状态
		ViewBinder.setText(headerView, R.id.item_tracks, "更新至:"
				+ data.episodes + "集");
		// 地区
		bindAreaInfo(data);

		// 类型
		String type = StringUtil.isEmpty(data.typeName) ? "广场舞" : data.typeName;
		// When typeName is empty the label falls back to "广场舞".
		ViewBinder.setText(headerView, R.id.item_type_info, "类型:" + type);

		// 简介
		String desString = StringUtil.isEmpty(data.description) ? "暂无简介" : data.description;
		// Each tap flips maxLines between 4 and 1000 on the description view, then inverts
		// expanded.
		ViewBinder.setTextAndClick(headerView, R.id.item_des, desString,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						((TextView) v)
								.setMaxLines(expanded ? 4 : 1000);
						expanded = !expanded;
					}
				});
	}

	/**
	 * 绑定地区信息
	 */
	private void bindAreaInfo(DownloadTask data) {
		// Joins the first four characters of releaseDate, the area and the style with '/',
		// skipping empty parts. A slash is added only after existing text, so a missing
		// releaseDate with area "A" and style "S" gives "A/S".
		StringBuilder builder = new StringBuilder();
		if (!StringUtil.isEmpty(data.releaseDate)
				&& data.releaseDate.length() >= 4) {
			builder.append(data.releaseDate
					.substring(0, 4));
		}

		if (!StringUtil.isEmpty(data.area)) {
			if (builder.length() > 0) {
				builder.append('/');
			}
			builder.append(data.area);
		}

		if (!StringUtil.isEmpty(data.style)) {
			if (builder.length() > 0) {
				builder.append('/');
			}
			builder.append(data.style);
		}

		// When all three parts are empty, the layout's existing text is left unchanged.
		if (builder.length() > 0) {
			ViewBinder.setText(headerView, R.id.item_area_info,
					builder.toString());
		}
	}

}
