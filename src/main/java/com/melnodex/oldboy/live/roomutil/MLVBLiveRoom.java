/*
 * Declares the public live-room API as an abstract class whose only concrete code is
 * sharedInstance, which hands back the single MLVBLiveRoomImpl. Callers set a listener, then
 * either create a room as anchor or enter one as viewer, send text or custom messages while
 * inside, and call exitRoom to leave. Results come back through the listener's nested callback
 * types.
 */
package com.melnodex.oldboy.live.roomutil;

import android.content.Context;
import android.graphics.Bitmap;

import com.melnodex.oldboy.live.roomutil.commondef.CreateRoomInfo;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * The live room: the anchor pushes a stream and owns the room's IM group, viewers play the
 * stream and join the group. One shared instance per process (MLVBLiveRoomImpl).
 */
public abstract class MLVBLiveRoom {

    /**
     * Every call returns the same object, and MLVBLiveRoomImpl keeps only the application context,
     * so any Context may be passed.
     */
    public static MLVBLiveRoom sharedInstance(Context context) {
        return MLVBLiveRoomImpl.sharedInstance(context);
    }

    public abstract void setListener(IMLVBLiveRoomListener listener);

    public abstract void setSelfProfile(String userName, String avatarURL);

    public abstract void logout();

    /**
     * roomType and roomInfo are only forwarded to the service's create_room request; the caller
     * does not choose the room ID.
     */
    public abstract void createRoom(String roomType, CreateRoomInfo roomInfo, IMLVBLiveRoomListener.CreateRoomCallback callback);

    public abstract void enterRoom(String roomID, int livebcId, boolean needRelogin, TXCloudVideoView view, IMLVBLiveRoomListener.EnterRoomCallback callback);

    public abstract void exitRoom(IMLVBLiveRoomListener.ExitRoomCallback callback);

    public abstract void pauseLivePlay();

    public abstract void resumeLivePlay();

    public abstract void startLocalPreview(boolean frontCamera, TXCloudVideoView view);

    public abstract void stopLocalPreview();

    /** Pushes the screen instead of the camera (screen-recording rooms). */
    public abstract void startScreenCapture();

    public abstract void stopScreenCapture();

    public abstract void switchCamera();

    public abstract boolean setMirror(boolean enable);

    public abstract void setCameraOrientation(boolean landscape);

    public abstract void setCameraMuteImage(Bitmap bitmap);

    public abstract void setObserver(TXLivePusher.VideoCustomProcessListener observer);

    public abstract TXBeautyManager getBeautyManager();

    /**
     * danmaku travels inside the message JSON and comes back to receivers as the sender's danmuMsg
     * flag.
     */
    public abstract void sendRoomTextMsg(boolean danmaku, String message, IMLVBLiveRoomListener.SendRoomTextMsgCallback callback);

    public abstract void sendRoomCustomMsg(String cmd, String message, IMLVBLiveRoomListener.SendRoomCustomMsgCallback callback);
}
