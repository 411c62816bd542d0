/*
 * Shows the user's system messages as a paged list, using the base feed fragment's load and
 * refresh cycle. initData checks whether the stored user data records a newer system message id
 * than the used one, and starts either a refresh or a plain load. requestFeed posts an encrypted
 * request, and both cached and remote results go to parseData. parseData parses the response with
 * the message category from the arguments, merges it into the messageList shared with the adapter,
 * and updates the stored newest message id. Tapping an item opens a screen chosen by the message's
 * type code.
 */
package com.melnodex.oldboy.ui.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.ArtistBean;
import com.melnodex.oldboy.data.bean.SubscribeBean;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.bean.UserSysMessageBean;
import com.melnodex.oldboy.data.parser.SystemMessageParser;
import com.melnodex.oldboy.data.list.SystemMessageBeanList;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.NewSystemMessageEvent;
import com.melnodex.oldboy.live.roomutil.frg.LivebcListFrg;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.SystemMessageAdapter;
import com.melnodex.oldboy.ui.base.BaseFeedFragment;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.DramaGenreActivity;
import com.melnodex.oldboy.ui.view.mine.VipActivity;

import org.json.JSONObject;

public class SystemMessageFrg extends BaseFeedFragment {
    /**
     * Argument keys: newInstance writes them and parseBundleData reads them back.
     */
    private static final String keyPageId = "key_page_id";
    private static final String keyMessageCategory = "key_message_category";

    private int pageId;//页面类型
    private int messageCategory;//页面展示消息的类型

    /**
     * The adapter is built around this one instance in getAdapter. parseData therefore clears and
     * appends to it in place instead of replacing it, so the adapter sees every change.
     */
    private SystemMessageBeanList messageList = new SystemMessageBeanList();

    /**
     * Both values go into the arguments bundle rather than straight into fields, so they come back
     * when the system recreates the fragment. parseBundleData copies them into pageId and
     * messageCategory.
     */
    public static SystemMessageFrg newInstance(int pageId, int messageCategory) {
        SystemMessageFrg frg = new SystemMessageFrg();
        Bundle args = new Bundle();
        args.putInt(keyPageId, pageId);
        args.putInt(keyMessageCategory, messageCategory);
        frg.setArguments(args);
        return frg;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_recyclerview;
    }

    @Override
    protected void initView(Bundle saveInstanceState) {
        super.initView(saveInstanceState);
        setEmptyIcon(R.drawable.comment_empty);
        setEmptyText("暂无系统消息");
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected void initLoadViewHolder() {

    }

    @Override
    protected void parseBundleData(Bundle data) {
        super.parseBundleData(data);
        pageId = data.getInt(keyPageId);
        messageCategory = data.getInt(keyMessageCategory);
    }

    /**
     * 列表第一条消息的id比本地记录的最新系统消息id新时,
     * 更新本地记录并发送新系统消息事件
     */
    private void markNewestRead(SystemMessageBeanList msgList) {
        if (CollectionUtils.isEmpty(msgList)) {
            return;
        }
        // Only the first item is compared, and it is treated as the newest. For example, if the
        // stored newest id is 50 and the first item's id is 57, then 57 is stored and the event is
        // posted. If the first id is 50 or lower, nothing changes.
        UserSysMessageBean sysMsg = msgList.get(0);
        long read = sysMsg.getId();
        long newest = UserManager.getInstance().getUserData().getNewest_sys_msg_id();
        if (newest < read) {
            UserManager.getInstance().updateSysMsgId(read);
            EventBus.post(new NewSystemMessageEvent());
        }
    }


    @Override
    protected boolean isEventBus() {
        return false;
    }


    @Override
    protected void initData() {
        showPageLoading();

        // USER_DATA may be null, which falls through to a non-refresh load. For example, newest 12
        // and used 10 gives a refresh, while equal ids give requestFeed(false).
        boolean hasNewest = false;
        UserBean userData = UserManager.USER_DATA;
        if (userData != null) {
            long newestId = UserManager.USER_DATA.getNewest_sys_msg_id();
            long usedId = UserManager.USER_DATA.getUsed_sys_msg_id();
            if (newestId > usedId) {
                hasNewest = true;
            }
        }
        if (hasNewest) {
            onRefreshFeed();
        } else {
            requestFeed(false);
        }
    }


    @Override
    protected int dataSetSize() {
        return messageList != null ? messageList.size() : 0;
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new SystemMessageAdapter(messageList);
        }
        return mAdapter;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        // A cursor of -1 is sent for the first load, for an empty list and for every refresh.
        // Otherwise the last id of the current list asks for the next page.
        long cursorId = -1;
        if (!CollectionUtils.isEmpty(messageList) && !isRefreshing) {
            cursorId = messageList.lastId(false);
        }
        return NetworkApi.getSysMsg(cursorId);
    }

    @Override
    protected int getItemColumn() {
        return 1;
    }

    @Override
    protected void parseData(JSONObject parentNode, boolean isRefresh) {
        // A response can arrive after the view is gone, so it is dropped before the adapter is
        // touched.
        if (isDestroyView()) {
            return;
        }
        // A null result counts as a failed parse and goes to loadFailed. An empty but non-null
        // list still counts as a successful page.
        SystemMessageBeanList feeds = SystemMessageParser.getInstance().parse(parentNode, messageCategory);
        if (feeds != null) {
            // This runs for each parsed page, load-more included. Only a page whose first id is
            // above the stored newest id has any effect.
            markNewestRead(feeds);
            messageList.setAllCount(feeds.getAllCount());
            // Both a refresh and a load-more take the hasMore flag from the response.
            if (isRefresh) {
                messageList.clear();
                messageList.addAll(feeds);
                messageList.setHasMore(feeds.isHasMore());
            } else {
                messageList.addAll(feeds);
                messageList.setHasMore(feeds.isHasMore());
            }
            // An empty load-more page skips the redraw, but loadFinished still runs so loading state ends.
            if (isRefresh || !CollectionUtils.isEmpty(feeds)) {
                mAdapter.notifyDataSetChanged();
            }

            loadFinished(messageList.isHasMore());
        } else {
            loadFailed("获取数据失败");
        }
    }


    @Override
    protected void requestFeed(final boolean isRefresh) {
        // The page is reset only when no request is in flight, so a running load-more keeps its
        // page number.
        if (isRefresh && !isLoading) {
            _page = getDefaultPage();
        }

        RequestUrl url = getRequestUrl();
        // While isLoading is true, a new call is dropped silently. Each of the three callbacks
        // clears the flag before parsing or failing, which reopens requests. A null url only stops
        // the swipe spinner.
        if (!isLoading && url != null) {
            isLoading = true;
            JSONObject param = new JSONObject();
            try {
                // The body always sends msg_type "2", whatever messageCategory holds. The catch
                // covers the checked exception that put declares.
                param.put("msg_type", "2");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The cache and the remote listener both call parseData with this request's isRefresh
            // flag. A refresh clears the list before adding, so a cached page followed by a remote
            // page leaves only the remote one.
            DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(url, param, new NetworkListeners.CacheListener<JSONObject>() {
                @Override
                public void onCacheResult(JSONObject parentNode) {
                    isLoading = false;
                    parseData(parentNode, isRefresh);
                }
            }, new NetworkListeners.RemoteListener<JSONObject>() {
                @Override
                public void onRemoteResult(JSONObject parentNode) {
                    isLoading = false;
                    parseData(parentNode, isRefresh);
                }

                @Override
                public void onRemoteStart() {
                }
            }, new NetworkListeners.ErrorListener() {
                @Override
                public void onError(HttpError error) {
                    isLoading = false;
                    loadFailed(null);
                }
            }, isRefresh, true);
        } else if (url == null) {
            setSwipeRefreshing(false);
        }
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The click position is used directly as an index into messageList.
                UserSysMessageBean itemBean = messageList.get(position);
                // Type codes: 2001 and 2000 open the same forbid web page under different titles.
                // 2009 switches to the live list, and 2010 and 2011 open the subscribe screen as
                // artist or repertory. 2012 opens the VIP page and logs where it came from. Any
                // other type does nothing.
                if (itemBean.getType() == 2001) {
                    Intent intent = new Intent(getAct(), WebViewActivity.class);
                    intent.putExtra("url", NetworkApi.getUserForbidUrl());
                    intent.putExtra("title", "账号异常");

                    getAct().startActivity(intent);

                } else if (itemBean.getType() == 2000) {
                    Intent intent = new Intent(getAct(), WebViewActivity.class);
                    intent.putExtra("url", NetworkApi.getUserForbidUrl());
                    intent.putExtra("title", "用户信息违规");

                    getAct().startActivity(intent);
                } else if (itemBean.getType() == 2009) {
                    // The hosting activity is closed only when it is a UserMessageActivity, before
                    // the main fragment is switched. Any other host stays open.
                    if (getAct() instanceof UserMessageActivity) {
                        getAct().finish();
                    }
                    NavigationUtils.showMainFragment(LivebcListFrg.getTitleOpenFirstIns(true), "LivebcListFrg");
                } else if (itemBean.getType() == 2010) {
                    // The sender bean supplies the name, icon and id for the subscribe screen, the
                    // same way in both the 2010 and 2011 branches.
                    ArtistBean artistBean = itemBean.getFrom();
                    SubscribeBean subscribe = new SubscribeBean();
                    subscribe.type = "artist";
                    subscribe.name = artistBean.getName();
                    subscribe.pic = artistBean.getIcon();
                    subscribe.to = artistBean.getArtistid();

                    DramaGenreActivity.startWithSubscribe(getAct(), subscribe);
                } else if (itemBean.getType() == 2011) {
                    ArtistBean artistBean = itemBean.getFrom();
                    SubscribeBean subscribe = new SubscribeBean();
                    subscribe.type = "repertory";
                    subscribe.name = artistBean.getName();
                    subscribe.pic = artistBean.getIcon();
                    subscribe.to = artistBean.getArtistid();

                    DramaGenreActivity.startWithSubscribe(getAct(), subscribe);
                } else if (itemBean.getType() == 2012) {
                    VipActivity.start(getAct());
                    AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", "system_msg");
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
