/*
 * Shows one user's comments in a refreshable, paged list and sends item taps and deletions to the
 * server. The server user id travels in the fragment arguments: newInstance or createArguments
 * sets it, and createDataList reads it back to build the list. Tapping an item fetches what the
 * comment points at. A replied-to comment goes through handleCommentResponse to the comment detail
 * screen, and a post opens the post detail screen. One shared loading dialog covers these
 * requests. Deletion asks for confirmation, blocks the screen with a progress dialog, then drops
 * the item locally once the server answers.
 */
package com.melnodex.oldboy.ui.view.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.ui.widget.circleprogress.DensityUtil;
import com.melnodex.common.ui.view.CommonDialog;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.list.CommentList;
import com.melnodex.oldboy.data.parser.CommentParser;
import com.melnodex.oldboy.data.parser.PostResponseParser;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.view.comment.CommentBaseListFragment;
import com.melnodex.oldboy.ui.view.comment.CommentDetailActivity;
import com.melnodex.oldboy.ui.view.comment.CommentPresenterFactory;
import com.melnodex.oldboy.ui.view.comment.PostDetailActivity;
import com.melnodex.oldboy.ui.widget.ItemSpaceDecoration;
import com.melnodex.oldboy.ui.widget.LoadMoreViewProvider;
import com.melnodex.oldboy.ui.widget.LoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class UserCommentFragment extends CommentBaseListFragment<UserCommentList, UserCommentAdapter> {
	private ProgressDialog progressDialog;
	/**
	 * Both factory methods write the user id under this key, and createDataList reads it back, so
	 * all three must use the same key.
	 */
	private static final String serverUserIdKey = "key_server_userid";

	/**
	 * Builds the fragment with its arguments already set, the same Bundle that createArguments
	 * returns.
	 */
	public static UserCommentFragment newInstance(int serverId) {
		Bundle args = new Bundle();
		args.putInt(serverUserIdKey, serverId);
		UserCommentFragment fragment = new UserCommentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Runs after the detail request for a replied-to comment succeeds. It parses the body and
	 * opens the comment detail screen, or shows a toast when the parse result or its data is null.
	 */
	private void handleCommentResponse(String string) {
		// The response can arrive after the fragment has lost its activity, so nothing is shown in
		// that case.
		if (getAct() == null) {
			return;
		}
		BaseResponse<CommentBean> stringBaseResponse = CommentParser.getInstance().parseResponse(string);
		if (stringBaseResponse == null) {
			CustomToast.show("评论已不存在");
			return;
		}
		if (!stringBaseResponse.isSuccess()) {
			if (!TextUtils.isEmpty(stringBaseResponse.getMsg())) {
				CustomToast.show(stringBaseResponse.getMsg());
				return;
			}
			CustomToast.show("评论已不存在");
		}
		CommentBean bean = stringBaseResponse.getData();
		if (bean == null) {
			CustomToast.show("评论已不存在");
			return;
		}
		int source_id = -1;
		int from_user_id = -1;
		CommentList.COMMENT_TYPE source_type = null;
		// The target kinds are checked in a fixed order: post, video, picture, comment. The first
		// non-null one supplies the source id, its author's suid and the type, so a bean that
		// fills several targets is treated as a post.
		if (bean.getTo_post() != null) {
			// The id string is converted with 0 passed as the default. A target whose author is
			// missing gets a from_user_id of -1.
			source_id = StringUtils.toIntOrDefault(bean.getTo_post().getTo_post_id(), 0);
			from_user_id = (bean.getTo_post().getUser() != null) ? bean.getTo_post().getUser().getSuid() : -1;
			source_type = CommentList.COMMENT_TYPE.POST;
		} else if (bean.getTo_video() != null) {
			source_id = StringUtils.toIntOrDefault(bean.getTo_video().getTo_video_id(), 0);
			from_user_id = (bean.getTo_video().getUser() != null) ? bean.getTo_video().getUser().getSuid() : -1;
			source_type = CommentList.COMMENT_TYPE.VIDEO;
		} else if (bean.getTo_pic() != null) {
			source_id = StringUtils.toIntOrDefault(bean.getTo_pic().getTo_pic_id(), 0);
			from_user_id = (bean.getTo_pic().getUser() != null) ? bean.getTo_pic().getUser().getSuid() : -1;
			source_type = CommentList.COMMENT_TYPE.PIC;
		} else if (bean.getTo_comment() != null) {
			source_id = StringUtils.toIntOrDefault(bean.getTo_comment().getTo_comment_id(), 0);
			from_user_id = (bean.getTo_comment().getUser() != null) ? bean.getTo_comment().getUser().getSuid() : -1;
			source_type = CommentList.COMMENT_TYPE.COMMENT;
		}
		// LID_USER_COMMENT_LIST is passed here and also for PostDetailActivity; keep the two call
		// sites in step. source_type stays null and both ids stay -1 when the comment
		// targets none of post, video, picture or comment.
		CommentDetailActivity.start(getAct(), CommentList.LID_USER_COMMENT_LIST, source_type, source_id, from_user_id, bean, true);
	}

	/**
	 * Returns just the arguments Bundle, for callers that create the fragment themselves. The key
	 * and value match newInstance.
	 */
	public static Bundle createArguments(int serverUserId) {
		Bundle arguments = new Bundle();
		arguments.putInt(serverUserIdKey, serverUserId);
		return arguments;
	}

	@Override
	protected void onItemClick(View holderView, RecyclerView.ViewHolder holder, int position) {
		super.onItemClick(holderView, holder, position);
		// A null item and any censor_status other than 0 both stop here with a warning, before the
		// loading dialog is shown.
		CommentBean dataBean = dataList.getListData(position);
		//原帖不存在
		if (dataBean == null) {
			CustomToast.showWarning("原帖不存在");
			return;
		}
		//审核中
		if (dataBean.getCensor_status() != 0) {
			CustomToast.showWarning("评论审核中");
			return;
		}
		// Shown before the request starts. Each listener path, the empty-type check further down
		// and onDestroyView all dismiss it.
		LoadingDialog.show(getAct());
		if (dataBean.getTo_comment() != null) {
			String commentId = dataBean.getTo_comment().getTo_comment_id();
			if (!TextUtils.isEmpty(commentId)) {
				int id = Integer.parseInt(commentId);
				// The result is handed to handleCommentResponse. The early return after the
				// request means no analytics event is sent for comment-reply taps.
				DuoHttpRequestFactory.newStringRequest().asyncGet(NetworkApi.getResDetail(4, id),
						new NetworkListeners.RemoteListener<String>() {
							@Override
							public void onRemoteStart() {
							}

							@Override
							public void onRemoteResult(String s) {
								LoadingDialog.dismiss();
								handleCommentResponse(s);
							}
						},
						new NetworkListeners.ErrorListener() {
							@Override
							public void onError(HttpError code) {
								LoadingDialog.dismiss();
								// Shows the server's error message only when it contains a
								// specific word. Otherwise a generic failure toast is used.
								if (code.getMessage() != null && code.getMessage().contains("删除")) {
									CustomToast.show(code.getMessage());
								} else {
									CustomToast.show("打开页面失败");
								}
							}
						});
				return;
			}
		}
		// When neither branch starts a request, the loading dialog shown above is dismissed below;
		// type stays empty and the event still reports it.
		String type = "";
		if (dataBean.getTo_post() != null) {
			String to_post = dataBean.getTo_post().getTo_post_id();
			if (!TextUtils.isEmpty(to_post)) {
				type = "to_post";
				int id = Integer.parseInt(to_post);
				// The post detail is fetched and parsed here directly. On success,
				// PostDetailActivity is started with the same list id that handleCommentResponse
				// passes.
				DuoHttpRequestFactory.newStringRequest().asyncGet(NetworkApi.getResDetail(1, id),
						new NetworkListeners.RemoteListener<String>() {
							@Override
							public void onRemoteStart() {
							}

							@Override
							public void onRemoteResult(String s) {
								LoadingDialog.dismiss();
								if (getAct() == null) {
									return;
								}
								BaseResponse<PostBean> baseResponse = PostResponseParser.getInstance().parseResponse(s);
								if (baseResponse == null) {
									CustomToast.show("原帖子不存在");
									return;
								}
								// A successful response whose data is null is treated like a
								// failure. The server message is shown if there is one, otherwise
								// a warning.
								if (baseResponse.isSuccess() && baseResponse.getData() != null) {
									PostDetailActivity.start(getAct(), baseResponse.getData(), CommentList.LID_USER_COMMENT_LIST, CommentList.COMMENT_TYPE.POST);
								} else {
									if (!TextUtils.isEmpty(baseResponse.getMsg())) {
										CustomToast.show(baseResponse.getMsg());
									} else {
										CustomToast.showWarning("原帖子不存在");
									}
								}
							}
						},
						new NetworkListeners.ErrorListener() {
							@Override
							public void onError(HttpError code) {
								LoadingDialog.dismiss();
								// Blank or zero-like messages, as judged by TextHelper, are
								// replaced by a generic failure toast.
								if (TextHelper.isBlankOrZero(code.getMessage())) {
									CustomToast.show("打开页面失败");
								} else {
									CustomToast.show(code.getMessage());
								}
							}
						});
			}
		}
		if (TextUtils.isEmpty(type)) {
			LoadingDialog.dismiss();
		}
		// Records which branch started a request, "to_post" or an empty string.
		HashMap<String, String> params = new HashMap<>();
		params.put("type", type);
		AnalyticsManager.Ins_Analytics.sendEvent("user_comment_item_click", params);
	}

	@Override
	protected UserCommentAdapter createAdapter() {
		return new UserCommentAdapter(getAct(), dataList);
	}

	@Override
	protected UserCommentList createDataList() {
		// With no arguments there is no user id, so no list is built. When the key is missing,
		// getInt returns 0.
		Bundle arguments = getArguments();
		if (arguments == null) {
			return null;
		}
		int serverUserId = arguments.getInt(serverUserIdKey);
		return CommentPresenterFactory.getInstance().createFooter(serverUserId);
	}

	@Override
	protected void initViews() {
		super.initViews();
		//自定义emptyview的位置
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.topMargin = (int) DensityUtil.dpToPx(100);
		emptyView.setLayoutParams(layoutParams);
		FrameLayout.LayoutParams layoutParamsfail = (FrameLayout.LayoutParams) failedView.getLayoutParams();
		layoutParamsfail.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParamsfail.topMargin = (int) DensityUtil.dpToPx(100);
		failedView.setLayoutParams(layoutParamsfail);
		// Puts 7dp of spacing between list items, converted to pixels for the screen density.
		setItemDecoration(new ItemSpaceDecoration((int) DensityUtil.dpToPx(7)));
		setLoadMoreView(new LoadMoreViewProvider() {
			@Override
			public int getLayoutId() {
				return R.layout.common_load_more_view;
			}
		});
		// Deletion is handled entirely in DeleteCommentHandler, which the adapter calls with the
		// row position and its bean.
		adapter.setOnDeleteListener(new DeleteCommentHandler());
		// Shows the empty view at once when the list has no items at setup, rather than waiting
		// for a load.
		if (dataList.getListSize() <= 0) {
			showEmptyView();
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes a loading dialog that an unfinished item-tap request would otherwise leave on
		// screen after the view is gone.
		LoadingDialog.dismiss();
	}

	/**
	 * Confirms a deletion, calls the delete endpoint with the comment id, and updates the list and
	 * adapter on success.
	 */
	private class DeleteCommentHandler implements UserCommentAdapter.OnCommentDeleteListener {
		@Override
		public void onDelete(int position, CommentBean data) {
			if (data == null || dataList == null || adapter == null) {
				return;
			}
			AnalyticsManager.Ins_Analytics.sendEvent("user_comment_item_delete_click");
			new CommonDialog.Builder(getAct())
					.setTitle("提示")
					.setMessage("确认要删除该评论吗？")
					.setPositiveButton("确定", new CommonDialog.DialogClickListener() {
						@Override
						public void onClick(CommonDialog dialog) {
							// Not cancelable by back or outside touch, so the user cannot act on
							// the list while the delete request is pending.
							final ProgressDialog progressDailog = new ProgressDialog(getAct());
							progressDailog.setMessage("删除中...");
							progressDailog.setCancelable(false);
							progressDailog.setCanceledOnTouchOutside(false);
							progressDailog.show();
							DuoHttpRequestFactory.newJsonRequest().asyncGet(NetworkApi.deleteComment(data.getId()), new NetworkListeners.RemoteListener<JSONObject>() {
								@Override
								public void onRemoteStart() {

								}

								@Override
								public void onRemoteResult(JSONObject jsonObject) {
									if (adapter == null || dataList == null) {
										return;
									}
									progressDailog.dismiss();
									CustomToast.show("删除成功！");
									AnalyticsManager.Ins_Analytics.sendEvent("user_comment_item_delete_success");
									// The bean is removed from the data list and the row is
									// removed at the position captured when the delete button was
									// tapped. Each remaining row is then refreshed with a delete
									// payload. For example, deleting position 1 of 3 rows leaves
									// 2, so rows 0 to 1 are notified.
									dataList.removeComment(data);
									adapter.removeItem(position);
									adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "payloads_delete_data");
									// The decoration payload is sent only when rows remain, so an
									// emptied list gets no second notification.
									if (adapter.getItemCount() > 0) {
										adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "payloads_notify_item_decoration");
									}
								}
							}, new NetworkListeners.ErrorListener() {
								@Override
								public void onError(HttpError code) {
									progressDailog.dismiss();
									if (adapter == null) {
										return;
									}
									CustomToast.show("删除失败！");
								}
							});
							// The confirm dialog closes right after the request is sent. The
							// progress dialog stays up until a listener answers.
							dialog.dismiss();
						}
					})
					.setNegativeButton("取消", null)
					.show();
		}
	}


	@Override
	protected boolean isCanRefresh() {
		return true;
	}

	@Override
	protected boolean isCanLoadMore() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user_comment;
	}
}
