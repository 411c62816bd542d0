/*
 * Shows one post, picture, video or comment with its comment list below it, and lets the user send
 * a new comment with optional picked media. The arguments bundled by newInstance are read back in
 * createDataList, which the base list fragment uses to build the comment list. initViews then
 * builds the header from a one-item PostListAdapter, the send bar and the media strip. Bus events
 * keep the header counters, praised comment rows and the post itself in step with other screens;
 * forceRefresh re-fetches the post, and the result comes back through the same bus. A send passes
 * a chain of checks, then hands media to the shared BCSUpload, whose report callback posts the
 * comment and puts a local copy at the top of the list.
 */
package com.melnodex.oldboy.ui.view.comment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.StringUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.componentbase.local.LocalComponent;
import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.componentbase.local.b.LocalPickConfig;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.PostMediaBean;
import com.melnodex.oldboy.data.bean.SendCommentResponseData;
import com.melnodex.oldboy.data.bean.list.CommentList;
import com.melnodex.oldboy.data.bean.list.MelnodexList;
import com.melnodex.oldboy.data.bean.list.PostDetailCommentListWrapper;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.parser.PostResponseParser;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.CommentNumEvent;
import com.melnodex.oldboy.event.model.CommentPraiseEvent;
import com.melnodex.oldboy.event.model.FeedRefreshEvent;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.event.model.PostPraiseEvent;
import com.melnodex.oldboy.event.model.ResDetailUpdateEvent;
import com.melnodex.oldboy.event.model.ShareRewardEvent;
import com.melnodex.oldboy.event.model.JoinEvent;
import com.melnodex.oldboy.network.BCSUpload;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.PostListAdapter;
import com.melnodex.oldboy.ui.listeners.MediaClickListener;
import com.melnodex.oldboy.ui.utils.IntentKeys;
import com.melnodex.oldboy.ui.view.phoneverification.PhoneVerifyActivity;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.ui.widget.PraiseView;
import com.melnodex.oldboy.utils.CommentBuilder;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the base list fragment to a comment list wrapper and its adapter; the base class supplies
 * dataList, adapter, recyclerView, failedView, emptyView and contentView, which are used
 * throughout.
 */
public class PostDetailFragment extends CommentBaseListFragment<PostDetailCommentListWrapper, PostDetailCommentAdapter> {
    private static final String TAG2 = "PostDetailFragment";
    /**
     * Bundle keys that newInstance writes and createDataList reads back; each pair must use the
     * same key or the value falls back to its getter default.
     */
    private static final String KEY_POST_DATA = "key_post_data";
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_COMMENT_TYPE = "key_comment_type";
    private static final String KEY_IS_SHOW_KEYBOARD = "key_is_show_keyboard";
    private static final String KEY_IS_CREATE_HEAD = "key_is_create_head";

    /**
     * The item shown in the header. A POST-type ResDetailUpdateEvent replaces it, and bus events
     * change its counters in place before the header views are updated from it.
     */
    private PostBean post;
    /**
     * Picks the failure text, the header tab type, the JSON key a sent comment targets and the
     * local comment's target field; bus events of another type are ignored.
     */
    private CommentList.COMMENT_TYPE commentType;
    /**
     * Identifies the list this screen was opened from; a ResDetailUpdateEvent is applied only when
     * its position equals this id, and forceRefresh posts its result under it.
     */
    private int listId;
    /**
     * Read from the arguments; the keyboard opens at start only when this and the AdManager
     * auto-keyboard flag are both true.
     */
    private boolean showKeyboardOnStart;
    private ProgressDialog progressDialog;
    private EditText commentEditText;

    private RecyclerView mediaRecyclerView;
    private SendCommentMediaAdatper mediaAdapter;
    /**
     * Media picked for the next comment. The same list object backs mediaAdapter, is passed to the
     * picker as the selection and to the uploader, and is cleared after a successful send.
     */
    private ArrayList<LocalMedia> mediaList;
    private LinearLayout sendLayout;

    private PostListAdapter postAdapter;

    @Override
    protected boolean isCanRefresh() {
        // Both pull-to-refresh and load-more are turned on for the comment list.
        return true;
    }

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    /**
     * Returns null when no arguments were set, leaving every field at its default; otherwise a
     * post must be present, because its id selects the comment list.
     */
    @Override
    protected PostDetailCommentListWrapper createDataList() {
        if (getArguments() == null) {
            return null;
        }
        post = getArguments().getParcelable(KEY_POST_DATA);
        listId = getArguments().getInt(KEY_LIST_ID);
        // The type was stored by enum name, so valueOf rebuilds it; a missing or unknown name
        // makes valueOf throw.
        commentType = CommentList.COMMENT_TYPE.valueOf(getArguments().getString(KEY_COMMENT_TYPE));
        showKeyboardOnStart = getArguments().getBoolean(KEY_IS_SHOW_KEYBOARD);
        // The header defaults to shown when the argument is absent, matching the field's initial
        // value.
        showHeader = getArguments().getBoolean(KEY_IS_CREATE_HEAD, true);
        // The list comes from a shared factory keyed by comment type and post id, so this screen
        // reads the same list the factory hands out for that pair.
        return new PostDetailCommentListWrapper(CommentPresenterFactory.getInstance().getCommentList(commentType, post.getId()));
    }

    /**
     * Set on each initViews and loadInitialData. While it is true, showLoading shows the spinner;
     * onListEvent clears it after the first failed load, so the cache fallback runs once.
     */
    private boolean needRefresh = true;
    /**
     * Controls whether a header is added. A POST update event can later add one and set it to
     * true, so only one header is ever added through that path.
     */
    private boolean showHeader = true;

    /**
     * Packs every value createDataList needs into the arguments, so the fragment can be recreated
     * by the system from the bundle alone.
     */
    public static PostDetailFragment newInstance(PostBean post, int listId, CommentList.COMMENT_TYPE commentType, boolean showKeyboard, boolean createHead) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_POST_DATA, post);
        bundle.putInt(KEY_LIST_ID, listId);
        // Stored by name, not ordinal, so createDataList can rebuild it with valueOf.
        bundle.putString(KEY_COMMENT_TYPE, commentType.name());
        bundle.putBoolean(KEY_IS_SHOW_KEYBOARD, showKeyboard);
        bundle.putBoolean(KEY_IS_CREATE_HEAD, createHead);
        PostDetailFragment postDetailFragment = new PostDetailFragment();
        postDetailFragment.setArguments(bundle);
        return postDetailFragment;
    }

    @Override
    protected void initViews() {
        // The base setup must run first, since adapter, failedView and contentView are used right
        // after it.
        super.initViews();
        needRefresh = true;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("show", "show");
        // Records a page-show event with a single "show" entry under the page's analytics name.
        AnalyticsManager.Ins_Analytics.sendEvent("post_detail_page", hashMap);
        // The header view is built even when showHeader is false, but it is added to the adapter
        // only when both checks pass.
        View headerView = createHeaderView();
        if (headerView != null && showHeader) {
            adapter.addHeaderView(headerView);

        }
        TextView mTextTV = (TextView) failedView.findViewById(R.id.text_tv);
        // Sets the retry text on the failure view by type; an unlisted type keeps the layout's own
        // text.
        switch (commentType) {
            case POST:
                mTextTV.setText("帖子详情加载失败，点击重试");
                break;
            case PIC:
                mTextTV.setText("图片详情加载失败，点击重试");
                break;
            case VIDEO:
                mTextTV.setText("视频详情加载失败，点击重试");
                break;
            case COMMENT:
                mTextTV.setText("评论详情加载失败，点击重试");
                break;
            default:
        }
        setItemDecoration(new CommentDividerDecoration(dataList));
        // Hot and all positions start at -1 and are set only when a hot-comment list arrives in a
        // POST update event or after a successful send.
        adapter.setHotPosition(-1);
        adapter.setAllPosition(-1);
        adapter.setEmptyLayoutId(R.layout.comment_detail_empty_default);

        // The send bar views are looked up before initMediaList, which needs mediaRecyclerView in
        // place.
        commentEditText = contentView.findViewById(R.id.comment_et);
        sendLayout = contentView.findViewById(R.id.comment_send_ll);

        mediaRecyclerView = contentView.findViewById(R.id.comment_send_media_rv);
        initMediaList();
        contentView.findViewById(R.id.select_pic_iv).setOnClickListener(new SelectImageClickListener());
        contentView.findViewById(R.id.comment_send_tv).setOnClickListener(new CommentSendClickListener());

        // Reply taps on a comment row take the same path as a row tap.
        adapter.setOnReplyClickListener(new CommentClickListener());
        // Paired with the unregister in onDestroyView, so each view lifetime registers exactly
        // once.
        EventBus.register(this);
        if (showKeyboardOnStart && AdManager.getInstance().isAutoShowKeyboard()) {
            showCommentKeyboard(null, -1, null);
        }
    }

    /**
     * Renders the header by running PostListAdapter's own create and bind for position 0 of a
     * one-element list, so the header matches a feed row. The tab type follows commentType: PIC
     * gives 3, VIDEO 2, COMMENT keeps the initial 4, and POST or any other type gives 1. For
     * example, a VIDEO detail screen gets tab type 2.
     */
    private View createHeaderView() {
        List<PostBean> list = new ArrayList<>();
        list.add(post);
        PostListAdapter headerAdapter = new PostListAdapter(getAct(), list, false, false, listId, true);
        // Header action taps open the comment keyboard; the view, index and post passed in are not
        // used.
        headerAdapter.setActionListener((view, i, postBean) -> showCommentKeyboard(view, i, postBean));
        int tabType = 4;

        switch (commentType) {
            case PIC:
                tabType = 3;
                break;
            case VIDEO:
                tabType = 2;
                break;
            case COMMENT:
                break;
            default:
                tabType = 1;
                break;
        }
        headerAdapter.setTabType(tabType);
        BaseViewHolder vh = headerAdapter.onCreateViewHolder((ViewGroup) contentView, headerAdapter.getItemViewType(0));
        // Binds with a null payload, so the whole row is filled from the post.
        headerAdapter.onBindViewHolder(vh, 0, null);
        return vh.getConvertView();
    }

    @Override
    protected void showLoading() {
        // The base spinner is shown only while needRefresh is true, so later list events do not
        // show it again after the one-time fallback.
        if (needRefresh) {
            super.showLoading();
        }
    }

    @Override
    protected void loadInitialData() {
        // Re-arms the one-time fallback in onListEvent before the first refresh starts.
        needRefresh = true;
        startRefreshing();
    }

    @Override
    protected void onListEvent(MelnodexList melnodexList, int i) {
        super.onListEvent(melnodexList, i);
        // The send bar follows the list's visibility, so it hides whenever the base class hides
        // the list, for example on a failed load.
        if (sendLayout != null) sendLayout.setVisibility(recyclerView.getVisibility());
        // Runs once after a failed first load. needRefresh is cleared before the recursive call
        // below, so that call skips this branch and cannot recurse again.
        if (needRefresh && failedView.getVisibility() == View.VISIBLE) {
            needRefresh = false;
            if (melnodexList.getListSize() == 0) {
                // When the failed result is empty, cached comments are loaded into the list
                // instead.
                dataList.readCache();
            }
            // Replays the event with 0 as the second argument so the base class redraws from the
            // cached or current data.
            onListEvent(melnodexList, 0);
            // Position 1 is the first comment after the header; scrolling there with offset 0 puts
            // it at the top.
            if (dataList.getListSize() > 0) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(1, 0);
            }
        }
    }

    @Override
    protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int i) {
        super.onItemClick(view, viewHolder, i);
        // Returns when the activity is gone, there is no comment at this index, or the post is
        // null; the post checks below then always take their non-null branch.
        if (getAct() == null || dataList.getListData(i) == null || post ==
                null) {
            return;
        }
        commentType.ordinal();
        int id = post != null ? post.getId() : -1;
        // The author's id falls back to -1 when the post has no user.
        int suid = post != null && post.getUser() != null ? post.getUser().getSuid() : -1;
        // Opens the tapped comment's own detail screen with this screen's list id, type and post
        // id; the final false is passed through as given.
        CommentDetailActivity.start(getAct(),
                listId,
                commentType,
                id,
                suid,
                dataList.getListData(i),
                false);
    }

    /**
     * All three arguments are ignored; it only focuses the comment box and raises the keyboard.
     */
    private void showCommentKeyboard(View view, int i, PostBean postBean) {
        CommonUtils.showSoftInput(commentEditText, getAct());
    }

    @Override
    protected void forceRefresh() {
        // Only POST screens with a post re-fetch details. The result is posted as a
        // ResDetailUpdateEvent under listId, and onMessageEvent picks it up to replace the post
        // and redraw the header.
        if (commentType == CommentList.COMMENT_TYPE.POST && post != null) {
            DuoHttpRequestFactory.newStringRequest().asyncGet(
                    NetworkApi.getResDetail(1, post.getId()),
                    new NetworkListeners.RemoteListener<String>() {
                        @Override
                        public void onRemoteStart() {

                        }

                        @Override
                        public void onRemoteResult(String s) {
                            dismissProgressDialog();
                            // A result that arrives after the fragment has lost its activity is
                            // dropped.
                            if (getAct() == null) {
                                return;
                            }
                            BaseResponse<PostBean> baseResponse = PostResponseParser.getInstance().parseResponse(s);
                            // An unparsable body shows a refresh-failed toast; a non-success
                            // response shows the server's message only when one is present.
                            if (baseResponse == null) {
                                CustomToast.show("刷新失败");
                                return;
                            }
                            if (baseResponse.isSuccess()) {
                                EventBus.post(new ResDetailUpdateEvent(listId, baseResponse.getData()));
                            } else if (!TextUtils.isEmpty(baseResponse.getMsg())) {
                                CustomToast.show(baseResponse.getMsg());
                            }
                        }
                    },
                    new NetworkListeners.ErrorListener() {
                        @Override
                        public void onError(HttpError httpError) {
                            CustomToast.show("刷新失败");
                        }
                    });
        }
        // The comment list refreshes on every call, alongside the detail fetch started above
        // rather than after it.
        super.forceRefresh();
    }

    @Override
    protected void showEmptyView() {
        // Keeps the list visible and hides the base empty view, so the header and send bar stay on
        // screen when there are no comments.
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected PostDetailCommentAdapter createAdapter() {
        return new PostDetailCommentAdapter(getAct(), (MelnodexList) dataList, -1);
    }

    /**
     * Logs a comment-click event, then routes the reply tap to onItemClick with a null holder, so
     * the adapter position is used directly as the list index.
     */
    private class CommentClickListener implements PostDetailCommentAdapter.OnReplyClickListener {
        @Override
        public void onReplyClick(View view, int position, CommentBean commentBean) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("click", "comment");
            AnalyticsManager.Ins_Analytics.sendEvent("post_detail_page", hashMap);
            PostDetailFragment.this.onItemClick(view, null, position);
        }
    }

    @Override
    public void onDestroyView() {
        // The list's own teardown runs before the base view teardown.
        if (dataList != null) {
            dataList.onDestory();
        }
        super.onDestroyView();
        dismissProgressDialog();
        // Dropping the dialog makes showSendingDialog build a new one bound to the current
        // activity next time.
        progressDialog = null;
        EventBus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The uploader is a process-wide singleton; it is released here unless it is suspended.
        if (!BCSUpload.getInstance().isSuspended()) {
            BCSUpload.getInstance().release();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent baseEvent) {
        int position;
        if (baseEvent instanceof ShareRewardEvent) {

            // Header 0 is missing when the fragment was created without a header; the lookup is
            // skipped then.
            TextView mShareTv = adapter.getHeaderView(0) == null ? null
                    : (TextView) adapter.getHeaderView(0).findViewById(R.id.share_tv);
            if (mShareTv != null) {
                // Each ShareRewardEvent adds one share to this post's count, but only while the
                // header has a share view.
                post.setSharecnt(post.getSharecnt() + 1);
                mShareTv.setText(StringUtils.formatCount(post.getSharecnt()));
            }
        } else if (baseEvent instanceof PostPraiseEvent) {
            int praisedPostId = ((PostPraiseEvent) baseEvent).postId;
            // A praise counts only for a positive id that equals this post's id, and only while a
            // header exists.
            if (post != null && praisedPostId > 0 && praisedPostId == post.getId() && adapter.getHeaderView(0) != null) {
                TextView mPraiseTv = (TextView) adapter.getHeaderView(0).findViewById(R.id.praise_tv);
                if (mPraiseTv != null) {
                    post.setPrascnt(post.getPrascnt() + 1);
                    mPraiseTv.setText(StringUtils.formatCount(post.getPrascnt()));
                }
                LinearLayout praiseLL = (LinearLayout) adapter.getHeaderView(0).findViewById(R.id.praise_ll);
                if (praiseLL != null) {
                    // Shows a floating "+1" at the praise area with a -10dp offset, then marks the
                    // area selected.
                    PraiseView praiseView = new PraiseView(getAct());
                    praiseView.showText("+1");
                    praiseView.showAtAnchor(praiseLL, -DensityUtils2.dp2px(10.0f));
                    praiseLL.setSelected(true);
                }
            }
        } else if (baseEvent instanceof CommentPraiseEvent) {
            int praisedCommentId = ((CommentPraiseEvent) baseEvent).commentId;
            // Negative ids are ignored.
            if (praisedCommentId < 0) {
                return;
            }
            // Refreshes each matching row inside the hot section and stops at the first match past
            // it, so a comment listed in both sections gets both rows updated. For example, with 2
            // hot comments and matches at 1 and 5, row 1 is refreshed and the loop goes on, then
            // row 5 is refreshed and the method returns.
            position = 0;
            while (position < dataList.getListSize()) {
                if (dataList.getListData(position) != null && dataList.getListData(position).getId() == praisedCommentId) {
                    adapter.refreshItemWithPayload(position, "payloads_addpraisenum");
                    if (position < dataList.getHotCommentSize()) {
                    } else {
                        return;
                    }
                }
                position++;
            }
        } else if (baseEvent instanceof CommentNumEvent) {
            CommentNumEvent event = ((CommentNumEvent) baseEvent);
            // The event's index carries the post id and its text carries the type name. This
            // fragment posts one after its own successful send, so the header counter goes up here
            // as well.
            int eventPostId = event.index;
            CommentList.COMMENT_TYPE eventCommentType = CommentList.COMMENT_TYPE.valueOf(event.text);
            if (eventCommentType != commentType) {
                return;
            }
            if (post != null && eventPostId == post.getId() && adapter.getHeaderView(0) != null) {
                TextView mCommentTv = (TextView) adapter.getHeaderView(0).findViewById(R.id.comment_tv);
                if (mCommentTv != null) {
                    // Adds exactly one to the stored count before showing it, not the count
                    // carried by the event.
                    post.setCmtcnt(post.getCmtcnt() + 1);
                    mCommentTv.setText(StringUtils.formatCount(post.getCmtcnt()));
                }
            }
        } else if (baseEvent instanceof ResDetailUpdateEvent) {
            ResDetailUpdateEvent event = (ResDetailUpdateEvent) baseEvent;
            // The event's position carries a list id, which is compared with 999999984 first and
            // then with listId.
            int resId = event.position;
            // fixed list id that carries detail updates of single comments
            if (resId == 999999984) {
                // The type is turned into a string so it can be matched by enum name.
                String eventCommentType = event.commentType + "";
                if (TextUtils.isEmpty(eventCommentType)) {
                    return;
                }
                if (CommentList.COMMENT_TYPE.valueOf(eventCommentType) != CommentList.COMMENT_TYPE.COMMENT) {
                    return;
                }
                CommentBean commentBeans = event.comment;
                if (commentBeans == null) {
                    return;
                }

                // Uses the same hot-section rule as the praise loop: it keeps scanning past
                // matches in the hot section and returns at the first match after it.
                for (int i = 0; i < dataList.getListSize(); i++) {
                    if (dataList.getListData(i) != null && dataList.getListData(i).getId() == commentBeans.getId()) {
                        adapter.refreshItemWithPayload(i, "payloads_update_res_detail");
                        if (i < dataList.getHotCommentSize()) {
                        } else {
                            return;
                        }
                    }
                }
                return;
            }

            // Updates from other lists or of another type are ignored.
            if (resId != listId) {
                return;
            }
            String eventCommentType = event.commentType + "";
            if (eventCommentType == null) {
                return;
            }
            CommentList.COMMENT_TYPE eventType = CommentList.COMMENT_TYPE.valueOf(eventCommentType);
            if (eventType != commentType) {
                return;
            }
            if (eventType == CommentList.COMMENT_TYPE.POST) {

                // The new post replaces the old one. If no header was shown, one is built from the
                // new post and added, and showHeader is set so this happens once.
                post = event.post;
                if (!showHeader) {
                    View headerView = createHeaderView();
                    if (headerView != null) {
                        showHeader = true;
                        adapter.addHeaderView(headerView);
                    }
                }
                updateCountViews(post.getPrascnt(), post.getDisscnt(), post.getCmtcnt(), post.getSharecnt());
                // A non-empty hot list replaces the list's hot comments. The hot section then
                // starts at 0 and the all section at the hot list's size; for example, 3 hot
                // comments give hot position 0 and all position 3.
                if (post.getHotcmt() != null && post.getHotcmt().size() > 0 && dataList != null && adapter != null) {
                    dataList.setCommentHotList(post.getHotcmt());
                    adapter.setHotPosition(0);
                    adapter.setAllPosition(post.getHotcmt().size());
                    adapter.notifyDataSetChanged();
                }
            }


        } else if (baseEvent instanceof FeedRefreshEvent) {
            FeedRefreshEvent feedRefreshEvent = (FeedRefreshEvent) baseEvent;
            // State 3 shows the loading dialog and stops there; any other state hides it before
            // checking the event's user.
            if (feedRefreshEvent.getState() == 3) {
                LoadingDialog.showLoading(getAct());
                return;
            }
            LoadingDialog.hideLoading();
            int userId = feedRefreshEvent.getUser().getSuid();
            // Relabels the header's attention view only when the event's user is this post's
            // author and a header exists.
            if (post != null && post.getUser() != null && post.getUser().getSuid() == userId
                    && adapter.getHeaderView(0) != null) {
                TextView attentionTv = (TextView) adapter.getHeaderView(0).findViewById(R.id.attention_tv);
                attentionTv.setText("私信");
            }
        } else if (baseEvent instanceof JoinEvent) {
            // A JoinEvent opens the comment keyboard.
            CommonUtils.showSoftInput(commentEditText, getAct());
        }
        if (baseEvent instanceof LoginSuccessEvent && adapter != null) {
            // A login redraws every row.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each count is written into the post only when its header view exists. For example, a header
     * with no diss_tv leaves the post's diss count unchanged while the other three are updated.
     */
    private void updateCountViews(int praiseCnt, int dissCnt, int commentCnt, int shareCnt) {
        if (post != null && adapter != null && adapter.getHeaderView(0) != null) {
            TextView praiseTv;
            TextView dissTv;
            TextView commentTv;
            TextView shareTv;
            praiseTv = (TextView) adapter.getHeaderView(0).findViewById(R.id.praise_tv);
            if (praiseTv != null) {
                post.setPrascnt(praiseCnt);
                praiseTv.setText(StringUtils.formatCount(post.getPrascnt()));
            }
            dissTv = (TextView) adapter.getHeaderView(0).findViewById(R.id.diss_tv);
            if (dissTv != null) {
                post.setDisscnt(dissCnt);
                dissTv.setText(StringUtils.formatCount(post.getDisscnt()));
            }
            commentTv = (TextView) adapter.getHeaderView(0).findViewById(R.id.comment_tv);
            if (commentTv != null) {
                post.setCmtcnt(commentCnt);
                commentTv.setText(StringUtils.formatCount(post.getCmtcnt()));
            }
            shareTv = (TextView) adapter.getHeaderView(0).findViewById(R.id.share_tv);
            if (shareTv != null) {
                post.setSharecnt(shareCnt);
                shareTv.setText(StringUtils.formatCount(post.getSharecnt()));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_post_detail;
    }

    /**
     * Checks run in a fixed order and each failure is logged with its reason: rate limit, empty
     * content, login, repeat text, phone verification, then a running upload. Only when all pass
     * is the send event logged without a reason and the upload started.
     */
    public class CommentSendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (getAct() == null || commentEditText == null || mediaList == null) {
                return;
            }
            final HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("click", "send_comment_btn");
            // The last send time is stored per post id and saved in onFinished. For example, with
            // a last send at t, a tap at t+9000 ms is refused and one at t+10000 ms passes.
            long lastPostOrCommentTime = SharedPrefsUtil.getPostOrCommentTime(true, post.getId());
            if (System.currentTimeMillis() - lastPostOrCommentTime < 10 * 1000) {
                hashMap.put("comment_fail_reason", "too_frequently");
                AnalyticsManager.Ins_Analytics.sendEvent("post_detail_page", hashMap);
                CustomToast.show("您评论太频繁了哦，请稍后在试");
                return;
            }
            // Text that is blank or zero, with no media, counts as empty; media alone is enough to
            // pass.
            if (TextHelper.isBlankOrZero(commentEditText.getText().toString())
                    && mediaList.size() == 0) {
                hashMap.put("comment_fail_reason", "no_content");
                AnalyticsManager.Ins_Analytics.sendEvent("post_detail_page", hashMap);
                CustomToast.show("您还没有输入评论哦");
                return;
            }

            if (!UserManager.getInstance().isLoggedIn()) {
                hashMap.put("comment_fail_reason", "go_login");
                AnalyticsManager.Ins_Analytics.sendEvent("post_detail_page", hashMap);
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "发评论");
                // Starts login with request code 10001 and drops this send; the user must tap send
                // again after logging in.
                PhoneLoginUtils.getInstance().login(10001);
                return;
            }
            // The text is added to the comment history as part of this check, so it counts as sent
            // even if a later check such as phone verification then stops this send.
            boolean identical = TextHelper.addIfDissimilar(IntentKeys.COMMENTS, commentEditText.getText().toString());
            if (identical) {
                hashMap.put("comment_fail_reason", "repeat");
                AnalyticsManager.Ins_Analytics.sendEvent("post_detail_page", hashMap);
                CustomToast.show("不能发送重复评论");
                return;
            }

            // Phone verification applies only when the user has no phone number and AdManager
            // requires it.
            if (!UserManager.getInstance().hasPhoneNumber() &&
                    AdManager.getInstance().isPhoneVerifyRequired()) {
                hashMap.put("comment_fail_reason", "verify_phone");
                AnalyticsManager.Ins_Analytics.sendEvent("post_detail_page", hashMap);
                PhoneVerifyActivity.startActivity(getAct(), true, false);
                return;
            }
            if (BCSUpload.getInstance().isRunning()) {
                hashMap.put("comment_fail_reason", "has_uploading_task");
                AnalyticsManager.Ins_Analytics.sendEvent("post_detail_page", hashMap);
                CustomToast.show("您有正在上传的帖子，请稍后发表评论～");
                return;
            }
            // Logged with only the click entry, so the absence of a reason marks a send that
            // passed every check.
            AnalyticsManager.Ins_Analytics.sendEvent("post_detail_page", hashMap);
            // The dialog is shown before the listener is set, so onStart and onProgress find it
            // already in place.
            showSendingDialog();
            // The listener goes on the shared uploader and replaces whatever listener was set
            // there before.
            BCSUpload.getInstance().setUploadListener(new BCSUpload.UploadListener() {
                @Override
                public void onError(int code, Object obj) {
                    if (getAct() == null) {
                        return;
                    }
                    String errorMsg = "发送失败！";
                    // Every code shows a message starting from the failure prefix. 1000 and 1002
                    // append their own suffix, 1001 keeps the bare prefix, 1003 uses the server
                    // text when it is not blank, and any other code uses obj's text or a generic
                    // retry message.
                    switch (code) {
                        case 1000:
                            errorMsg += "文件未找到";
                            break;
                        case 1001:
                            break;
                        case 1002:
                            errorMsg += "网络错误";
                            break;
                        case 1003:
                            String remoteError = StringUtils.optString(obj, "");
                            if (!TextHelper.isBlankOrZero(remoteError)) {
                                errorMsg = remoteError;
                            }
                            break;
                        default:
                            errorMsg = StringUtils.optString(obj, "");
                            if (TextHelper.isBlankOrZero(errorMsg)) {
                                errorMsg = "很抱歉，发送失败了，请稍后重试。";
                            }
                            break;
                    }
                    CustomToast.show(errorMsg);
                    dismissProgressDialog();
                }

                @Override
                public void onProgress(long current, long total) {
                    if (progressDialog == null) return;
                    // Integer percent: 512 of 2048 bytes gives 25. A total of 0 makes the long
                    // division throw ArithmeticException.
                    long percent = current * 100 / total;
                    progressDialog.setMessage("正在发送(" + percent + "%)...");
                }

                @Override
                public void onItemDone(int index, int count) {

                }

                @Override
                public void onFinished() {
                    // The rate check at the top of onClick reads this time, so the 10 s window
                    // counts from the end of the upload.
                    SharedPrefsUtil.savePostOrCommentTime(true, post.getId());
                }

                @Override
                public void onStart() {
                    if (progressDialog == null) {
                        return;
                    }
                    progressDialog.setMessage("正在发送(0%)...");
                }
            });
            // The uploader calls send with a JSON object of its own; the target id and text are
            // added to it, and the returned ReportResult reports the outcome.
            BCSUpload.getInstance().upload(mediaList, new BCSUpload.ReportCallback() {
                @Override
                public BCSUpload.ReportResult send(final JSONObject json) {
                    if (post != null && commentType != null && commentEditText != null) {
                        // The author's id goes into the request URL and falls back to -1 when the
                        // post has no user.
                        int uid = -1;
                        if (post.getUser() != null) {
                            uid = post.getUser().getSuid();
                        }
                        try {
                            // Only the key changes with the type; the value is always this
                            // screen's post id.
                            switch (commentType) {
                                case POST:
                                    json.put("to_post_id", post.getId());
                                    break;
                                case PIC:
                                    json.put("to_pic_id", post.getId());
                                    break;
                                case VIDEO:
                                    json.put("to_video_id", post.getId());
                                    break;
                                case COMMENT:
                                    json.put("to_comment_id", post.getId());
                                    break;
                            }
                            // The text is read from the box at report time; the box is not cleared
                            // until the success step on the main thread.
                            json.put("text", commentEditText.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        HashMap<String, String> params = new HashMap<>();
                        params.put("data", json.toString());

                        // One-element arrays let the listener callbacks set the outcome that the
                        // return below reads after the synchronous post.
                        final boolean[] success = new boolean[1];
                        final String[] message = new String[1];
                        DuoHttpRequestFactory.newStringRequest().syncJsonPost(
                                NetworkApi.getComment(uid),
                                params,
                                new NetworkListeners.RemoteListener<String>() {
                                    @Override
                                    public void onRemoteStart() {

                                    }

                                    @Override
                                    public void onRemoteResult(String s) {
                                        SendCommentResponseData sendCommentResponseData;
                                        try {
                                            // A body that fastjson cannot parse is handled the
                                            // same as a null result.
                                            sendCommentResponseData = JSON.parseObject(s, SendCommentResponseData.class);
                                        } catch (Exception e) {
                                            sendCommentResponseData = null;
                                        }
                                        if (sendCommentResponseData == null) {
                                            success[0] = false;
                                            message[0] = "发送失败";
                                            dismissProgressDialog();
                                            return;
                                        }
                                        // A non-zero code is a failure; the server message is
                                        // shown only when one is present, and it is also returned
                                        // as the failure message.
                                        if (sendCommentResponseData.getCode() != 0) {
                                            if (!TextUtils.isEmpty(sendCommentResponseData.getMsg())) {
                                                CustomToast.show(sendCommentResponseData.getMsg());
                                            }
                                            success[0] = false;
                                            message[0] = sendCommentResponseData.getMsg();
                                            dismissProgressDialog();
                                        } else {
                                            success[0] = true;
                                            message[0] = "评论成功";
                                            // The new comment is built here and goes in at index 0
                                            // on the main thread below, before moderation, where the
                                            // screen is redrawn.
                                            final CommentBean localComment = buildLocalComment(sendCommentResponseData.getRet());
                                            // Holds the post's id, not the comment's; it is logged
                                            // and sent in CommentNumEvent so the header of the
                                            // matching post counts the new comment.
                                            int finalCommentId = post.getId();
                                            // The list insert and every view change are done on
                                            // the main thread.
                                            CommonUtils.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dataList.addData(0, localComment);
                                                    dismissProgressDialog();
                                                    CustomToast.show("评论成功，正在审核");
                                                    HashMap<String, String> hashMap = new HashMap<>();
                                                    hashMap.put("click", "comment_success");
                                                    hashMap.put("id", finalCommentId + "");
                                                    AnalyticsManager.Ins_Analytics.sendEvent("post_detail_page", hashMap);
                                                    if (adapter != null) {
                                                        // The hot markers are re-applied only when hot
                                                        // comments exist; for example, 2 hot comments give
                                                        // hot position 0 and all position 2.
                                                        if (dataList.getHotCommentSize() > 0) {
                                                            adapter.setHotPosition(0);
                                                            adapter.setAllPosition(dataList.getHotCommentSize());
                                                        }
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                    if (commentEditText != null) {
                                                        commentEditText.setText("");
                                                    }
                                                    CommonUtils.hideSoftInput(getActivity());
                                                    if (mediaList != null && mediaAdapter != null) {
                                                        mediaList.clear();
                                                        mediaAdapter.notifyDataSetChanged();
                                                    }
                                                    // The event carries the comment now at index 0, the
                                                    // one just inserted.
                                                    EventBus.post(new CommentNumEvent(finalCommentId,
                                                            commentType.name(),
                                                            dataList.getListData(0)));
                                                }
                                            });
                                        }
                                    }
                                }, error -> {
                                    success[0] = false;
                                    message[0] = "服务器连接失败";
                                    dismissProgressDialog();
                                });
                        return new BCSUpload.ReportResult(success[0], message[0]);
                    } else {
                        // Without a post, type or text box, no request is made and a failure with
                        // no message is returned.
                        dismissProgressDialog();
                        return new BCSUpload.ReportResult(false, null);
                    }
                }
            });
        }
    }


    /**
     * A null result gives an empty bean with default fields. Otherwise the bean takes its id and
     * time from the server result, its user from the logged-in user, and its text and media from
     * the send bar, with every counter at zero. Its target is set from the post by type; COMMENT
     * gets no target, and a post without media passes null as the target's media.
     */
    private CommentBean buildLocalComment(SendCommentResponseData.RetBean ret) {
        CommentBean comment = new CommentBean();
        if (ret == null) {
            return comment;
        }

        comment.setId(ret.getId());
        comment.setUser(UserManager.getInstance().getUserData());
        comment.setText(commentEditText.getText().toString());

        ArrayList<PostMediaBean> medias = new ArrayList<>();
        // Each picked item becomes one media entry with its thumb, local path as url, and type as
        // the video flag.
        if (mediaList != null && mediaList.size() > 0) {
            PostMediaBean media;
            LocalMedia localMedia;
            for (int i = 0; i < mediaList.size(); i++) {
                media = new PostMediaBean();
                localMedia = mediaList.get(i);
                media.setThumb(localMedia.getThumb());
                media.setUrl(localMedia.getPath());
                media.setVideo(localMedia.getType());
                medias.add(media);
            }
        }

        comment.setCensor_status(2);
        comment.setMedia(medias);
        comment.setTime(ret.getTime());
        comment.setPraisenum(0);
        comment.setDissnum(0);
        comment.setCommentnum(0);
        comment.setSharenum(0);
        comment.setViewnum(0);
        comment.setTotal_reply(0);
        comment.setDev(DeviceInfo.DEVICE_NAME);

        // With no post, the comment is returned without a target.
        if (post == null) {
            return comment;
        }
        PostMediaBean media = null;
        switch (commentType) {
            case POST:
                comment.setTo_post(CommentBuilder.createTarget(commentType,
                        post.getText(),
                        post.getId(),
                        post.getUser(),
                        post.getMedia() != null && post.getMedia().size() > 0 ?
                                post.getMedia().get(0) : media));
                break;
            case PIC:
                comment.setTo_pic(CommentBuilder.createTarget(commentType,
                        post.getText(),
                        post.getId(),
                        post.getUser(),
                        post.getMedia() != null && post.getMedia().size() > 0 ?
                                post.getMedia().get(0) : media));
                break;
            case VIDEO:
                comment.setTo_video(CommentBuilder.createTarget(commentType,
                        post.getText(),
                        post.getId(),
                        post.getUser(),
                        post.getMedia() != null && post.getMedia().size() > 0 ?
                                post.getMedia().get(0) : media));
                break;
        }
        return comment;
    }

    private class SelectImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Does nothing before initMediaList has run.
            if (mediaList == null) {
                return;
            }
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("click", "select_image_btn");
            AnalyticsManager.Ins_Analytics.sendEvent("post_detail_page", hashMap);
            // The current picks are passed as the selection, so the picker opens with them already
            // chosen; mode 1 and media types 1 and 2 are passed as given.
            LocalComponent.Ins.service()
                    .startPicker(getAct(), new LocalPickConfig.Builder()
                            .setSelectMode(1)
                            .addMediaType(1)
                            .addMediaType(2)
                            .setSelectedList(mediaList)
                            .setOnResultListener(new LocalPickConfig.OnResultListener() {
                                @Override
                                public void onResult(boolean isEdit, @NonNull List<LocalMedia> data) {
                                    // The picker's result replaces the adapter's data, and every
                                    // row is then refreshed with a payload that updates its
                                    // decoration.
                                    mediaAdapter.updateData((ArrayList) data);
                                    mediaAdapter.notifyItemRangeChanged(0, mediaAdapter.getItemCount(), "payloads_update_itemdecoration");
                                }
                            })
                            .build());
        }
    }

    private class DeleteImageClickListener implements BaseQuickAdapter.OnItemChildClickListener {
        @Override
        public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            // Only taps on the delete icon remove an item.
            if (view.getId() == R.id.delete_iv && (mediaAdapter != null) && mediaList != null) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("click", "select_image_delete_btn");
                AnalyticsManager.Ins_Analytics.sendEvent("post_detail_page", hashMap);
                // The removal is notified before the list shrinks. Later items are then
                // renumbered: with 3 items, deleting 0 refreshes positions from 0 for 2 items, and
                // deleting the last one (2) refreshes nothing because 2 is not below 2.
                mediaAdapter.notifyItemRemoved(position);
                mediaList.remove(position);
                if (position < mediaList.size()) {
                    mediaAdapter.notifyItemRangeChanged(position, mediaList.size(), "payloads_update_index");
                }
            }
        }
    }

    /**
     * Joins the adapter's item click with MediaClickListener, whose media list and start index are
     * set just before its own click handling runs.
     */
    private class ItemClickListener extends MediaClickListener implements BaseQuickAdapter.OnItemClickListener {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            // Passes the whole picked list and the tapped index, not just the tapped item.
            setMediaList(PostDetailFragment.this.getActivity(), mediaList, position);
            // Also runs MediaClickListener's own click handling after opening the preview at the
            // tapped position.
            onClick(view);
        }
    }

    /**
     * Builds a new empty list on each initViews, so picks do not survive the view being recreated.
     * Items can be dragged to reorder them through an ItemTouchHelper tied to the adapter, in a
     * horizontal row.
     */
    private void initMediaList() {
        mediaList = new ArrayList<>();
        mediaAdapter = new SendCommentMediaAdatper(mediaList);
        mediaAdapter.setOnItemChildClickListener(new DeleteImageClickListener());
        mediaAdapter.setOnItemClickListener(new ItemClickListener());
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemDragAndSwipeCallback(mediaAdapter));
        mediaRecyclerView.setLayoutManager(new SafeLinearLayoutManager(getAct(), RecyclerView.HORIZONTAL, false));
        mediaRecyclerView.addItemDecoration(new CommentSpacingDecoration());
        mediaAdapter.enableDragItem(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(mediaRecyclerView);
        mediaRecyclerView.setAdapter(mediaAdapter);
    }

    /**
     * The dialog is built once and reused for later sends, and it cannot be cancelled by back or
     * an outside tap while a send runs; its text starts as a plain sending message until onStart
     * sets 0%.
     */
    private void showSendingDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getAct());
            progressDialog.setMessage("正在发送...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so the many failure paths can
     * call it more than once.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
