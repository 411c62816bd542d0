/*
 * Shows a one-column feed of community posts in one of three modes set by the arguments: one
 * user's posts, a hot list of a given type, or the newest feed. The base feed fragment asks
 * getRequestUrl for each request and passes the JSON to parseData, which picks a parser, rebuilds
 * or extends postList, puts pending uploads at its head and notifies the adapter. Bus events
 * handled on the main thread patch counts or follow state of single rows in place, or start a
 * refresh. postList is shared by the adapter, click handlers and event handlers and is nulled in
 * onDestroy, so most handlers check it first.
 */
package com.melnodex.oldboy.ui.view.community;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.ad.adapter.AdStyleAdapter;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.bean.UploadBean;
import com.melnodex.oldboy.data.bean.list.CommentList;
import com.melnodex.oldboy.data.list.PostBeanList;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.parser.PostListParser;
import com.melnodex.oldboy.data.parser.UserPostListParser;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.CommentNumEvent;
import com.melnodex.oldboy.event.model.FeedRefreshEvent;
import com.melnodex.oldboy.event.model.FinishEvent;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.event.model.LogoutEvent;
import com.melnodex.oldboy.event.model.PostPraiseEvent;
import com.melnodex.oldboy.event.model.ResDetailUpdateEvent;
import com.melnodex.oldboy.event.model.ScrollToTopEvent;
import com.melnodex.oldboy.event.model.SelectionEvent;
import com.melnodex.oldboy.event.model.ShareRewardEvent;
import com.melnodex.oldboy.event.model.VipStateEvent;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.cache.CacheManager;
import com.melnodex.oldboy.service.UploadManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.PostListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.controller.AdminCtrl;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.ui.view.comment.PostDetailActivity;
import com.melnodex.oldboy.ui.view.user.UploadActivity;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.PhoneLoginUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PostListFrg extends BaseFeedFragment {

	/**
	 * Argument keys. parseBundleData reads every one of them, so a key a factory did not set comes
	 * back as false, 0 or null.
	 */
	private static final String userPageKey = "key_user_page";
	private static final String suidKey = "key_suid";
	private static final String utokenKey = "key_utoken";
	private static final String navIdKey = "key_nav_id";
	private static final String isHotPageKey = "key_is_hot_page";
	private static final String hotPageTypeKey = "key_hot_page_type";

	private boolean hotPage;
	/**
	 * Starts at -1, but parseBundleData always overwrites it with the bundle value, which is 0
	 * when the key is absent.
	 */
	private int hotPageType = -1;

	/**
	 * Builds user-page arguments on top of the CommonBean's bundle, or on an empty one when cb is
	 * null. userPage is tested before hotPage in getRequestUrl and parseData, so user mode takes
	 * precedence.
	 */
	public static Bundle buildArguments(boolean userPage, int suid, String utoken, CommonBean cb, int navId) {

		Bundle args = cb == null ? new Bundle() : cb.toBundle();
		args.putBoolean(userPageKey, userPage);
		args.putInt(suidKey, suid);
		args.putString(utokenKey, utoken);
		args.putInt(navIdKey, navId);

		return args;
	}

	/**
	 * Sets neither userPage nor hotPage, so getRequestUrl falls through to the cursor-based newest
	 * list.
	 */
	public static PostListFrg newInstance(CommonBean cb, int navId) {
		PostListFrg frg = new PostListFrg();
		Bundle args = cb == null ? new Bundle() : cb.toBundle();
		args.putInt(navIdKey, navId);
		frg.setArguments(args);
		return frg;
	}

	/**
	 * Hot-mode arguments carry no nav id, so navId reads as 0. That value is passed to the detail
	 * screen and matched in ResDetailUpdateEvent.
	 */
	public static PostListFrg newHotInstance(CommonBean cb, boolean hotPage, int hotPageType) {
		PostListFrg frg = new PostListFrg();
		Bundle args = cb == null ? new Bundle() : cb.toBundle();
		args.putBoolean(isHotPageKey, hotPage);
		args.putInt(hotPageTypeKey, hotPageType);
		frg.setArguments(args);
		return frg;
	}

	/**
	 * Backs the adapter with server posts plus upload placeholders at the front. It is set to null
	 * in onDestroy.
	 */
	private PostBeanList postList = new PostBeanList();

	private int navId;
	private int suid;
	private String utoken;
	private boolean userPage;
	/**
	 * Pending uploads captured in setupRecyclerView. They become placeholder posts when postList
	 * is empty at parse time.
	 */
	private List<UploadBean> uploads;

	@Override
	protected int dataSetSize() {
		return postList.size();
	}

	@Override
	protected IAdStyleAdapter getAdStyleAdapter() {
		return new AdStyleAdapter(AdManager.getInstance().getPostAdConfig(), R.layout.item_list_video_ad_bigv2);
	}

	@Override
	protected BaseQuickAdapter getAdapter() {
		// Reuses the fragment's adapter when one exists. Otherwise it builds a PostListAdapter
		// over postList, with show true only when suid and utoken match the signed-in user. The
		// new adapter is not stored here.
		BaseQuickAdapter adapter = mAdapter;
		if (adapter == null) {
			boolean show = UserManager.getInstance().isCurrentUser(suid, utoken);
			adapter = new PostListAdapter(getAct(), postList, userPage, show, navId, false);
		}
		return adapter;
	}

	@Override
	protected int getDefaultPageSize() {
		return 20;
	}

	@Override
	protected int getItemColumn() {
		return 1;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_post_list;
	}

	@Override
	protected RequestUrl getRequestUrl() {
		// The first two modes page by _page. The newest feed pages by cursor: it sends -1 on
		// refresh and otherwise postList.lastId(), so the next request continues from the last
		// loaded post.
		if (userPage) {
			return NetworkApi.getUserPosts(suid, _page, _pageSize);
		} else if (hotPage) {
			return NetworkApi.getPostList(_page, _pageSize, hotPageType);
		}
		return NetworkApi.getNewPostList((isRefreshing() ? -1 : postList.lastId()), _pageSize);
	}

	@Override
	protected void initData() {
		showPageLoading();
		// The pending-refresh flag is consulted only for the signed-in user's own page.
		// loadFinished clears it after a load, so the forced request happens once each time the
		// flag is set.
		boolean clearCache = userPage && UserManager.getInstance().isCurrentUser(suid, utoken) && DataManager.isNeedRefreshPostList();
		requestFeed(clearCache);
	}

	@Override
	protected void initLoadViewHolder() {
		if (mLoadViewHolder == null) {
			return;
		}
		mLoadViewHolder.setGravity(Gravity.CENTER);
		// Only the owner's profile gets the upload prompt and a top-aligned empty view. Other
		// pages keep the centered default set just above.
		if (userPage && UserManager.getInstance().isSelf(suid)) {
			mLoadViewHolder.setGravity(Gravity.CENTER_HORIZONTAL);
			mLoadViewHolder.setEmptyIconRes(R.drawable.icon_empty_view_upload);
			mLoadViewHolder.setEmptyText("快来分享照片或视频吧");
			mLoadViewHolder.setEmptyButtonText("发视频");
			mLoadViewHolder.setEmptyButtonListener(view -> {
				startUpload(view);
			});
		}
	}

	private void startUpload(View view) {
		// Logged-out users are sent to phone login and an analytics event is logged. When storage
		// permission is missing, a confirm dialog explains why before asking. The upload screen
		// opens from both the granted and the denied callback.
		if (UserManager.getInstance().isLoggedIn()) {
			if (PermissionUtils2.hasStoragePermissionsGranted()) {
				UploadActivity.start(getAct());
			} else {
				ConfirmDialog dialog = new ConfirmDialog(getAct(), true);
				dialog.show();
				dialog.setStorageDesc(getResources().getString(R.string.permission_storage_desc));
				dialog.setListener(new ConfirmDialog.OnSureClickListener() {

					@Override
					public void onSureClick() {
						PermissionUtils2.requestStoragePermissions(new PermissionUtils2.PermissionListener() {
							@Override
							public void onGranted(List<String> grantedPermission, boolean all) {
								UploadActivity.start(getAct());
							}

							@Override
							public void onDenied(List<String> deniedPermission, boolean never) {
								UploadActivity.start(getAct());
							}
						});
					}
				});
			}
		} else {
			AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "帖子列表");
			PhoneLoginUtils.getInstance().startLogin(10002);
		}
	}

	@Override
	protected boolean isEventBus() {
		return true;
	}

	@Override
	public void loadFinished(boolean hasMore) {
		super.loadFinished(hasMore);
		// 完成加载后取消刷新标记.
		if (userPage && UserManager.getInstance().isCurrentUser(suid, utoken)) {
			DataManager.setNeedRefreshPostList(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (postList != null) {
			postList.clear();
			postList = null;
		}
	}

	/**
	 * Branches are tried in order by event type and each returns after handling. The exception is
	 * the SelectionEvent branch, which reaches the VipStateEvent test and fails it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BaseEvent event) {
		if (event instanceof FinishEvent) {
			onRefreshFeed();
			return;
		}
		if (event instanceof LoginSuccessEvent || event instanceof LogoutEvent) {
			if (postList == null || mAdapter == null) {
				return;
			}
			// A login on the viewer's own profile swaps in the upload empty view and reloads. On
			// other lists every row is rebound with the follow payload, so follow buttons redraw
			// for the new account.
			if (event instanceof LoginSuccessEvent && userPage && UserManager.getInstance().isSelf(suid)) {
				initLoadViewHolder();
				onRefreshFeed();
			}
			if (!userPage) {
				for (int i = 0; i < postList.size(); i++) {
					mAdapter.notifyDataItemChange(i, "payloads_uer_follow");
				}
			}
			return;
		}

		if (event instanceof ScrollToTopEvent) {
			// Only the visible fragment reacts, so one scroll-to-top event does not move lists in
			// hidden tabs.
			if (getUserVisibleHint()) {
				scrollToTop();
			}
			return;
		}

		if (event instanceof FeedRefreshEvent) {
			FeedRefreshEvent refreshEvent = (FeedRefreshEvent) event;
			// State 3 shows the loading indicator. Any other state hides it and, outside user
			// pages, redraws the follow state of each row whose author suid equals the event
			// user's suid.
			if (refreshEvent.getState() == 3) {
				showLoading();
			} else {
				hintLoading();
				if (postList != null && mAdapter != null && !userPage) {
					for (int i = 0; i < postList.size(); i++) {
						PostBean uiPost = postList.get(i);
						int uid = refreshEvent.getUser().getSuid();
						if (uiPost != null && uiPost.getUser() != null && uiPost.getUser().getSuid() == uid) {
							mAdapter.notifyDataItemChange(i, "payloads_uer_follow");
						}
					}
				}
			}
			return;
		}
		if (event instanceof PostPraiseEvent) {
			if (postList == null || mAdapter == null) {
				return;
			}
			int postId = ((PostPraiseEvent) event).id;
			// Negative ids are ignored. Otherwise the first post with that id gets its praise
			// count raised by one, and only that row is rebound with a payload.
			if (postId >= 0) {
				for (int i = 0; i < postList.size(); i++) {
					PostBean post = postList.get(i);
					if (post != null && post.getId() == postId) {
						post.setPrascnt(post.getPrascnt() + 1);
						mAdapter.notifyDataItemChange(i, "payloads_addpraisenum");
						break;
					}
				}
			}
			return;
		}

		if (event instanceof CommentNumEvent) {
			CommentNumEvent commentEvent = (CommentNumEvent) event;
			String cmtType = commentEvent.text;
			int post_id = commentEvent.index;
			// text carries a COMMENT_TYPE name and index carries the post id. valueOf throws
			// IllegalArgumentException for a name that is not a constant, and only POST comments
			// bump a row's comment count.
			if (cmtType == null) {
				return;
			}
			CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(cmtType);
			if (type == CommentList.COMMENT_TYPE.POST) {
				for (int i = 0; i < postList.size(); i++) {
					if (postList.get(i) != null && postList.get(i).getId() == post_id) {
						postList.get(i).setCmtcnt(postList.get(i).getCmtcnt() + 1);
						mAdapter.notifyDataItemChange(i, "payloads_addcommentnum");
						break;
					}
				}
			}
			return;
		}
		if (event instanceof ShareRewardEvent) {
			if (postList == null || mAdapter == null) {
				return;
			}
			ShareRewardEvent reward = (ShareRewardEvent) event;
			// With sourceType 1, the event's position field is compared against post ids, not list
			// positions.
			if (reward.sourceType == 1) {
				for (int i = 0; i < postList.size(); i++) {
					PostBean post = postList.get(i);
					if (post != null && post.getId() == reward.position) {
						post.setSharecnt(post.getSharecnt() + 1);
						mAdapter.notifyDataItemChange(i, "payloads_addsharenum");
						break;
					}
				}
			}
			return;
		}
		if (event instanceof ResDetailUpdateEvent) {
			if (postList == null || mAdapter == null) {
				return;
			}
			ResDetailUpdateEvent resDetailUpdateEvent = (ResDetailUpdateEvent) event;
			// position is matched against navId, so only the list that opened the detail screen
			// copies back the praise, diss, comment and share counts.
			if (resDetailUpdateEvent.position == navId && resDetailUpdateEvent.commentType == CommentList.COMMENT_TYPE.POST) {
				for (int i = 0; i < postList.size(); i++) {
					PostBean bean = postList.get(i);
					if (bean != null && bean.getId() == resDetailUpdateEvent.post.getId()) {
						bean.setPrascnt(resDetailUpdateEvent.post.getPrascnt());
						bean.setDisscnt(resDetailUpdateEvent.post.getDisscnt());
						bean.setCmtcnt(resDetailUpdateEvent.post.getCmtcnt());
						bean.setSharecnt(resDetailUpdateEvent.post.getSharecnt());
						mAdapter.notifyDataItemChange(i, "payloads_update_res_detail");
						break;
					}
				}
			}
			return;
		}
		if (event instanceof SelectionEvent) {
			if (postList == null || mAdapter == null) {
				return;
			}
			// Only the owner's own user page refreshes, and it shows the swipe spinner first.
			if (userPage && UserManager.getInstance().isCurrentUser(suid, utoken)) {
				setSwipeRefreshing(true);
				onRefreshFeed();
			}
		}
		if (event instanceof VipStateEvent) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AdManager.getInstance().onPostListResume();
	}

	@Override
	protected void parseBundleData(Bundle bundle) {
		userPage = bundle.getBoolean(userPageKey);
		suid = bundle.getInt(suidKey);
		utoken = bundle.getString(utokenKey);
		navId = bundle.getInt(navIdKey);
		hotPage = bundle.getBoolean(isHotPageKey);
		hotPageType = bundle.getInt(hotPageTypeKey);
	}

	@Override
	protected void parseData(JSONObject jso, boolean isRefresh) {
		if (isDestroyView()) {
			return;
		}
		if (isRefresh) {
			// A refresh deletes the cached responses for this request's cache group on a worker
			// thread, keeping the disk work off the main thread.
			DuoThreadPool.execute(DuoThreadPool.JobType.NORMAL, new Runnable() {
				@Override
				public void run() {
					CacheManager.getInstance().delete("HTTP_CACHE", getRequestUrl().getCacheGroup());
				}
			});
		}
		PostBeanList list;
		// User and hot pages share one response format. The newest feed uses PostListParser.
		if (userPage || hotPage) {
			list = UserPostListParser.getInstance().parse(jso);
		} else {
			list = PostListParser.getInstance().parse(jso);
		}
		// A null parse result counts as failure and leaves the current rows in place.
		if (list != null) {
			postList.setHasMore(list.isHasMore());
			if (isRefresh) {
				postList.clear();
			}
			// Pending uploads are inserted into the empty list, after the refresh clear and before
			// the server posts are appended, so they sit above them once and a load-more adds none.
			if (postList.size() == 0) {
				// Each upload is inserted at index 0, so uploads [A, B] end up as B, A, followed
				// by the server posts.
				convertUploadsToPosts();
			}
			postList.addAll(list);
			mAdapter.notifyDataSetChanged();
			loadFinished(postList.isHasMore());
		} else {
			loadFailed("获取数据失败");
		}
		// The swipe spinner is stopped after both success and failure.
		mSwipeRefresh.setRefreshing(false);
	}

	@Override
	public void scrollToTop() {
		if (mRecyclerView != null) {
			// canScrollVertically(-1) is true when the list is not at the top, and then it jumps
			// to row 0. When the list is already at the top, it starts a refresh with the spinner
			// shown instead.
			if (mRecyclerView.canScrollVertically(-1)) {
				mRecyclerView.scrollToPosition(0);
			} else {
				mSwipeRefresh.setRefreshing(true);
				onRefreshFeed();
			}
		}
	}

	@Override
	public void setupRecyclerView() {
		super.setupRecyclerView();

		// A null result keeps any earlier uploads list rather than clearing it.
		List<UploadBean> uploads = UploadManager.getInstance().getUploadBeans();
		if (uploads != null) {
			this.uploads = uploads;
		}

		final DividerItemDecoration itemDecoration = new DividerItemDecoration(getAct(), DividerItemDecoration.VERTICAL);
		// 添加分割线
		itemDecoration.setDrawable(new ColorDrawable(Color.rgb(248, 248, 248)) {
			@Override
			public int getIntrinsicHeight() {
				return DensityUtils2.dip2px(getAct(), 5.0F);
			}
		});
		mRecyclerView.addItemDecoration(itemDecoration);

		mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Ignores any position past the end of postList.
				if (postList != null && postList.size() > position) {
					int status = postList.get(position).getCensor_status();
					// 个人页中只有审核状态为 0 的帖子可以打开详情
					if (userPage) {
						// Upload placeholders take their status from uploadState, so on a user
						// page they open only when that value is 0.
						if (status != 0) {
							return;
						}
					}
					AnalyticsManager.Ins_Analytics.sendEvent("event_click_post_item");
					PostDetailActivity.start(mActivity, postList.get(position), navId, CommentList.COMMENT_TYPE.POST);
				}
			}
		});

		mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
				// Admins on non-user lists get the category dialog for the pressed post. Returning
				// true consumes the long press.
				if (UserManager.getInstance().isAdmin() && !userPage && postList != null && postList.size() > position) {
					AdminCtrl.showCategoryDialog(getAct(), postList.get(position).getId());
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Builds placeholder posts that carry only media thumbnails, the upload time, the upload state
	 * stored as censor status, and the progress.
	 */
	private void convertUploadsToPosts() {
		if (uploads != null && uploads.size() > 0) {
			for (int i = 0; i < uploads.size(); i++) {
				PostBean post = new PostBean();
				UploadBean bean = uploads.get(i);
				List<LocalMedia> medias = bean.data;
				ArrayList<PostMediaBean> convertMedias = new ArrayList<>();
				for (int j = 0; j < medias.size(); j++) {
					LocalMedia media = medias.get(j);
					PostMediaBean postMediaBean = new PostMediaBean();
					postMediaBean.setThumb(media.getThumb());
					convertMedias.add(postMediaBean);
				}
				post.setMedia(convertMedias);
				post.setTime(bean.time);
				post.setCensor_status(bean.uploadState);
				post.setUploadProgress(bean.progress);
				postList.add(0, post);
			}
		}
	}
}
