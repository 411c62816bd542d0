/*
 * Turns the launch Intent of a push notification into an OfflineMessageBean and opens the matching
 * chat. getOfflineMessage picks the payload source: the push manager's last stored message when
 * the Intent has no extras, the "ext" extra when present, otherwise a vendor-specific bundle or an
 * "entity" extra depending on SystemUtils. The JSON is read with Gson either as a container
 * wrapping the bean or as the bean itself, and validate accepts only version 1 with action 1.
 * redirect then builds a ChatInfo and starts ChatActivity.
 */
package com.melnodex.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.base.utils.SystemUtils;
import com.melnodex.chat.ui.ChatActivity;
import com.melnodex.common.BaseApplicatoin;
import com.melnodex.common.log.AppLog2;
import com.melnodex.oldboy.thirdparty.umeng.Analytics;
import com.google.gson.Gson;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.OfflineMessageBean;
import com.tencent.qcloud.tim.uikit.modules.chat.base.OfflineMessageContainerBean;

import java.util.Set;

public class OfflineMessageParser {

    private static final String TAG = "e";

    /**
     * Logs each extra while scanning and returns the string form of the first non-null value under
     * the key "entity", or null if there is none.
     */
    private static String extractEntity(Bundle bundle) {
        Set<String> keys = bundle.keySet();
        if (keys != null) {
            for (String key : keys) {
                Object value = bundle.get(key);
                AppLog2.info(TAG, "push custom data key: " + key + " value: " + value);
                if (value != null && TextUtils.equals("entity", key)) {
                    return value.toString();
                }
            }
        }
        return null;
    }

    private static OfflineMessageBean parseOfflineMessage(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        Gson gson = new Gson();
        OfflineMessageBean msg = gson.fromJson(src, OfflineMessageBean.class);
        return validate(msg);
    }

    /**
     * Expects the bean nested under the container's entity field; a missing container or entity
     * yields null.
     */
    private static OfflineMessageBean parseMessageContainer(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        Gson gson = new Gson();
        OfflineMessageContainerBean container = gson.fromJson(src, OfflineMessageContainerBean.class);
        if (container == null) {
            return null;
        }

        OfflineMessageBean msg = container.entity;
        return validate(msg);
    }

    /**
     * 校验版本和动作；不支持时提示用户并返回 null
     */
    private static OfflineMessageBean validate(OfflineMessageBean msg) {
        if (msg == null) {
            return null;
        }
        // Any other combination, say version 2 with action 1, shows a toast naming this app and
        // returns null.
        if (msg.version == 1 && msg.action == 1) {
            return msg;
        }

        CharSequence appLabel = BaseApplicatoin.getContext().getPackageManager().
                getApplicationLabel(BaseApplicatoin.getContext().getApplicationInfo());
        CustomToast.show("您的应用 " + appLabel + " 版本太低，不支持打开该离线消息");
        AppLog2.error(TAG, "unknown version: " + msg.version + " or action: " + msg.action);
        return null;
    }

    /**
     * Returns an OfflineMessageBean or null, although the declared type is Object.
     */
    public static Object getOfflineMessage(Intent intent) {
        AppLog2.info(TAG, "intent: " + intent);
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getExtras();
        AppLog2.info(TAG, "bundle: " + bundle);
        if (bundle == null) {
            String lastMessage = ChatApp.getInstance().getPushManager().getLastOfflineMessage();
            if (!TextUtils.isEmpty(lastMessage)) {
                return parseMessageContainer(lastMessage);
            }
            return null;
        }

        String ext = bundle.getString("ext");
        AppLog2.info(TAG, "push custom data ext: " + ext);
        if (TextUtils.isEmpty(ext)) {
            // With no ext extra, the payload source depends on the device's push channel as
            // reported by SystemUtils; when neither case applies there is nothing to parse.
            if (SystemUtils.usesVendorPushBundle()) {
                String lastMessage = ChatApp.getInstance().getPushManager().getOfflineMessageFromBundle(bundle);
                return parseMessageContainer(lastMessage);
            }else if (SystemUtils.usesEntityPushExtra()){
                String entity = extractEntity(bundle);
                return parseOfflineMessage(entity);
            }else {
                return null;
            }
        } else {
            return parseMessageContainer(ext);
        }
    }

    /**
     * The bean must be non-null; only action 1 opens a chat, using the sender as the chat ID and
     * the nickname as its title.
     */
    public static boolean redirect(OfflineMessageBean bean) {
        Analytics.Ins.sendEvent(ChatEvents.EVENT_OFFLINE_MESSAGE_REDIRECT);
        if (bean.action == 1) { // 目前支持跳转到聊天界面
            ChatInfo chatInfo = new ChatInfo();
            chatInfo.setType(bean.chatType);
            chatInfo.setId(bean.sender);
            chatInfo.setChatName(bean.nickname);
            chatInfo.setChatSrc("offline_message");

            Intent intent = new Intent(BaseApplicatoin.getContext(), ChatActivity.class);
            intent.putExtra("chatInfo", chatInfo);
            // Required because the activity is started from the application context rather than
            // from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplicatoin.getContext().startActivity(intent);
            return true;
        }
        return false;
    }

}
