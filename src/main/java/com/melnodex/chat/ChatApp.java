/*
 * init takes the application and options, keeps the bridge and registers a ChatAppService with
 * ChatComponent. It then starts the IM SDK only if the bridge supplies a positive numeric app key,
 * and isSdkReady tells callers whether that worked. The three managers are built with this in
 * field initializers. Those run before the constructor body, so at that moment application, bridge
 * and instance are all still unset.
 */
package com.melnodex.chat;

import android.app.Application;
import android.text.TextUtils;

import com.melnodex.common.log.AppLog2;
import com.melnodex.componentbase.chat.ChatAppEntry;
import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.b.ChatBridge;
import com.melnodex.componentbase.chat.b.ChatOptions;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;

/**
 * The chat module's entry, loaded by name by ChatComponent: starts the Tencent IM SDK with the
 * app key the bridge gives, installs the module's ChatService and holds its managers.
 */
public class ChatApp implements ChatAppEntry {

    private static final String TAG = "ChatApp";
    private static ChatApp instance;

    private Application application;
    private ChatBridge bridge;
    private boolean sdkReady;
    private final ChatManager chatManager = new ChatManager(this);
    private final ChatPushManager pushManager = new ChatPushManager(this);
    private final ChatMediaManager manager = new ChatMediaManager(this);

    public ChatApp() {
        // Every ChatApp built, including the one ChatComponent loads, becomes the shared instance;
        // the last one built wins.
        instance = this;
    }

    /**
     * Builds an instance only when none exists, so a call before the module is loaded creates one
     * that has no application.
     */
    public static synchronized ChatApp getInstance() {
        if (instance == null) {
            instance = new ChatApp();
        }
        return instance;
    }

    public static ChatApp get() {
        return getInstance();
    }

    @Override
    public void init(Application application, ChatOptions options) {
        this.application = application;
        // Null options fall back to a default-built bridge.
        this.bridge = (options != null ? options : new ChatOptions.Builder().build()).getBridge();
        // Installed before the app key check, so the service is registered even when chat stays
        // unavailable.
        ChatComponent.Ins.setService(new ChatAppService(this));
        // The IM SDK needs the numeric SDKAppID; without one chat stays unavailable.
        String appKey = bridge.getAppKey();
        int sdkAppId = 0;
        if (!TextUtils.isEmpty(appKey)) {
            try {
                // Surrounding blanks are trimmed, so " 42 " gives 42, while "abc" is logged and
                // leaves 0.
                sdkAppId = Integer.parseInt(appKey.trim());
            } catch (NumberFormatException e) {
                AppLog2.error(TAG, "bad IM app key: " + appKey);
            }
        }
        // Zero and negative ids skip initialisation, and sdkReady stays false.
        if (sdkAppId > 0) {
            V2TIMSDKConfig config = new V2TIMSDKConfig();
            config.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_WARN);
            // sdkReady keeps initSDK's own result; no listener is passed, so SDK connection events
            // are not observed here.
            sdkReady = V2TIMManager.getInstance().initSDK(application, sdkAppId, config, null);
        }
    }

    public Application getApplication() {
        return application;
    }

    public ChatBridge getBridge() {
        // Falls back to a default bridge when init has not run, so callers before init still get
        // one.
        if (bridge == null) {
            bridge = new ChatOptions.Builder().build().getBridge();
        }
        return bridge;
    }

    public boolean isSdkReady() {
        return sdkReady;
    }

    public ChatManager getChatManager() {
        return chatManager;
    }

    public ChatPushManager getPushManager() {
        return pushManager;
    }

    public ChatMediaManager getManager() {
        return manager;
    }
}
