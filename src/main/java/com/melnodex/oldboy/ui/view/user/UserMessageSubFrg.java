/*
 * Shows one category of the signed-in user's messages in a single-column list built on
 * BaseFeedFragment. initData reads the cached list for this category and user on a worker thread,
 * then posts back to the main handler to either show the cache or request the feed from the
 * network. parseData merges each parsed page into the one messages list that MessageAdapter
 * displays and records the newest message id through UserManager. onDestroyView writes the list
 * back to the cache. Tapping a row opens the sender's profile, a media or post detail page, or
 * fetches a comment and opens its detail page.
 */
package com.melnodex.oldboy.ui.view.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.StringUtils;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.CommentBean;
import com.melnodex.oldboy.data.bean.MessageBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.bean.list.CommentList;
import com.melnodex.oldboy.data.cache.AttentionLoader;
import com.melnodex.oldboy.data.parser.CommentParser;
import com.melnodex.oldboy.data.parser.MessageListParser;
import com.melnodex.oldboy.data.list.MessageBeanList;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.event.model.FeedRefreshEvent;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.MessageAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.comment.CommentDetailActivity;
import com.melnodex.oldboy.ui.view.comment.PostDetailActivity;
import com.melnodex.oldboy.ui.view.community.PostAllFragment;
import com.melnodex.oldboy.ui.view.community.PostDataDetailActivity;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class UserMessageSubFrg extends BaseFeedFragment {

    /**
     * Argument keys written by newInstance and read back by parseBundleData, so the two must stay
     * in step.
     */
    private static final String keyPageId = "key_page_id";
    private static final String keyMessageCategory = "key_message_category";

    private int pageId;
    private int messageCategory;
    /**
     * Created once in the constructor and never reassigned, because the adapter, getRequestUrl and
     * the cache writer all hold or read this same instance.
     */
    private MessageBeanList messages;
    /**
     * Created in initData, keyed by category and user suid, so each user and category gets its own
     * cache; persistMessages checks it for null in case initData never ran.
     */
    private AttentionLoader messageLoader;

    public UserMessageSubFrg() {
        messages = new MessageBeanList();
    }

    public static UserMessageSubFrg newInstance(int pageId, int category) {
        UserMessageSubFrg frg = new UserMessageSubFrg();
        Bundle bundle = new Bundle();
        bundle.putInt(keyPageId, pageId);
        bundle.putInt(keyMessageCategory, category);
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_recyclerview;
    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected void parseBundleData(Bundle bundle) {
        super.parseBundleData(bundle);
        pageId = bundle.getInt(keyPageId);
        messageCategory = bundle.getInt(keyMessageCategory);
    }

    @Override
    protected int dataSetSize() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    protected boolean isEventBus() {
        return true;
    }

    @Override
    protected void initLoadViewHolder() {}

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        rootView.findViewById(R.id.rl_main).setBackgroundColor(getResources().getColor(R.color.white));
        // Category 0 is the follow feed: its empty state offers a button that leads to people the
        // user could follow, while every other category only shows a "no messages" text.
        if (messageCategory == 0) {  // 关注
            setEmptyBtnText("去关注");
            setEmptyIcon(R.drawable.icon_empty_view_upload);
            setEmptyText("您还没有关注的人");
            setEmptyBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the hosting UserMessageActivity first; the instanceof test also rules
                    // out null. MainActivity's tab is then switched.
                    if (getAct() != null && getAct() instanceof UserMessageActivity) {
                        getAct().finish();
                    }
                    // If no MainActivity instance exists, the click only finishes the activity and
                    // sends no analytics event.
                    MainActivity act = MainActivity.getInstance();
                    if ( act == null) {
                        return;
                    }
                    AnalyticsManager.Ins_Analytics.sendEvent("user_attention_message", "click_go_attention");
                    act.controllerBinder.selectCommunityTab();
                    Fragment fragment = act.controllerBinder.getCurrentFragment();
                    // After switching to the community tab, sub-tab 1 is selected only when the
                    // current fragment is a PostAllFragment.
                    if (fragment instanceof PostAllFragment) {
                        ((PostAllFragment) fragment).selectTab(1);
                    }
                }
            });
        } else {
            setEmptyIcon(R.drawable.comment_empty);
            setEmptyText("暂无消息");
        }
    }

    @Override
    protected void initData() {
        showPageLoading();
        messageLoader = new AttentionLoader(messageCategory, UserManager.USER_DATA.getSuid());
        // The cache is read on the NORMAL pool to keep disk work off the main thread; the result
        // is posted back because parseData touches the adapter and views.
        DuoThreadPool.submit(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                final JSONObject json = messageLoader.readCache();
                App.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (json != null) {
                            // hasNew is computed before parseData, because parseData can call
                            // updateMsgId and change these ids. Example: newest 120 and used 100
                            // shows the cached list and then triggers a refresh.
                            boolean hasNew = UserManager.USER_DATA != null && UserManager.USER_DATA.getNewest_msg_id() > UserManager.USER_DATA.getUsed_msg_id();
                            parseData(json, false);
                            if (hasNew) {
                                UserMessageSubFrg.this.onRefreshFeed();
                            }
                        } else {
                            // With no cache, a normal first-page request is made instead.
                            UserMessageSubFrg.this.requestFeed(false);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected RequestUrl getRequestUrl() {
        // The current list is passed in, so the request can depend on what is already loaded as
        // well as on the refresh flag.
        return NetworkApi.getUserMessages(messageCategory, isRefreshing(), messages);
    }

    @Override
    protected void parseData(JSONObject data, boolean isRefresh) {
        // A result that arrives after the view is gone is dropped.
        if (isDestroyView()) {
            return;
        }
        // A null parse result counts as a failure and calls loadFailed; an empty but non-null list
        // still finishes loading normally.
        MessageBeanList parsedMessages = MessageListParser.getInstance().parse(data, messageCategory);
        if (parsedMessages != null) {
            // 标记消息为已读
            markMessagesRead(isRefresh, parsedMessages);
            messages.setAllCount(parsedMessages.getAllCount());
            // A refresh prepends newer messages at index 0 and keeps older ones. hasMore is only
            // taken from load-more pages, so a refresh never changes pagination.
            if (isRefresh) {
                messages.addAll(0, parsedMessages);
            } else {
                messages.addAll(parsedMessages);
                messages.setHasMore(parsedMessages.isHasMore());
            }
            // The adapter is redrawn only when something was parsed, but loadFinished always runs
            // so the loading state ends.
            if (!CollectionUtils.isEmpty(parsedMessages)) {
                mAdapter.notifyDataSetChanged();
            }
            loadFinished(messages.isHasMore());
        } else {
            loadFailed("获取数据失败");
        }
    }

    /**
     * Treats the first parsed message as the newest. Example: stored newest 50 and first id 52
     * gives updateMsgId(52) and a LoginStateEvent(false) post; a stored 50 with first id 50 also
     * updates, because the test is <=.
     */
    private void markMessagesRead(boolean isRefresh, MessageBeanList parsedMessages) {
        if (CollectionUtils.isEmpty(parsedMessages)) {
            return;
        }
        boolean hasNew = UserManager.getInstance().getUserData().getNewest_msg_id() <= parsedMessages.get(0).getId();
        if (hasNew) {
            UserManager.getInstance().updateMsgId(parsedMessages.get(0).getId());
            EventBus.post(new LoginStateEvent(false));
        }
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        if (mAdapter == null) {
            // The adapter wraps the shared messages instance, so changes from parseData and
            // onMessageEvent appear after notifyDataSetChanged.
            mAdapter = new MessageAdapter(getAct(), messages);
        }
        return mAdapter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Only the follow category reacts. On FeedRefreshEvent state 1 or 2 it empties the list,
        // redraws, and reloads from the start.
        if (event instanceof FeedRefreshEvent && messageCategory == 0) {
            if (((FeedRefreshEvent) event).getState() == 1 || ((FeedRefreshEvent) event).getState() == 2) {
                messages.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                requestFeed(false);
            }
        }
    }
    @Override
    public void onDestroyView() {
        // The cache write is queued before super.onDestroyView. It runs later on the IMMEDIATELY
        // pool against the same messages instance.
        persistMessages();
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // position indexes messages directly, so the adapter rows must map one to one onto
                // the list.
                if (CollectionUtils.isEmpty(messages)) {
                    return;
                }
                MessageBean msg = messages.get(position);
                if (msg == null) {
                    return;
                }
                // Only messages with cate 0 or 1 open anything; a tap on any other cate does
                // nothing, and its new flag is left unchanged.
                if (msg.getCate() != 1 && msg.getCate() != 0) {
                    return;
                }
                // The new flag is cleared locally and the row redrawn before navigating.
                if (msg.isNew()) {
                    msg.setNew(false);
                    UserMessageSubFrg.this.mAdapter.notifyDataSetChanged();
                }
                // A "follow" action opens the sender's profile instead of a resource, and the type
                // dispatch below is skipped.
                if (msg.getAct().equalsIgnoreCase("follow")) {  // 关注
                    UserDetailActivity.start(mActivity, new UserBean(msg.getFrom().getSuid()));
                    return;
                }
                // The media list depends on the type: posts and comments use their own media list,
                // while pic and video wrap the single media item. It stays null when the matching
                // data is missing.
                List mediaInfoList = null;
                if (msg.getType() == MessageBean.TYPE_POST.code() && msg.getPostData() != null) {
                    mediaInfoList = msg.getPostData().getMedia();
                } else if (msg.getType() == MessageBean.TYPE_VIDEO.code() && msg.getMediaData() != null) {
                    if (msg.getMediaData() != null) {
                        mediaInfoList = new ArrayList<>();
                        mediaInfoList.add(msg.getMediaData());
                    }
                } else if (msg.getType() == MessageBean.TYPE_PIC.code() && msg.getMediaData() != null) {
                    if (msg.getMediaData() != null) {
                        mediaInfoList = new ArrayList<>();
                        mediaInfoList.add(msg.getMediaData());
                    }
                } else if (msg.getType() == MessageBean.TYPE_COMMENT.code() && msg.getCommentData() != null) {
                    mediaInfoList = msg.getCommentData().getMedia();
                }

                // 跳转到详情页
                if (msg.getType() == MessageBean.TYPE_PIC.code() || msg.getType() == MessageBean.TYPE_VIDEO.code()) {
                    PostDataDetailActivity.start(mActivity, 0, mediaInfoList);
                } else if (msg.getType() == MessageBean.TYPE_POST.code()) {
                    PostDetailActivity.start(mActivity, msg.getPostData(), 999999990, CommentList.COMMENT_TYPE.POST);
                } else if (msg.getType() == MessageBean.TYPE_COMMENT.code()) {
                    // For comments, the loading view is shown and the full comment is fetched with
                    // getResDetail(4, id). The raw response string goes to openCommentDetail, and
                    // both the success and error paths hide the loading view.
                    showLoading();
                    CommentBean commentData = msg.getCommentData();
                    if (commentData != null) {
                        int commentId = commentData.getId();
                        DuoHttpRequestFactory.getStringRequester().asyncGet(NetworkApi.getResDetail(4, commentId), new NetworkListeners.RemoteListener<String>() {
                            @Override
                            public void onRemoteStart() {

                            }

                            @Override
                            public void onRemoteResult(String result) {
                                hintLoading();
                                openCommentDetail(result);
                            }
                        }, new NetworkListeners.ErrorListener() {
                            @Override
                            public void onError(HttpError error) {
                                hintLoading();
                                CustomToast.show("打开页面失败");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The parameter holds the raw response body, which CommentParser turns into a BaseResponse.
     * Nothing runs once the fragment has no activity.
     */
    private void openCommentDetail(String commentId) {
        if (getAct() == null) {
            return;
        }
        // A null response or null data shows the "comment no longer exists" toast. A failure that
        // carries a server message shows that message and stops.
        final BaseResponse<CommentBean> response = CommentParser.getInstance().parseResponse(commentId);
        if (response == null) {
            CustomToast.show("评论已不存在");
            return;
        }
        if (!response.isSuccess()) {
            if (!TextUtils.isEmpty(response.getMsg())) {
                CustomToast.show(response.getMsg());
                return;
            } else {
                CustomToast.show("评论已不存在");
            }
        }
        CommentBean commentBean = response.getData();
        if (commentBean == null) {
            CustomToast.show("评论已不存在");
            return;
        }
        // The target is taken from the first non-null of to_post, to_video, to_pic and to_comment.
        // The id text is parsed with 0 as fallback, the uid stays -1 without a user, and type
        // stays null when none is set.
        int toResId = -1;
        int toUid = -1;
        CommentList.COMMENT_TYPE type = null;
        if (commentBean.getTo_post() != null) {
            toResId = StringUtils.parseInt(commentBean.getTo_post().getTo_post_id(), 0);
            if (commentBean.getTo_post().getUser() != null) {
                toUid = commentBean.getTo_post().getUser().getSuid();
            }
            type= CommentList.COMMENT_TYPE.POST;
        } else if (commentBean.getTo_video() != null) {
            toResId = StringUtils.parseInt(commentBean.getTo_video().getTo_video_id(), 0);
            if (commentBean.getTo_video().getUser() != null) {
                toUid = commentBean.getTo_video().getUser().getSuid();
            }
            type= CommentList.COMMENT_TYPE.VIDEO;
        } else if (commentBean.getTo_pic() != null) {
            toResId = StringUtils.parseInt(commentBean.getTo_pic().getTo_pic_id(), 0);
            if (commentBean.getTo_pic().getUser() != null) {
                toUid = commentBean.getTo_pic().getUser().getSuid();
            }
            type= CommentList.COMMENT_TYPE.PIC;
        } else if (commentBean.getTo_comment() != null) {
            toResId = StringUtils.parseInt(commentBean.getTo_comment().getTo_comment_id(), 0);
            if (commentBean.getTo_comment().getUser() != null) {
                toUid = commentBean.getTo_comment().getUser().getSuid();
            }
            type= CommentList.COMMENT_TYPE.COMMENT;
        }
        CommentDetailActivity.start(this.getAct(), CommentList.LID_USER_MESSAGE_LIST, type, toResId, toUid, commentBean, true);
    }

    /**
     * Runs on the IMMEDIATELY pool, so the write happens after the view is destroyed and uses
     * whatever messages holds at that time.
     */
    private void persistMessages() {
        DuoThreadPool.submit(DuoThreadPool.JobType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                if (messageLoader != null) {
                    messageLoader.writeCache(messages);
                }
            }
        });
    }
}
