/*
 * Shows the chat conversation list in a fragment. Once the view exists it logs in through the chat
 * manager, and each successful login configures the conversation layout and loads conversations,
 * while the state layout switches between loading, empty, content and failed. The load callback
 * and the conversation watcher both choose empty or content from the provider's data source, and
 * pull-to-refresh reruns the same load. Tapping a row opens a chat screen, and a long press opens
 * a popup menu (pin, blacklist for one-to-one chats, delete) whose labels are set to match that
 * row's current state. onDestroyView nulls the view fields, and the asynchronous callbacks check
 * those fields before touching the UI.
 */
package com.melnodex.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.thirdparty.umeng.Analytics;
import com.melnodex.chat.ChatApp;
import com.melnodex.chat.MVCacheMgr;
import com.melnodex.chat.helpers.ConversationLayoutHelper;
import com.melnodex.common.BaseApplicatoin;
import com.melnodex.common.ui.view.StateLayout;
import com.melnodex.common.ui.view.SwipeRefreshHelper;
import com.melnodex.componentbase.chat.callback.LoginCallback;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener;
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter;
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationProvider;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends BaseFragment {

    private View rootView;
    private StateLayout stateLayout;
    private SwipeRefreshHelper refreshHelper;

    private ConversationLayout conversationLayout;
    private ConversationProvider conversationProvider;

    private ListView popMenuList;
    private List<PopMenuAction> menuActions;
    private PopDialogAdapter popDialogAdapter;
    private PopupWindow popupWindow;

    /**
     * Maps a group conversation to chat type 2 and any other to type 1, then starts ChatActivity
     * from the application context. That context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
     * needed for the launch.
     */
    private void startChat(ConversationInfo conversationInfo) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(conversationInfo.isGroup() ? 2 : 1);
        chatInfo.setId(conversationInfo.getId());
        chatInfo.setChatName(conversationInfo.getTitle());
        chatInfo.setChatSrc("conversation");
        Intent intent = new Intent(BaseApplicatoin.getContext(), ChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplicatoin.getContext().startActivity(intent);
    }

    /**
     * Anchors the popup at x 0 and at the row's vertical middle in window coordinates. The halving
     * is integer division, so a row with its top at 400 and a height of 121 gives y = 400 + 60 =
     * 460.
     */
    private void showMenuForItem(View itemView, int position, ConversationInfo conversation) {
        int[] pos = new int[2];
        itemView.getLocationInWindow(pos);
        float x = 0;
        float y = pos[1] + itemView.getHeight() / 2;
        showPopMenu(position, conversation, x, y);
    }

    /**
     * Looks up the views and wires two actions: tapping the failed state logs in again, and
     * pull-to-refresh reloads with the shared loadCallback. Login starts at once, and the list is
     * only set up when it succeeds.
     */
    private void initView() {
        conversationLayout = rootView.findViewById(R.id.conversation_layout);
        //异常视图
        stateLayout = rootView.findViewById(R.id.state_layout);
        stateLayout.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.list_srl);
        refreshHelper = new SwipeRefreshHelper(refreshLayout);
        refreshHelper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                conversationLayout.loadConversation(loadCallback);
            }
        });

        login();
    }

    /**
     * Called from the login success callback, so every successful login, including a retry after
     * failure, runs initDefault, configure and listener registration again before loading.
     */
    private void setupConversationList() {
        conversationLayout.initDefault();

        ConversationLayoutHelper.configure(conversationLayout);

        //设置item点击监听
        conversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo conversationInfo) {
                // Position 0 is ignored here, as it is for long press below.
                if (position > 0) {
                    Analytics.Ins.sendEvent("event_chat_conversation_list_click");
                    startChat(conversationInfo);
                }
            }
        });
        //设置item长按监听
        conversationLayout.getConversationList().setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener() {
            @Override
            public void OnItemLongClick(View view, int position, ConversationInfo conversationInfo) {
                // The index is shifted down by one before use, so a long press at position 3
                // passes 2 to the menu and then to deleteConversation. A press at 0 gives -1 and
                // shows no menu.
                position = position - 1;
                if (position >= 0) {
                    showMenuForItem(view, position, conversationInfo);
                }
            }
        });
        conversationLayout.loadConversation(loadCallback);
    }

    /**
     * Shared by the first load and by pull-to-refresh. Both outcomes stop the refresh spinner
     * first. After onDestroyView, stateLayout is null, so a late result returns without storing
     * the provider or touching views.
     */
    private final IUIKitCallBack loadCallback = new IUIKitCallBack() {
        @Override
        public void onSuccess(Object data) {
            if (refreshHelper != null) refreshHelper.stopRefreshing();
            if (stateLayout == null) {
                return;
            }
            // The provider is kept so the watcher and onDestroyView can reach it. A null result is
            // shown as the empty state.
            conversationProvider = (ConversationProvider) data;
            if (conversationProvider == null) {
                stateLayout.showEmpty();
                return;
            }
            // Registering the watcher lets later data changes switch between empty and content
            // without another load.
            conversationProvider.setConversationWatcher(conversationWatcher);
            if (CollectionUtils.isEmpty(conversationProvider.getDataSource())) {
                stateLayout.showEmpty();
            } else {
                stateLayout.showContent();
            }
        }

        @Override
        public void onError(String module, int errCode, String errMsg) {
            if (refreshHelper != null) refreshHelper.stopRefreshing();
            if (stateLayout != null) stateLayout.showFailed();
        }
    };

    /**
     * Rebuilds the shared action list from scratch on every long press and reuses the same list
     * object. The order is pin, then blacklist for one-to-one chats only, then delete, so a group
     * menu has two entries and a private one has three. Only the default labels are set here;
     * showPopMenu swaps them to fit the row.
     */
    private void buildMenuActions(boolean isGroup) {
        if (menuActions == null) {
            menuActions = new ArrayList<>();
        } else {
            menuActions.clear();
        }

        PopMenuAction action = new PopMenuAction();
        action.setActionName(getResources().getString(R.string.chat_top));
        action.setActionClickListener(new PopActionClickListener() {

            @Override
            public void onActionClick(int position, Object data) {
                Analytics.Ins.sendEvent("event_chat_conversation_menu_click", "置顶聊天");
                ConversationInfo conversationInfo = (ConversationInfo) data;
                // A successful pin change does nothing here. An error is shown as a toast with the
                // module, code and description.
                IUIKitCallBack callBack = new IUIKitCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onError(String module, int code, String desc) {
                        CustomToast.show(module + ", Error code = " + code + ", desc = " + desc);
                    }
                };
                conversationLayout.setConversationTop(conversationInfo, callBack);
            }
        });
        menuActions.add(action);
        if (!isGroup) {
            action = new PopMenuAction();
            action.setActionName(getResources().getString(R.string.add_black));
            action.setActionClickListener(new PopActionClickListener() {
                @Override
                public void onActionClick(int position, Object data) {
                    Analytics.Ins.sendEvent("event_chat_conversation_menu_click", "加入黑名单");

                    if (data instanceof ConversationInfo) {
                        String id = ((ConversationInfo) data).getId();
                        // The one action toggles: an id already in the blacklist is removed and
                        // any other id is added, matching the label showPopMenu chose.
                        if (MVCacheMgr.getInstance().isInBlacklist(id)) {
                            MVCacheMgr.getInstance().removeFromBlacklist(id);
                        } else {
                            MVCacheMgr.getInstance().addToBlacklist(id);
                        }
                    }
                }
            });
            menuActions.add(action);
        }
        action = new PopMenuAction();
        action.setActionName(getResources().getString(R.string.chat_delete));
        action.setActionClickListener(new PopActionClickListener() {
            @Override
            public void onActionClick(int position, Object data) {
                Analytics.Ins.sendEvent("event_chat_conversation_menu_click", "删除该私信");
                // The position here is the index already shifted down by one in the long-press
                // listener.
                conversationLayout.deleteConversation(position, (ConversationInfo) data);
            }
        });
        menuActions.add(action);
    }

    /**
     * Runs when the provider reports a change. The unread total is ignored, and only whether the
     * data source is empty decides empty or content.
     */
    private final ConversationProvider.ConversationWatcher conversationWatcher = new ConversationProvider.ConversationWatcher() {
        @Override
        public void update(int unreadTotal) {
            if (stateLayout == null) return;
            if (conversationProvider != null && !CollectionUtils.isEmpty(conversationProvider.getDataSource())) {
                stateLayout.showContent();
            } else {
                stateLayout.showEmpty();
            }
        }
    };


    /**
     * Shows loading if the view still exists, then logs in. Both callbacks return early once
     * stateLayout is null, so a result arriving after onDestroyView does nothing. On error the
     * failed state is shown, and tapping it calls login again.
     */
    private void login() {
        if (stateLayout != null) {
            stateLayout.showLoading();
        }
        ChatApp.getInstance().getChatManager().login(new LoginCallback() {
            @Override
            public void onSuccess() {
                if (stateLayout == null) {
                    return;
                }
                MVCacheMgr.getInstance().refresh();//登录成功后再刷新一次
                setupConversationList();
            }

            @Override
            public void error(String errorMsg) {
                if (stateLayout == null) return;
                stateLayout.showFailed();
                CustomToast.showMessage(errorMsg);
            }
        });
    }

    /**
     * Builds the actions for this row, inflates the menu, and maps a tapped menu item to the
     * action at the same index. It passes that action the row position and conversation, then
     * dismisses the popup.
     */
    private void showPopMenu(final int position, final ConversationInfo conversationInfo, float x, float y) {
        buildMenuActions(conversationInfo.isGroup());
        if (menuActions == null || menuActions.size() == 0) {
            return;
        }
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_menu_layout, null);
        popMenuList = contentView.findViewById(R.id.pop_menu_list);
        popMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                PopMenuAction action = menuActions.get(which);
                if (action.getActionClickListener() != null) {
                    action.getActionClickListener().onActionClick(position, conversationInfo);
                }
                popupWindow.dismiss();
            }
        });

        // Labels are matched by their resource strings and swapped, so a pinned conversation shows
        // the unpin label and any other shows the pin label. Groups skip the blacklist check after
        // the pin swap, since their menu has no blacklist entry.
        for (int i = 0; i < menuActions.size(); i++) {
            PopMenuAction action = menuActions.get(i);
            if (conversationInfo.isTop()) {
                if (action.getActionName().equals(getResources().getString(R.string.chat_top))) {
                    action.setActionName(getResources().getString(R.string.quit_chat_top));
                }
            } else {
                if (action.getActionName().equals(getResources().getString(R.string.quit_chat_top))) {
                    action.setActionName(getResources().getString(R.string.chat_top));
                }
            }
            if (conversationInfo.isGroup()) {
                continue;
            }
            // For one-to-one chats, the blacklist label follows the id's current membership in the
            // cache.
            if (MVCacheMgr.getInstance().isInBlacklist(conversationInfo.getId())) {
                if (action.getActionName().equals(getResources().getString(R.string.add_black))) {
                    action.setActionName(getResources().getString(R.string.quit_black));
                }
            } else {
                if (action.getActionName().equals(getResources().getString(R.string.quit_black))) {
                    action.setActionName(getResources().getString(R.string.add_black));
                }
            }
        }
        popDialogAdapter = new PopDialogAdapter();
        popMenuList.setAdapter(popDialogAdapter);
        popDialogAdapter.setDataSource(menuActions);
        popupWindow = PopWindowUtil.popupWindow(contentView, rootView, (int) x, (int) y);
        // Flags the conversation as long-pressed and has the list adapter update background
        // colours. The dismiss listener below clears the flag and updates the colours again.
        conversationInfo.setLongClick(true);
        if (conversationLayout != null && conversationLayout.getConversationList() != null
                && conversationLayout.getConversationList().getAdapter() != null) {
            conversationLayout.getConversationList().getAdapter().updateBackgroundColor();
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                conversationInfo.setLongClick(false);
                if (conversationLayout != null && conversationLayout.getConversationList() != null
                        && conversationLayout.getConversationList().getAdapter() != null) {
                    conversationLayout.getConversationList().getAdapter().updateBackgroundColor();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here because the fragment manager adds it.
        rootView = inflater.inflate(R.layout.chat_fragment_conversation, container, false);
        return rootView;
    }

    /**
     * Drops view references, and detaches the provider's adapter and watcher and the list's click
     * listeners, so the provider no longer calls into this fragment. Nulling stateLayout is what
     * makes pending login and load callbacks return early.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        stateLayout = null;
        popMenuList = null;
        if (refreshHelper != null) {
            refreshHelper.release();
            refreshHelper = null;
        }
        if (popDialogAdapter != null) {
            popDialogAdapter.release();
            popDialogAdapter = null;
        }
        if (conversationProvider != null) {
            conversationProvider.attachAdapter(null);
            conversationProvider.setConversationWatcher(null);
            conversationProvider = null;
        }
        if (conversationLayout != null) {
            ConversationListLayout conversationList = conversationLayout.getConversationList();
            if (conversationList != null) {
                conversationList.setOnItemClickListener(null);
                conversationList.setOnItemLongClickListener(null);
            }
            conversationLayout = null;
        }
        if (menuActions != null) {
            menuActions.clear();
            menuActions = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup starts here because initView reads views from rootView, which onCreateView has
        // just set.
        initView();
    }
}
