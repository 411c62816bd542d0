/*
 * Stand-in for the IM cloud of the served IM SDK (com.tencent.imsdk 5.1.62), which cannot be had
 * here and whose native code has no JVM build. Registered in robolectric.properties, so under
 * Robolectric (tests and the start runner) V2TIMManager.getInstance() (a V2TIMManagerImpl) runs
 * these members: those of the live room's calls (IMMessageMgr) that reach native code. The SDK
 * starts; a user signs in with the signature the server stand-in gave for that user and app id
 * (userSig); joins and leaves a room's group; sends to a group it is in. The one app here is the
 * group's only member and IM hands a sender no copy of its own messages (the room shows them
 * itself as it sends), so a message sent reaches no listener here; the SDK keeps its own
 * listener list.
 */
package server;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@Implements(className = "com.tencent.imsdk.v2.V2TIMManagerImpl")
public class ShadowV2TIMManager {

    private int sdkAppID;
    private String loginUser;
    private final Set<String> groups = new HashSet<>();
    private long sent;

    /** The signature of a user of an app id, as the server stand-in gives it and this stand-in checks it. */
    public static String userSig(Object sdkAppID, String userID) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("stand-in-im".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal((sdkAppID + ":" + userID).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The config and listener are ignored, so no connection callbacks come, unlike the SDK.
     */
    @Implementation
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        this.sdkAppID = sdkAppID;
        return true;
    }

    @Implementation
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (sdkAppID == 0) {
            callback.onError(6013, "sdk not init");
        } else if (userSig == null || !userSig.equals(userSig(sdkAppID, userID))) {
            callback.onError(70003, "userSig check failed");
        } else {
            loginUser = userID;
            callback.onSuccess();
        }
    }

    @Implementation
    public void logout(V2TIMCallback callback) {
        loginUser = null;
        groups.clear();
        if (callback != null) callback.onSuccess();
    }

    @Implementation
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (callback == null) return;
        if (loginUser == null) callback.onError(6014, "not logged in");
        else callback.onSuccess();
    }

    /**
     * Joins any group id without the existence check the SDK makes with its server.
     */
    @Implementation
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        if (loginUser == null) {
            callback.onError(6014, "not logged in");
        } else {
            groups.add(groupID);
            callback.onSuccess();
        }
    }

    @Implementation
    public void quitGroup(String groupID, V2TIMCallback callback) {
        if (groups.remove(groupID)) callback.onSuccess();
        else callback.onError(10007, "not a member of the group");
    }

    @Implementation
    public void dismissGroup(String groupID, V2TIMCallback callback) {
        // Only drops the group from this user's joined set; the SDK requires the owner and ends
        // the group for all members.
        if (groups.remove(groupID)) callback.onSuccess();
        else callback.onError(10010, "group not found");
    }

    @Implementation
    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(groupID, callback);
    }

    @Implementation
    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return send(groupID, callback);
    }

    /** A message to a group this user is in: sent (its handle, which the SDK builds natively, is not made). */
    private String send(String groupID, V2TIMValueCallback<V2TIMMessage> callback) {
        String id = loginUser + "-" + (++sent);
        if (loginUser == null) {
            if (callback != null) callback.onError(6014, "not logged in");
        } else if (!groups.contains(groupID)) {
            if (callback != null) callback.onError(10007, "not a member of the group");
        } else if (callback != null) {
            // The callback gets null where the SDK passes the sent message; the text, custom data
            // and priority were dropped before this.
            callback.onSuccess(null);
        }
        return id;
    }
}
