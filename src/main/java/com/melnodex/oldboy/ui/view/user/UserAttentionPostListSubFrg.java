/*
 * Shows a message feed for one message category and, for category 0, a horizontal strip of
 * followed streamers' live rooms and replay videos above it. initData first loads a cached message
 * JSON through AttentionLoader on a pool thread and parses it on the main thread. When there is no
 * cache it requests the feed from the network; when the user's newest message id is above the used
 * one it refreshes after showing the cache. Each parsed page is merged into messageList, which the
 * feed adapter, click handlers, event handler and cache saves all share. Tapping a message opens a
 * user, post, media or fetched comment screen, and the list is saved back when the view is
 * destroyed or resetMessagesAsync runs.
 */
package com.melnodex.oldboy.ui.view.user;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.StringUtils;
import com.melnodex.common.util.StrUtils;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.ad.adapter.AdStyleAdapter;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.MessageBean;
import com.melnodex.oldboy.data.bean.PostBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.bean.list.CommentList;
import com.melnodex.oldboy.data.cache.AttentionLoader;
import com.melnodex.oldboy.data.parser.CommentParser;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.data.parser.MessageListParser;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.list.MessageBeanList;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.FeedRefreshEvent;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.event.model.PostPraiseEvent;
import com.melnodex.oldboy.event.model.ScrollToTopEvent;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.audience.StreamerVideoPlayActivity;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.AttentionLivebcAndVideoAdapter;
import com.melnodex.oldboy.ui.adapter.UserAttentionPostListAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.comment.CommentDetailActivity;
import com.melnodex.oldboy.ui.view.comment.PostDetailActivity;
import com.melnodex.oldboy.ui.view.community.PostAllFragment;
import com.melnodex.oldboy.ui.view.community.PostDataDetailActivity;
import com.melnodex.oldboy.utils.JsonUtils2;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Built through newInstance, whose bundle parseBundleData reads back into pageId and
 * messageCategory.
 */
public class UserAttentionPostListSubFrg extends BaseFeedFragment {
    private static final String KEY_PAGE_ID = "key_page_id";
    private static final String KEY_MESSAGE_CATEGORY = "key_message_category";
    private int pageId;
    /**
     * Category 0 turns on the attention strip, the empty-view button, the app bar listener and
     * FeedRefreshEvent handling; the value also goes to the request URL, the parser and the cache
     * loader.
     */
    private int messageCategory;
    /**
     * One instance for the fragment's life: the adapter holds this list, so it is changed in place
     * with clear and addAll and the adapter is then notified, never reassigned.
     */
    private MessageBeanList messageList = new MessageBeanList();

    /**
     * Backing list of livebcAdapter, holding live rooms first and replay videos after them.
     */
    private ArrayList<CommonBean> commonBeanList = new ArrayList<>();
    /**
     * Once set, requestAttentionJson returns at once until the error listener clears it again.
     */
    private boolean isRequesting;
    /**
     * Keyed by category and user suid; read on a pool thread in initData and written on a pool
     * thread by flushMessagesAsync.
     */
    private AttentionLoader attentionLoader;
    private RecyclerView livebcRecyclerView;
    private AttentionLivebcAndVideoAdapter livebcAdapter;
    private View livebcView;
    /**
     * Handed whole to AudienceActivity together with the tapped position.
     */
    private ArrayList<RoomInfo> roomInfoList;
    private AppBarLayout appBarLayout;

    /**
     * Work happens only when the "push" string is non-empty; otherwise neither the video list is
     * read nor the strip's visibility changed. Each room becomes a CommonBean of type "livebc"
     * carrying room name, picture and streamer name and avatar. New entries are appended to
     * commonBeanList, which is not cleared first.
     */
    private void parseAttentionJson(JSONObject response) {
        String pushStr = JsonUtils.getString(response, "push", "");
        if (!StrUtils.isEmpty(pushStr)) {
            roomInfoList = (ArrayList<RoomInfo>) JsonUtils2.parseArray(pushStr, RoomInfo.class);
            if (!CollectionUtils.isEmpty(roomInfoList)) {
                for (int i = 0; i < roomInfoList.size(); ++i) {
                    final RoomInfo roomInfo = roomInfoList.get(i);
                    final CommonBean bean = new CommonBean();
                    bean.mType = "livebc";
                    bean.mName = roomInfo.room_name;
                    bean.mImgUrl  = roomInfo.room_pic;

                    final SimpleUserInfo streamer = roomInfo.streamer;
                    bean.mArtist = streamer.name;
                    bean.mArtistImgUrl = streamer.upic;
                    commonBeanList.add(bean);
                }
            }

            // Videos go after the rooms, so with 2 rooms positions 0 and 1 are rooms and match
            // roomInfoList indexes 0 and 1, which the strip's click handler relies on.
            CommonBeanList videoList = CommonBeanParser.getInstance().parseList(response, "video", "关注");
            if (!CollectionUtils.isEmpty(videoList)) {
                commonBeanList.addAll(videoList);
            }
            // livebcAdapter exists only when initLivebcList ran, which happens only for category
            // 0.
            if (livebcAdapter != null) {
                livebcAdapter.notifyDataSetChanged();
            }

            // The strip is hidden when neither rooms nor videos were found, and shown otherwise.
            if (CollectionUtils.isEmpty(commonBeanList)) {
                livebcView.setVisibility(View.GONE);
            } else {
                livebcView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends an empty JSON body to the attention endpoint through an encrypted POST; the response
     * goes straight to parseAttentionJson.
     */
    private void requestAttentionJson() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        RequestUrl url = NetworkApi.getAttentionLbcPlayback();
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(url, new JSONObject(), new NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteResult(JSONObject jsonObject) {
                        parseAttentionJson(jsonObject);
                    }

                    @Override
                    public void onRemoteStart() {
                    }
                },
                new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                        isRequesting = false;
                    }
                });
    }

    /**
     * 更新最新的messageId。
     */
    private void markMessagesRead(boolean isLoggedIn, final MessageBeanList list) {
        // Records the first entry's id as the latest message id and posts LoginStateEvent(false);
        // when logged in this always happens for a non-empty list, otherwise only while
        // messageList is still empty.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        if (isLoggedIn) {
            UserManager.getInstance().updateMsgId(list.get(0).getId());
            EventBus.post(new LoginStateEvent(false));
        } else {
            if (CollectionUtils.isEmpty(messageList)) {
                UserManager.getInstance().updateMsgId(list.get(0).getId());
                EventBus.post(new LoginStateEvent(false));
            }
        }
    }

    /**
     * 异步保存当前消息列表
     */
    private void flushMessagesAsync() {
        // The job reads messageList when it runs on the pool thread, not when it is submitted, so
        // it saves whatever the list holds at that moment.
        DuoThreadPool.submit(DuoThreadPool.JobType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                if (attentionLoader != null) {
                    attentionLoader.save(messageList);
                }
            }
        });
    }

    /**
     * Horizontal list whose adapter shares commonBeanList, so parseAttentionJson only has to fill
     * the list and notify.
     */
    private void initLivebcList() {
        livebcView = rootView.findViewById(R.id.livebcView);
        livebcRecyclerView = (RecyclerView) rootView.findViewById(R.id.ry_live);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getAct());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        livebcRecyclerView.setLayoutManager(linearLayoutManager);
        livebcAdapter = new AttentionLivebcAndVideoAdapter(commonBeanList);
        livebcRecyclerView.setAdapter(livebcAdapter);
        livebcAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rejects stale positions; with 3 entries, positions 0 to 2 pass and 3 or -1
                // return.
                if (position > commonBeanList.size() - 1 || position < 0) {
                    return;
                }

                final CommonBean bean = commonBeanList.get(position);
                // Live rooms open the audience screen with the whole room list and the tapped
                // position; any other entry is treated as a replay video and opens the video
                // player with a SimpleUserInfo built from the bean's artist name, suid and avatar.
                if ("livebc".equals(bean.mType)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_SUBSCRIBE_SUCCESS", "直播间");
                    AudienceActivity.startRoomList(getAct(), roomInfoList, position, false);
                    AnalyticsManager.Ins_Analytics.sendEvent("enter_livebc_from", "attention_lbc_list");
                } else {  //  播放的是视频
                    SimpleUserInfo simpleUserInfo = new SimpleUserInfo(bean.mArtist, bean.suid, bean.mArtistImgUrl);
                    StreamerVideoPlayActivity.launch(getAct(), bean, simpleUserInfo);
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_SUBSCRIBE_SUCCESS", "直播回放");
                }

            }
        });
    }

    /**
     * Values go through the fragment arguments Bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static UserAttentionPostListSubFrg newInstance(int pageId, int messageCategory) {
        UserAttentionPostListSubFrg frg = new UserAttentionPostListSubFrg();
        Bundle data = new Bundle();
        data.putInt(KEY_PAGE_ID, pageId);
        data.putInt(KEY_MESSAGE_CATEGORY, messageCategory);
        frg.setArguments(data);
        return frg;
    }

    /**
     * 打开评论详情
     */
    private void openCommentDetail(String commentJson) {
        // The comment JSON arrives asynchronously, so the fragment may have no activity by then.
        if (getAct() == null) {
            return;
        }

        // Failure cases each end with a toast: a null parse result or a missing data bean show the
        // default message, and an unsuccessful response shows the server's message when it has
        // one.
        BaseResponse<CommentBean> response = CommentParser.getInstance().parseResponse(commentJson);
        if (response == null) {
            CustomToast.show("评论已不存在");
            return;
        }
        if (!response.isSuccess()) {
            if (!TextUtils.isEmpty(response.getMsg())) {
                CustomToast.show(response.getMsg());
                return;
            }
            CustomToast.show("评论已不存在");
            return;
        }

        final CommentBean loadedCommentBean = response.getData();
        if (loadedCommentBean == null) {
            CustomToast.show("评论已不存在");
            return;
        }

        // The target is the first non-null of post, video, picture and comment, in that order; its
        // id is parsed with 0 as the given default. When no target is set, commentType stays null
        // and both ids stay -1, and userId stays -1 whenever the target has no user.
        CommentList.COMMENT_TYPE commentType = null;
        int upperId = -1;
        int userId = -1;
        if (loadedCommentBean.getTo_post() != null) {
            upperId = StringUtils.parseInt(loadedCommentBean.getTo_post().getTo_post_id(), 0);
            commentType = CommentList.COMMENT_TYPE.POST;
            if (loadedCommentBean.getTo_post().getUser() != null) {
                userId = loadedCommentBean.getTo_post().getUser().getSuid();
            }
        } else if (loadedCommentBean.getTo_video() != null) {
            upperId = StringUtils.parseInt(loadedCommentBean.getTo_video().getTo_video_id(), 0);
            commentType = CommentList.COMMENT_TYPE.VIDEO;
            if (loadedCommentBean.getTo_video().getUser() != null) {
                userId = loadedCommentBean.getTo_video().getUser().getSuid();
            }
        } else if (loadedCommentBean.getTo_pic() != null) {
            upperId = StringUtils.parseInt(loadedCommentBean.getTo_pic().getTo_pic_id(), 0);
            commentType = CommentList.COMMENT_TYPE.PIC;
            if (loadedCommentBean.getTo_pic().getUser() != null) {
                userId = loadedCommentBean.getTo_pic().getUser().getSuid();
            }
        } else if (loadedCommentBean.getTo_comment() != null) {
            upperId = StringUtils.parseInt(loadedCommentBean.getTo_comment().getTo_comment_id(), 0);
            commentType = CommentList.COMMENT_TYPE.COMMENT;
            if (loadedCommentBean.getTo_comment().getUser() != null) {
                userId = loadedCommentBean.getTo_comment().getUser().getSuid();
            }
        }
        // The large constant is passed through as given.
        CommentDetailActivity.start(getAct(), 999999987, commentType, upperId, userId, loadedCommentBean, true);
    }

    @Override
    protected int getItemColumn() {
        // A single column for the feed grid.
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sub_user_attention_post_list;
    }

    @Override
    protected int dataSetSize() {
        // Size reported to the base feed class for its paging and empty-state logic.
        return messageList != null ? messageList.size() : 0;
    }

    @Override
    protected void initLoadViewHolder() {
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        // Feed ads use the ad manager's current feed style with the big video ad layout.
        return new AdStyleAdapter(AdManager.getInstance().getFeedAdStyle(), R.layout.item_list_video_ad_bigv2);
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created once and bound to messageList, so later calls return the same adapter.
        if (mAdapter == null) {
            mAdapter = new UserAttentionPostListAdapter(getAct(), messageList);
        }
        return mAdapter;
    }

    @Override
    protected boolean isEventBus() {
        // Registration is handled here instead: initView registers and onDestroy unregisters.
        return false;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        // The request is built from the category, whether a refresh is running, and the current
        // messageList.
        return NetworkApi.getUserMessages(messageCategory, isRefreshing(), messageList);
    }

    @Override
    protected void initData() {
        showPageLoading();

        // Without a logged-in user there is no loader, so no cache is read or saved.
        attentionLoader = UserManager.USER_DATA != null
                ? new AttentionLoader(messageCategory, UserManager.USER_DATA.getSuid()) : null;
        // The cache is read off the main thread, and the result is posted back to the main handler
        // because parseData touches the adapter.
        DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {

            @Override
            public void run() {
                final JSONObject messageJson = attentionLoader != null ? attentionLoader.load() : null;
                App.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (messageJson != null) {
                            // 有新通知时才刷新页面
                            boolean needRefresh = UserManager.USER_DATA != null
                                    && UserManager.USER_DATA.getNewest_msg_id()
                                    > UserManager.USER_DATA.getUsed_msg_id();
                            // Cached data is shown first as a non-refresh page; for example newest
                            // id 12 and used id 10 then trigger onRefreshFeed, while equal ids
                            // leave only the cache.
                            parseData(messageJson, false);
                            if (needRefresh) {
                                onRefreshFeed();
                            }
                        } else {
                            // No cache, or no user and so no loader, means a normal network load.
                            requestFeed(false);
                        }
                    }
                });
            }
        });
        // The strip request runs alongside the cache load; initView has set livebcView in both of
        // its branches, so hiding it here does not meet a null view.
        if (AdManager.getInstance().isLivebcEnabled()) {
            requestAttentionJson();
        } else {
            livebcView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Registered before any feed data loads so events posted during loading reach
        // onMessageEvent.
        EventBus.register(this);

        if (messageCategory == 0) {
            setEmptyBtnText("");
            setEmptyIcon(R.drawable.icon_empty_view_upload);
            setEmptyText("暂无数据");
            // The empty-view button closes a hosting UserMessageActivity, switches MainActivity to
            // the community tab and, when that tab shows PostAllFragment, selects its tab 1.
            setEmptyBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAct() != null && getAct() instanceof UserMessageActivity) {
                        getAct().finish();
                    }

                    MainActivity mainActivity = MainActivity.getInstance();
                    if (mainActivity == null) return;
                    mainActivity.controllerBinder.selectCommunityTab();
                    Fragment fragment = mainActivity.controllerBinder.getCurrentFragment();
                    if (fragment instanceof PostAllFragment) {
                        PostAllFragment mainFeedFrg = (PostAllFragment) fragment;
                        mainFeedFrg.selectTab(1);
                    }
                }
            });

            appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Pull-to-refresh is allowed only while the app bar is fully expanded; an
                    // offset of -40 disables it so the pull gesture collapses the bar instead.
                    if (verticalOffset >= 0) {
                        mSwipeRefresh.setEnabled(true);
                    } else {
                        mSwipeRefresh.setEnabled(false);
                    }
                }
            });

            initLivebcList();
        } else {
            // Other categories still look the view up so initData can hide it.
            livebcView = rootView.findViewById(R.id.livebcView);
            livebcView.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // States 1 and 2 clear the list, refresh the adapter so it shows no stale rows, and reload
        // the first page as a non-refresh load.
        if (event instanceof FeedRefreshEvent && messageCategory == 0) {
            FeedRefreshEvent feedRefreshEvent = (FeedRefreshEvent) event;
            if (feedRefreshEvent.getState() == 1
                    || feedRefreshEvent.getState() == 2) {
                messageList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                requestFeed(false);
            }
        } else if (event instanceof PostPraiseEvent) {
            // Stops at the first message whose post id matches, adds one to its praise count and
            // sends a payload so only that row's count is redrawn.
            PostPraiseEvent praiseEvent = (PostPraiseEvent) event;
            int postId = praiseEvent.postId;
            if (messageList == null || messageList.size() <= 0) {
                return;
            }
            if (mAdapter == null) {
                return;
            }
            if (postId < 0) {
                return;
            }
            for (int i = 0; i < messageList.size(); i++) {
                PostBean post = messageList.get(i).getPostData();
                if (post != null && post.getId() == praiseEvent.postId) {
                    int newPrascnt = post.getPrascnt() + 1;
                    post.setPrascnt(newPrascnt);
                    String payload = "payloads_addpraisenum";
                    mAdapter.notifyDataItemChange(i, payload);
                    break;
                }
            }
        } else if (event instanceof ScrollToTopEvent) {
            // Only the visible, resumed and shown fragment scrolls, so hidden tabs ignore the
            // shared event.
            if (isResumed() && getUserVisibleHint() && !isHidden()) {
                scrollToTop();
            }
        }
    }

    @Override
    protected void parseBundleData(Bundle bd) {
        super.parseBundleData(bd);
        // Missing keys read back as 0, which is the category that shows the attention strip.
        pageId = bd.getInt(KEY_PAGE_ID);
        messageCategory = bd.getInt(KEY_MESSAGE_CATEGORY);
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        // Only messages of category 0 or 1 react to taps; a new one is first marked read and the
        // whole list redrawn.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (CollectionUtils.isEmpty(messageList)) {
                    return;
                }

                MessageBean messageBean = messageList.get(position);
                if (messageBean == null) {
                    return;
                }

                if (messageBean.getCate() == 1 || messageBean.getCate() == 0) {
                    // 更新UI
                    if (messageBean.isNew()) {
                        messageBean.setNew(false);
                        mAdapter.notifyDataSetChanged();
                    }

                    // 处理点击事件
                    if (messageBean.getAct().equalsIgnoreCase("follow")) {  // fans
                        // Follow messages open the sender's profile.
                        UserDetailActivity.start(mActivity, new UserBean(messageBean.getFrom().getSuid()));
                    } else {
                        // Media are gathered for posts, videos, pictures and comments, but only
                        // the picture and video branches below pass them on.
                        List mediaDatas = null;
                        if (messageBean.getType() == MessageBean.TYPE_POST.code() && messageBean.getPostData() != null) {  // 动态
                            mediaDatas = messageBean.getPostData().getMedia();
                        } else if (messageBean.getType() == MessageBean.TYPE_VIDEO.code() && messageBean.getMediaData() != null) {  // 视频
                            if (messageBean.getMediaData() != null) {
                                mediaDatas = new ArrayList<>();
                                mediaDatas.add(messageBean.getMediaData());
                            }
                        } else if (messageBean.getType() == MessageBean.TYPE_PIC.code() && messageBean.getMediaData() != null) {  // 图片
                            if (messageBean.getMediaData() != null) {
                                mediaDatas = new ArrayList<>();
                                mediaDatas.add(messageBean.getMediaData());
                            }
                        } else if (messageBean.getType() == MessageBean.TYPE_COMMENT.code() && messageBean.getCommentData() != null) {  // 评论
                            mediaDatas = messageBean.getCommentData().getMedia();
                        }
                        if (messageBean.getType() == MessageBean.TYPE_PIC.code() || messageBean.getType() == MessageBean.TYPE_VIDEO.code()) {
                            PostDataDetailActivity.start(mActivity, 0, mediaDatas);
                        } else if (messageBean.getType() == MessageBean.TYPE_POST.code()) {
                            // Posts open their detail page with the post bean and the fixed
                            // constant as given.
                            PostDetailActivity.start(mActivity, messageBean.getPostData(), 999999990, CommentList.COMMENT_TYPE.POST);
                        } else if (messageBean.getType() == MessageBean.TYPE_COMMENT.code()) {
                            // The spinner is hidden in both network callbacks before the result is
                            // handled.
                            showLoading();
                            CommentBean commentBean = messageBean.getCommentData();
                            if (commentBean != null) {
                                int commentId = commentBean.getId();
                                // The comment's full detail is fetched by id, and the JSON string
                                // is handed to openCommentDetail.
                                RequestUrl url = NetworkApi.getResDetail(4, commentId);
                                DuoHttpRequestFactory.newStringRequest().asyncGet(url,
                                        new NetworkListeners.RemoteListener<String>() {
                                            @Override
                                            public void onRemoteResult(String commentJson) {
                                                hintLoading();
                                                openCommentDetail(commentJson);
                                            }

                                            @Override
                                            public void onRemoteStart() {
                                            }
                                        },
                                        new NetworkListeners.ErrorListener() {
                                            @Override
                                            public void onError(HttpError error) {
                                                hintLoading();
                                                CustomToast.show("打开页面失败");
                                            }
                                        });
                            }
                        }
                    }

                }
            }
        });
    }

    @Override
    protected void parseData(JSONObject allData, boolean isRefresh) {
        // Responses that arrive after the view is gone are dropped.
        if (isDestroyView()) {
            return;
        }
        // A refresh page goes in front of the list and a next page goes after it, with only the
        // latter updating hasMore; for example [5,4] refreshed with [7,6] becomes [7,6,5,4].
        // allCount is always taken from the latest page, and a null parse result reports a load
        // failure.
        MessageBeanList loadedMessageList = MessageListParser.getInstance().parse(allData, messageCategory);
        if (loadedMessageList != null) {
            messageList.setAllCount(loadedMessageList.getAllCount());
            if (isRefresh) {
                messageList.addAll(0, loadedMessageList);
            } else {
                messageList.addAll(loadedMessageList);
                messageList.setHasMore(loadedMessageList.isHasMore());
            }
            if (!CollectionUtils.isEmpty(loadedMessageList)) {
                mAdapter.notifyDataSetChanged();
            }

            loadFinished(messageList.isHasMore());
        } else {
            loadFailed("获取数据失败");
        }
    }

    @Override
    public void onDestroyView() {
        // Saved before the base class tears the view down, while messageList still holds the shown
        // messages.
        flushMessagesAsync();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initView.
        EventBus.unregister(this);
    }

    /**
     * 清除之前的通知并保存
     */
    public void resetMessagesAsync() {
        // Clearing runs on the main thread, where the adapter reads the same list; saving then
        // runs on a pool thread.
        App.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Nothing is cleared when there is no user, since there is no loader to save the
                // emptied list.
                if (attentionLoader != null) {
                    messageList.clear();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    flushMessagesAsync();
                }
            }
        });
    }

}
