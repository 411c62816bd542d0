/*
 * Shows one conversation as a plain list of messages and sends text typed by the user. onCreate
 * reads the ChatInfo, builds the views and starts loadMessages, which fetches the latest page of
 * history and marks the conversation read. send posts a text message. Both paths update the shared
 * messages list on success and notify the adapter, which binds each entry by position. The
 * ChatInfo type decides whether group or one-to-one SDK calls are used.
 */
package com.melnodex.chat.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.chat.ChatEvents;
import com.melnodex.oldboy.thirdparty.umeng.Analytics;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.BaseActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat with one user or group, given by the "chatInfo" extra: its latest text messages and an
 * input to send more.
 */
public class ChatActivity extends BaseActivity {

    /**
     * How many messages the single load fetches; older ones are never paged in.
     */
    private static final int PAGE_SIZE = 20;

    private ChatInfo chatInfo;
    /**
     * Ordered oldest first and newest last. The adapter reads this list directly, so every change
     * must be followed by a notify call.
     */
    private final List<V2TIMMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private RecyclerView messageList;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatInfo = (ChatInfo) getIntent().getSerializableExtra("chatInfo");
        // Without a chat target there is nothing to load. The return is needed because finish does
        // not stop the rest of onCreate from running.
        if (chatInfo == null || TextUtils.isEmpty(chatInfo.getId())) {
            finish();
            return;
        }
        // Sent only for chats that pass the check above.
        Analytics.Ins.sendEvent(ChatEvents.EVENT_CHAT_PAGE_OPEN_SRC, chatInfo.getChatSrc());
        setContentView(R.layout.chat_activity);
        ((TextView) findViewById(R.id.chat_title)).setText(chatInfo.getChatName());
        findViewById(R.id.chat_back).setOnClickListener(v -> finish());
        messageList = findViewById(R.id.chat_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacks items from the bottom, so a short conversation sits just above the input rather
        // than at the top.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);
        input = findViewById(R.id.chat_input);
        findViewById(R.id.chat_send).setOnClickListener(v -> send());
        loadMessages();
    }

    private boolean isGroup() {
        // Any other type is treated as a one-to-one chat.
        return chatInfo.getType() == ChatInfo.TYPE_GROUP;
    }

    private void loadMessages() {
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                // Replaces rather than appends, so calling loadMessages again does not duplicate
                // entries.
                messages.clear();
                messages.addAll(list);
                // The server gives the newest first; the list shows the oldest on top.
                Collections.reverse(messages);
                adapter.notifyDataSetChanged();
                scrollToEnd();
            }

            @Override
            public void onError(int code, String desc) {
                CustomToast.show("消息加载失败");
            }
        };
        // Read-marking results are ignored either way.
        V2TIMCallback readCallback = new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
            }
        };
        if (isGroup()) {
            // A null last message asks for the newest messages, up to PAGE_SIZE of them.
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(chatInfo.getId(), PAGE_SIZE, null, callback);
            // Started alongside the fetch, not after it, so the conversation is marked read even
            // if the history fails to load.
            V2TIMManager.getMessageManager().markGroupMessageAsRead(chatInfo.getId(), readCallback);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(chatInfo.getId(), PAGE_SIZE, null, callback);
            V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), readCallback);
        }
    }

    private void send() {
        // Surrounding whitespace is dropped. An empty or blank input sends nothing and logs no
        // event.
        final String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Analytics.Ins.sendEvent(ChatEvents.EVENT_CHAT_PAGE_SEND_CLICK);
        V2TIMValueCallback<V2TIMMessage> callback = new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage message) {
                Analytics.Ins.sendEvent(isGroup() ? ChatEvents.EVENT_CHAT_GROUP_MESSAGE_SEND : ChatEvents.EVENT_CHAT_PAGE_SEND_MESSAGE);
                // The input is cleared only once the send succeeds, so a failed message's text
                // stays for another try.
                input.setText("");
                messages.add(message);
                // The sent message goes at the end, keeping the oldest-first order.
                adapter.notifyItemInserted(messages.size() - 1);
                scrollToEnd();
            }

            @Override
            public void onError(int code, String desc) {
                // The SDK error code is logged as the event's value.
                Analytics.Ins.sendEvent(ChatEvents.EVENT_CHAT_MESSAGE_SEND_FAILED, String.valueOf(code));
                CustomToast.show("发送失败");
            }
        };
        if (isGroup()) {
            V2TIMManager.getInstance().sendGroupTextMessage(text, chatInfo.getId(), V2TIMMessage.V2TIM_PRIORITY_NORMAL, callback);
        } else {
            V2TIMManager.getInstance().sendC2CTextMessage(text, chatInfo.getId(), callback);
        }
    }

    private void scrollToEnd() {
        // Skips the scroll on an empty list, where the target position would be -1.
        if (!messages.isEmpty()) {
            messageList.scrollToPosition(messages.size() - 1);
        }
    }

    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_item, parent, false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. The content
            // view is looked up again on each bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            V2TIMMessage message = messages.get(position);
            TextView content = holder.itemView.findViewById(R.id.chat_message_content);
            // Only text messages show their content; any other kind shows a fixed placeholder.
            content.setText(message.getTextElem() != null ? message.getTextElem().getText() : "[消息]");
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
            // The user's own messages on the right, the other side's on the left.
            params.gravity = message.isSelf() ? Gravity.END : Gravity.START;
            // Set on every bind, because a recycled view keeps the gravity of the message it
            // showed before.
            content.setLayoutParams(params);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
