/*
 * Wraps the V2TIMManager singleton for the room. initialize starts the SDK and logs in; group
 * create, join, quit, dismiss and sends are then used. result, sent and createGroup's callback
 * each turn an SDK result into one Callback call that post delivers on the main thread, with code
 * 0 meaning success. Incoming group text and custom messages go through msgListener to the single
 * IMMessageListener, also on the main thread. initialized and userID hold the login state that
 * isLoggedIn checks.
 */
package com.melnodex.oldboy.live.roomutil.im;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.nio.charset.Charset;

/**
 * The live room's IM side over Tencent IM (V2TIM): login, the room's group (create, join, quit)
 * and its text and custom messages. Results and messages are reported on the main thread.
 */
public class IMMessageMgr {
    /**
     * Custom data is encoded and decoded with this on both sides, so the JSON survives the byte[]
     * round trip.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public interface Callback {
        void onError(int code, String msg);

        void onSuccess(Object... args);
    }

    /** Messages of the groups this user is in. */
    public interface IMMessageListener {
        void onGroupTextMessage(String groupID, String senderID, String userName, String avatar, String message);

        void onGroupCustomMessage(String groupID, String senderID, String message);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IMMessageListener listener;
    private boolean initialized;
    private String userID;

    /**
     * Registered with the SDK by initialize. Each message is re-posted to the main thread, and the
     * listener is read only there.
     */
    private final V2TIMSimpleMsgListener msgListener = new V2TIMSimpleMsgListener() {
        @Override
        public void onRecvGroupTextMessage(final String msgID, final String groupID, final V2TIMGroupMemberInfo sender, final String text) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Text messages without sender info are dropped, since the sender's ID,
                    // nickname and face URL are passed on.
                    if (listener != null && sender != null) {
                        listener.onGroupTextMessage(groupID, sender.getUserID(), sender.getNickName(), sender.getFaceUrl(), text);
                    }
                }
            });
        }

        @Override
        public void onRecvGroupCustomMessage(final String msgID, final String groupID, final V2TIMGroupMemberInfo sender, final byte[] customData) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Custom messages need only data; a missing sender gives a null senderID.
                    if (listener != null && customData != null) {
                        listener.onGroupCustomMessage(groupID, sender == null ? null : sender.getUserID(), new String(customData, UTF8));
                    }
                }
            });
        }
    };

    public IMMessageMgr(Context context) {
        // Only the application context is kept; it is what initSDK receives.
        this.context = context.getApplicationContext();
    }

    public void setIMMessageListener(IMMessageListener listener) {
        this.listener = listener;
    }

    /**
     * True only when a login succeeded and this exact ID is the one logged in. After logout userID
     * is null, so every ID gives false.
     */
    public boolean isLoggedIn(String userID) {
        return initialized && userID != null && userID.equals(this.userID);
    }

    /** Starts the SDK once and logs userID in. */
    public void initialize(int sdkAppID, final String userID, String userSig, final Callback callback) {
        // SDK start and listener registration run here only while no login has succeeded yet;
        // later calls go straight to login.
        if (!initialized) {
            V2TIMManager.getInstance().initSDK(context, sdkAppID, new V2TIMSDKConfig(), new V2TIMSDKListener() {
            });
            V2TIMManager.getInstance().addSimpleMsgListener(msgListener);
        }
        V2TIMManager.getInstance().login(userID, userSig, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                post(callback, code, desc);
            }

            @Override
            public void onSuccess() {
                // Login state changes only on success, so a failed login leaves initialized and
                // userID as they were.
                initialized = true;
                IMMessageMgr.this.userID = userID;
                post(callback, 0, null);
            }
        });
    }

    public void setSelfProfile(String userName, String avatarURL) {
        // Ignored before the first successful login, and the SDK result is not awaited.
        if (!initialized) return;
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.setNickname(userName);
        info.setFaceUrl(avatarURL);
        V2TIMManager.getInstance().setSelfInfo(info, null);
    }

    public void createGroup(String groupID, String groupName, final Callback callback) {
        // Creates an AVChatRoom group. On success the SDK's group ID becomes args[0] of onSuccess.
        V2TIMManager.getInstance().createGroup(V2TIMManager.GROUP_TYPE_AVCHATROOM, groupID, groupName, new V2TIMValueCallback<String>() {
            @Override
            public void onError(int code, String desc) {
                post(callback, code, desc);
            }

            @Override
            public void onSuccess(String id) {
                post(callback, 0, null, id);
            }
        });
    }

    public void jionGroup(String groupID, Callback callback) {
        // Joins with an empty application message.
        V2TIMManager.getInstance().joinGroup(groupID, "", result(callback));
    }

    public void quitGroup(String groupID, Callback callback) {
        V2TIMManager.getInstance().quitGroup(groupID, result(callback));
    }

    public void destroyGroup(String groupID, Callback callback) {
        V2TIMManager.getInstance().dismissGroup(groupID, result(callback));
    }

    public void sendGroupTextMessage(String groupID, String text, Callback callback) {
        V2TIMManager.getInstance().sendGroupTextMessage(text, groupID, V2TIMMessage.V2TIM_PRIORITY_NORMAL, sent(callback));
    }

    public void sendGroupCustomMessage(String groupID, String data, Callback callback) {
        V2TIMManager.getInstance().sendGroupCustomMessage(data.getBytes(UTF8), groupID, V2TIMMessage.V2TIM_PRIORITY_NORMAL, sent(callback));
    }

    /**
     * Without a login this only reports success.
     */
    public void logout(final Callback callback) {
        if (!initialized) {
            post(callback, 0, null);
            return;
        }
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                post(callback, code, desc);
            }

            @Override
            public void onSuccess() {
                // initialized stays true, so isLoggedIn now fails for every ID, and the next
                // initialize skips SDK start and only logs in.
                userID = null;
                post(callback, 0, null);
            }
        });
    }

    /**
     * Adapter for calls whose SDK success carries no value.
     */
    private V2TIMCallback result(final Callback callback) {
        return new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                post(callback, code, desc);
            }

            @Override
            public void onSuccess() {
                post(callback, 0, null);
            }
        };
    }

    /**
     * The sent message object is dropped, so callers learn only success or the error.
     */
    private V2TIMValueCallback<V2TIMMessage> sent(final Callback callback) {
        return new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                post(callback, code, desc);
            }

            @Override
            public void onSuccess(V2TIMMessage message) {
                post(callback, 0, null);
            }
        };
    }

    private void post(final Callback callback, final int code, final String msg, final Object... args) {
        // A null callback drops the result, as logout(null) relies on.
        if (callback == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The code alone picks the branch: 0 goes to onSuccess with args, anything else to
                // onError with msg.
                if (code == 0) callback.onSuccess(args);
                else callback.onError(code, msg);
            }
        });
    }
}
