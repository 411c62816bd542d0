/*
 * Runs the room on one process-wide instance. Each public call starts an asynchronous chain of
 * login, livebc HTTP and IM steps that report through StandardCallback, and invokeCallback
 * delivers user callbacks on the main thread by reflection. Room state (mSelfUserID, mCurrRoomID,
 * mSelfPushUrl, mSelfRoleType) is filled in as steps succeed and cleared together by exitRoom.
 * pusher() creates the pusher and its config lazily as a pair, while the player exists from
 * construction. Group messages arrive from IMMessageMgr on the main thread and are unpacked here
 * into listener calls.
 */
package com.melnodex.oldboy.live.roomutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.live.roomutil.commondef.CommonJson;
import com.melnodex.oldboy.live.roomutil.commondef.CreateRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.CustomMessage;
import com.melnodex.oldboy.live.roomutil.commondef.LoginInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.live.roomutil.commondef.UserTextMsg;
import com.melnodex.oldboy.live.roomutil.http.HttpRequests;
import com.melnodex.oldboy.live.roomutil.http.HttpResponse;
import com.melnodex.oldboy.live.roomutil.im.IMMessageMgr;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.reflect.Method;

/**
 * The live room over Tencent's pusher and player, Tencent IM for the room's group and the livebc
 * service (HttpRequests). The anchor's room ID is the anchor's own IM user ID.
 *
 * createRoom: login, push address, start pushing, then the chain CreateRoomGroupCallback (IM group)
 * -> GroupCreateCallback (create_room) -> RoomCreatedCallback. enterRoom: login, then
 * EnterRoomJoinCallback (join group) -> JoinIMGroupCallback (room data) -> play.
 */
public class MLVBLiveRoomImpl extends MLVBLiveRoom implements IMMessageMgr.IMMessageListener {
    static final String TAG = "MLVBLiveRoomImpl";
    /** Custom-message command of a member's room command; other commands come from the server. */
    static final String CMD_CUSTOM = "CustomCmdMsg";

    /**
     * Result of one internal step. The createRoom and enterRoom chains hand one of these to each
     * step, and imCallback adapts IM results to it.
     */
    interface StandardCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    /** Keeps the stream that a mixed (link-mic) stream is built around. */
    static class StreamMixturer {
        /**
         * Last path segment of the push URL with its query removed, or null when cleared.
         */
        private String mainStreamId;

        void setMainVideoStream(String pushUrl) {
            if (pushUrl == null) {
                mainStreamId = null;
                return;
            }
            String id = pushUrl;
            int query = id.indexOf('?');
            if (query >= 0) id = id.substring(0, query);
            mainStreamId = id.substring(id.lastIndexOf('/') + 1);
        }
    }

    /**
     * Created once by sharedInstance under its class lock and never reset.
     */
    private static MLVBLiveRoomImpl instance;

    final Context mAppContext;
    final Handler mHandler;
    final HttpRequests mHttpRequest = new HttpRequests();
    final IMMessageMgr mIMMessageMgr;
    final TXLivePlayer mTXLivePlayer;
    final StreamMixturer mStreamMixturer = new StreamMixturer();
    private final Gson gson = new Gson();
    /**
     * Null until pusher() runs. mTXLivePushConfig is created in the same step, so code that calls
     * pusher() first may use either field directly.
     */
    private TXLivePusher mTXLivePusher;
    private TXLivePushConfig mTXLivePushConfig;
    IMLVBLiveRoomListener mListener;
    /**
     * IM user ID from the last signature answer; it is also the anchor's room ID. Cleared by
     * logout.
     */
    String mSelfUserID;
    String mSelfUserName;
    String mSelfAvatar;
    /**
     * Non-null while in a room. The send methods refuse while it is null, and exitRoom clears it.
     */
    String mCurrRoomID;
    String mSelfPushUrl;
    /** 1 anchor, 2 viewer. */
    int mSelfRoleType;
    boolean mJoinPusher;

    public static synchronized MLVBLiveRoomImpl sharedInstance(Context context) {
        // Only the application context is kept, so the long-lived instance holds no reference to a
        // caller's Activity.
        if (instance == null) instance = new MLVBLiveRoomImpl(context.getApplicationContext());
        return instance;
    }

    private MLVBLiveRoomImpl(Context context) {
        mAppContext = context;
        // All user callbacks and startPusher calls run through this main-thread handler.
        mHandler = new Handler(mAppContext.getMainLooper());
        mIMMessageMgr = new IMMessageMgr(context);
        // Registers this instance so group messages reach onGroupTextMessage and
        // onGroupCustomMessage.
        mIMMessageMgr.setIMMessageListener(this);
        mTXLivePlayer = new TXLivePlayer(context);
    }

    /**
     * Calls callback's method of that name on the main thread, with the given arguments, if the
     * room still exists.
     */
    static void invokeCallback(final MLVBLiveRoomImpl impl, final Object callback, final String methodName, final Object... args) {
        // With no callback there is nothing to call, so nothing is posted.
        if (impl == null || callback == null) return;
        impl.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // getMethods lists public methods, inherited ones included, so anonymous callback
                // classes are found through their interface methods. The first method with that
                // name and argument count is called, and argument types are not checked here. For
                // example, onError(errCode, errInfo) boxes the int into an Integer that invoke
                // unboxes again; a type mismatch only throws and is logged.
                for (Method method : callback.getClass().getMethods()) {
                    if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                        try {
                            method.setAccessible(true);
                            method.invoke(callback, args);
                        } catch (Exception e) {
                            Log.e(TAG, "invokeCallback " + methodName, e);
                        }
                        // Stops at the first match so the callback runs once. If no method
                        // matches, the call is dropped silently.
                        return;
                    }
                }
            }
        });
    }

    /**
     * Creates the pusher and its config together on first use and installs a push listener. The
     * listener forwards only negative events and PUSH_WARNING_NET_BUSY to mListener; all other
     * events and network status are ignored.
     */
    private TXLivePusher pusher() {
        if (mTXLivePusher == null) {
            mTXLivePusher = new TXLivePusher(mAppContext);
            mTXLivePushConfig = new TXLivePushConfig();
            mTXLivePusher.setConfig(mTXLivePushConfig);
            mTXLivePusher.setPushListener(new ITXLivePushListener() {
                @Override
                public void onPushEvent(int event, Bundle param) {
                    // Read once into a local so the null check and the call see the same listener.
                    IMLVBLiveRoomListener listener = mListener;
                    if (listener == null) return;
                    // A null bundle gives an empty message instead of failing.
                    String msg = param == null ? "" : param.getString(TXLiveConstants.EVT_DESCRIPTION);
                    if (event < 0) {
                        listener.onError(event, msg, param);
                    } else if (event == TXLiveConstants.PUSH_WARNING_NET_BUSY) {
                        listener.onWarning(event, msg, param);
                    }
                }

                @Override
                public void onNetStatus(Bundle status) {
                }
            });
        }
        return mTXLivePusher;
    }

    /** Logs this user in to IM (as a guest by device when not logged in) unless already in. */
    private void login(final StandardCallback callback) {
        // Skips the network only when the stored ID is the one IM is logged in with. After logout
        // mSelfUserID is null, so a new signature is always fetched.
        if (mSelfUserID != null && mIMMessageMgr.isLoggedIn(mSelfUserID)) {
            callback.onSuccess();
            return;
        }
        // Values from setSelfProfile win; before it is called, the app user's name and avatar are
        // used.
        String name = mSelfUserName != null ? mSelfUserName : UserManager.getInstance().getName();
        String avatar = mSelfAvatar != null ? mSelfAvatar : UserManager.getInstance().getAvatarUrl();
        final LoginInfo loginInfo = new LoginInfo(name, avatar);
        mHttpRequest.getUserSig(loginInfo, new HttpRequests.OnResponseCallback<HttpResponse.UserSig>() {
            @Override
            public void onResponse(int retcode, String retmsg, HttpResponse.UserSig sig) {
                if (retcode != 0 || sig == null) {
                    callback.onError(retcode, "[LiveRoom] IM 登录失败 " + retmsg);
                    return;
                }
                loginInfo.sdkAppID = sig.sdkAppID;
                // When the answer carries no user ID, the app's user ID is used if logged in, else
                // the device ID.
                loginInfo.userID = sig.userID != null && !sig.userID.isEmpty() ? sig.userID : selfIdForLogin();
                loginInfo.userSig = sig.userSig;
                // Stored before IM login finishes. If that login fails, isLoggedIn stays false for
                // this ID, so the next call fetches a signature again.
                mSelfUserID = loginInfo.userID;
                mIMMessageMgr.initialize(loginInfo.sdkAppID, loginInfo.userID, loginInfo.userSig, new IMMessageMgr.Callback() {
                    @Override
                    public void onError(int code, String msg) {
                        callback.onError(code, "[IM] 登录失败 " + msg);
                    }

                    @Override
                    public void onSuccess(Object... args) {
                        // Sent only now because IMMessageMgr.setSelfProfile does nothing before a
                        // login has succeeded.
                        mIMMessageMgr.setSelfProfile(loginInfo.userName, loginInfo.userAvatar);
                        callback.onSuccess();
                    }
                });
            }
        });
    }

    private static String selfIdForLogin() {
        return UserManager.getInstance().isLoggedIn() ? String.valueOf(UserManager.getInstance().getSuid()) : DeviceInfo.ANDROID_ID;
    }

    @Override
    public void setListener(IMLVBLiveRoomListener listener) {
        mListener = listener;
    }

    @Override
    public void setSelfProfile(String userName, String avatarURL) {
        mSelfUserName = userName;
        mSelfAvatar = avatarURL;
        // Also kept locally, since the IM call is ignored before login and login reuses these
        // values.
        mIMMessageMgr.setSelfProfile(userName, avatarURL);
    }

    @Override
    public void logout() {
        // The null callback drops the logout result. mSelfUserID is cleared at once so the next
        // login starts from a signature request.
        mIMMessageMgr.logout(null);
        mSelfUserID = null;
    }

    @Override
    public void createRoom(final String roomType, final CreateRoomInfo roomInfo, final IMLVBLiveRoomListener.CreateRoomCallback callback) {
        // Set before login so exitRoom treats this user as anchor and dismisses the group;
        // exitRoom resets it to 0.
        mSelfRoleType = 1;
        login(new StandardCallback() {
            @Override
            public void onError(int errCode, String errInfo) {
                invokeCallback(MLVBLiveRoomImpl.this, callback, "onError", errCode, errInfo);
            }

            @Override
            public void onSuccess() {
                // Set before the push URL request so later chain steps such as doCreateRoom find
                // the room ID.
                mCurrRoomID = mSelfUserID;
                mHttpRequest.getPushUrl(mCurrRoomID, new HttpRequests.OnResponseCallback<HttpResponse.PushUrl>() {
                    @Override
                    public void onResponse(int retcode, String retmsg, HttpResponse.PushUrl data) {
                        if (retcode != 0 || data == null || data.push_url == null || data.push_url.isEmpty()) {
                            // A zero retcode with no usable address is reported as -1.
                            invokeCallback(MLVBLiveRoomImpl.this, callback, "onError", retcode != 0 ? retcode : -1, "[LiveRoom] 获取推流地址失败 " + retmsg);
                            return;
                        }
                        mSelfPushUrl = data.push_url;
                        // CreateRoomGroupCallback receives the push result and carries the room
                        // type and settings to the next steps.
                        startPushStream(mSelfPushUrl, new CreateRoomGroupCallback(MLVBLiveRoomImpl.this, callback, roomType, roomInfo));
                    }
                });
            }
        });
    }

    /**
     * Posted to the main thread. startPusher returning 0 counts as success, and any other value is
     * passed on as the error code.
     */
    private void startPushStream(final String url, final StandardCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int ret = pusher().startPusher(url);
                if (ret == 0) callback.onSuccess();
                else callback.onError(ret, "[LiveRoom] 推流失败");
            }
        });
    }

    /**
     * These IM steps are package-private so the chain callback classes of this package can reach
     * them; imCallback drops any IM success values.
     */
    void createIMGroup(String groupID, String groupName, final StandardCallback callback) {
        mIMMessageMgr.createGroup(groupID, groupName, imCallback(callback));
    }

    void jionIMGroup(String roomID, StandardCallback callback) {
        mIMMessageMgr.jionGroup(roomID, imCallback(callback));
    }

    /**
     * Uses mCurrRoomID, so it must run after createRoom has set it.
     */
    void doCreateRoom(String roomType, CreateRoomInfo roomInfo, final StandardCallback callback) {
        mHttpRequest.createRoom(mCurrRoomID, roomType, roomInfo, new HttpRequests.OnResponseCallback<Object>() {
            @Override
            public void onResponse(int retcode, String retmsg, Object data) {
                if (retcode == 0) callback.onSuccess();
                else callback.onError(retcode, retmsg);
            }
        });
    }

    private static IMMessageMgr.Callback imCallback(final StandardCallback callback) {
        return new IMMessageMgr.Callback() {
            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onSuccess(Object... args) {
                callback.onSuccess();
            }
        };
    }

    @Override
    public void enterRoom(String roomID, int livebcId, boolean needRelogin, TXCloudVideoView view, IMLVBLiveRoomListener.EnterRoomCallback callback) {
        // Only login happens here. EnterRoomJoinCallback gets every argument and runs the rest
        // once login succeeds, so this method does not set mCurrRoomID.
        login(new EnterRoomJoinCallback(this, callback, roomID, livebcId, view, needRelogin));
    }

    /** rtmp:// plays as RTMP, .m3u8 as HLS, .mp4 as a file; anything else as FLV. */
    int getPlayType(String url) {
        if (url.startsWith("rtmp://")) return TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        if (path.endsWith(".m3u8")) return TXLivePlayer.PLAY_TYPE_VOD_HLS;
        if (path.endsWith(".mp4")) return TXLivePlayer.PLAY_TYPE_VOD_MP4;
        return TXLivePlayer.PLAY_TYPE_LIVE_FLV;
    }

    @Override
    public void exitRoom(final IMLVBLiveRoomListener.ExitRoomCallback callback) {
        // Media stops first. The room ID and role are then copied before the fields are cleared,
        // because the group call below needs them.
        mTXLivePlayer.stopPlay(true);
        if (mTXLivePusher != null) {
            mTXLivePusher.stopPusher();
            mTXLivePusher.stopCameraPreview(true);
        }
        String roomID = mCurrRoomID;
        boolean anchor = mSelfRoleType == 1;
        mCurrRoomID = null;
        mSelfPushUrl = null;
        mJoinPusher = false;
        mSelfRoleType = 0;
        mStreamMixturer.setMainVideoStream(null);
        // Not in a room, so there is nothing to leave on IM and success is reported at once.
        if (roomID == null) {
            invokeCallback(this, callback, "onSuccess");
            return;
        }
        IMMessageMgr.Callback done = sendCallback(callback);
        // The anchor dismisses the group it created; a viewer only quits it.
        if (anchor) mIMMessageMgr.destroyGroup(roomID, done);
        else mIMMessageMgr.quitGroup(roomID, done);
    }

    @Override
    public void pauseLivePlay() {
        mTXLivePlayer.pause();
    }

    @Override
    public void resumeLivePlay() {
        mTXLivePlayer.resume();
    }

    @Override
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        // pusher() must run first so mTXLivePushConfig exists; the config is reapplied so the
        // camera choice takes effect.
        TXLivePusher pusher = pusher();
        mTXLivePushConfig.setFrontCamera(frontCamera);
        pusher.setConfig(mTXLivePushConfig);
        pusher.startCameraPreview(view);
    }

    @Override
    public void stopLocalPreview() {
        if (mTXLivePusher != null) mTXLivePusher.stopCameraPreview(true);
    }

    @Override
    public void startScreenCapture() {
        pusher().startScreenCapture();
    }

    @Override
    public void stopScreenCapture() {
        if (mTXLivePusher != null) mTXLivePusher.stopScreenCapture();
    }

    @Override
    public void switchCamera() {
        pusher().switchCamera();
    }

    @Override
    public boolean setMirror(boolean enable) {
        return pusher().setMirror(enable);
    }

    @Override
    public void setCameraOrientation(boolean landscape) {
        // Called only to make sure the pusher and config exist.
        pusher();
        mTXLivePushConfig.setHomeOrientation(landscape ? TXLiveConstants.VIDEO_ANGLE_HOME_RIGHT : TXLiveConstants.VIDEO_ANGLE_HOME_DOWN);
        mTXLivePusher.setConfig(mTXLivePushConfig);
    }

    @Override
    public void setCameraMuteImage(Bitmap bitmap) {
        pusher();
        mTXLivePushConfig.setPauseImg(bitmap);
        // The config is reapplied so the new pause image and flag take effect.
        mTXLivePushConfig.setPauseFlag(TXLiveConstants.PAUSE_FLAG_PAUSE_VIDEO);
        mTXLivePusher.setConfig(mTXLivePushConfig);
    }

    @Override
    public void setObserver(TXLivePusher.VideoCustomProcessListener observer) {
        pusher().setVideoProcessListener(observer);
    }

    @Override
    public TXBeautyManager getBeautyManager() {
        return pusher().getBeautyManager();
    }

    private SimpleUserInfo selfInfo() {
        // Guests get suid 0. Name and avatar are those given to setSelfProfile and may be null.
        int suid = UserManager.getInstance().isLoggedIn() ? UserManager.getInstance().getSuid() : 0;
        return new SimpleUserInfo(mSelfUserName, suid, mSelfAvatar);
    }

    @Override
    public void sendRoomTextMsg(boolean danmaku, String message, final IMLVBLiveRoomListener.SendRoomTextMsgCallback callback) {
        // Fails with -1 on the main thread when no room is entered.
        if (mCurrRoomID == null) {
            invokeCallback(this, callback, "onError", -1, "[LiveRoom] 未进入房间");
            return;
        }
        UserTextMsg textMsg = new UserTextMsg();
        textMsg.danmuMsg = danmaku;
        textMsg.msg = message;
        // The text travels as UserTextMsg JSON, which onGroupTextMessage on receivers parses back.
        mIMMessageMgr.sendGroupTextMessage(mCurrRoomID, gson.toJson(textMsg), sendCallback(callback));
    }

    @Override
    public void sendRoomCustomMsg(String cmd, String message, IMLVBLiveRoomListener.SendRoomCustomMsgCallback callback) {
        if (mCurrRoomID == null) {
            invokeCallback(this, callback, "onError", -1, "[LiveRoom] 未进入房间");
            return;
        }
        CustomMessage custom = new CustomMessage();
        custom.from = selfInfo();
        custom.type = cmd;
        custom.msg = message;
        // Wrapped in a CommonJson envelope whose cmd marks it as a member's command.
        CommonJson<CustomMessage> json = new CommonJson<>();
        json.cmd = CMD_CUSTOM;
        json.data = custom;
        mIMMessageMgr.sendGroupCustomMessage(mCurrRoomID, gson.toJson(json), sendCallback(callback));
    }

    /**
     * Takes Object so any of the listener's callback types fits; invokeCallback finds onError(int,
     * String) and onSuccess() by reflection.
     */
    private IMMessageMgr.Callback sendCallback(final Object callback) {
        return new IMMessageMgr.Callback() {
            @Override
            public void onError(int code, String msg) {
                invokeCallback(MLVBLiveRoomImpl.this, callback, "onError", code, msg);
            }

            @Override
            public void onSuccess(Object... args) {
                invokeCallback(MLVBLiveRoomImpl.this, callback, "onSuccess");
            }
        };
    }

    @Override
    public void onGroupTextMessage(String groupID, String senderID, String userName, String avatar, String message) {
        if (mListener == null) return;
        int suid = 0;
        try {
            // Non-numeric sender IDs, such as a guest's device ID, leave suid at 0.
            suid = Integer.parseInt(senderID);
        } catch (Exception ignored) {
        }
        SimpleUserInfo sender = new SimpleUserInfo(userName, suid, avatar);
        String text = message;
        // Messages sent by this class are UserTextMsg JSON. Anything that fails to parse or has no
        // msg is shown as is with default sender flags; e.g. "hello" arrives as text "hello".
        try {
            UserTextMsg textMsg = gson.fromJson(message, UserTextMsg.class);
            if (textMsg != null && textMsg.msg != null) {
                text = textMsg.msg;
                sender.danmuMsg = textMsg.danmuMsg;
                sender.fst_grade = textMsg.fst_grade;
                sender.fst_light = textMsg.fst_light;
                sender.grade = textMsg.grade;
                sender.admin = textMsg.admin;
            }
        } catch (Exception ignored) {
            // a plain text message
        }
        mListener.onRecvRoomTextMsg(groupID, sender, text);
    }

    @Override
    public void onGroupCustomMessage(String groupID, String senderID, String message) {
        if (mListener == null) return;
        CommonJson<CustomMessage> json;
        try {
            json = gson.fromJson(message, new TypeToken<CommonJson<CustomMessage>>() {
            }.getType());
        } catch (Exception e) {
            Log.w(TAG, "bad custom message " + message);
            return;
        }
        // Envelopes without data carry nothing to report and are dropped.
        if (json == null || json.data == null) return;
        if (CMD_CUSTOM.equals(json.cmd)) {
            mListener.onRecvRoomCustomMsg(groupID, json.data.from, json.data.type, json.data.msg);
        } else {
            mListener.onRecvRESTCustomMsg(groupID, json.data.from, json.data.type, json.data.msg);
        }
    }
}
