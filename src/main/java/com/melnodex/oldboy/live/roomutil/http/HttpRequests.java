/*
 * Builds JSON bodies for the livebc service and turns each answer into one OnResponseCallback
 * call. Room requests go through post, which sends the body with asyncJsonPostEncrypt and parses
 * the result with Gson into the requested class. The signature request is a GET whose result is
 * read by hand. Addresses come from NetworkApi, either ready-made or as the service URL with a
 * type= parameter appended.
 */
package com.melnodex.oldboy.live.roomutil.http;

import com.google.gson.Gson;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.live.roomutil.commondef.CreateRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.LoginInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;

import org.json.JSONObject;

/**
 * Requests of the live room to the livebc service. Each answer comes back once through
 * OnResponseCallback: code 0 with the parsed body, or the HTTP error's status and message with a
 * null body (-1 when a request could not be built or the body could not be parsed).
 */
public class HttpRequests {

    public interface OnResponseCallback<T> {
        void onResponse(int retcode, String retmsg, T data);
    }

    private final Gson gson = new Gson();

    /** Room data of a guest viewer (encrypted). */
    public void getLivebcRoomInfo(String roomID, int livebcId, OnResponseCallback<HttpResponse.LivebcEncrypt> callback) {
        // A failed put is only printed, and the request is sent with whatever the body holds.
        JSONObject body = new JSONObject();
        try {
            body.put("streamer_suid", roomID);
            body.put("livebc_id", livebcId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        post(NetworkApi.getLivebcRoomInfo(), body, HttpResponse.LivebcEncrypt.class, callback);
    }

    /** Registers a logged-in viewer in the room and returns the room data. */
    public void addAudience(String roomID, OnResponseCallback<HttpResponse.EnterInfo> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("streamer_suid", roomID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        post(NetworkApi.enterLiveBcRoom(), body, HttpResponse.EnterInfo.class, callback);
    }

    /** The anchor's push address for the room. */
    public void getPushUrl(String roomID, OnResponseCallback<HttpResponse.PushUrl> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("streamer_suid", roomID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The action is chosen by appending type=get_push_url to the service URL.
        post(new RequestUrl(NetworkApi.getServiceUrl() + "type=get_push_url"), body, HttpResponse.PushUrl.class, callback);
    }

    /** Opens the room with its settings once the anchor's stream and IM group are up. */
    public void createRoom(String roomID, String roomType, CreateRoomInfo roomInfo, OnResponseCallback<Object> callback) {
        JSONObject body;
        try {
            // Gson serializes the settings, then room_id and room_type are added, replacing any
            // same-named keys. If this fails, -1 is reported and no request is sent.
            body = new JSONObject(gson.toJson(roomInfo));
            body.put("room_id", roomID);
            body.put("room_type", roomType);
        } catch (Exception e) {
            callback.onResponse(-1, e.toString(), null);
            return;
        }
        post(new RequestUrl(NetworkApi.getServiceUrl() + "type=create_room"), body, Object.class, callback);
    }

    /** The IM signature of the user. */
    public void getUserSig(LoginInfo loginInfo, final OnResponseCallback<HttpResponse.UserSig> callback) {
        // genUserSig builds the whole GET address from the login info; null means it could not,
        // and is reported as -1.
        RequestUrl url = NetworkApi.genUserSig(loginInfo);
        if (url == null) {
            callback.onResponse(-1, "[LiveRoom] 无法生成请求", null);
            return;
        }
        DuoHttpRequestFactory.newJsonRequest().asyncGet(url, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject result) {
                HttpResponse.UserSig sig = new HttpResponse.UserSig();
                // Fields are read from the Data object if present, else from the top level. Each
                // key is tried in two spellings, e.g. SdkAppId first and sdkAppID as its fallback,
                // with 0 or "" when both are absent.
                JSONObject data = result == null ? null : result.optJSONObject("Data");
                if (data == null) data = result;
                if (data != null) {
                    sig.sdkAppID = data.optInt("SdkAppId", data.optInt("sdkAppID"));
                    sig.userID = data.optString("Id", data.optString("userID"));
                    sig.userSig = data.optString("UserSig", data.optString("userSig"));
                }
                // Only the signature decides success: a missing user ID comes back as "" and a
                // missing app ID as 0.
                if (sig.userSig == null || sig.userSig.isEmpty()) {
                    callback.onResponse(-1, "[LiveRoom] 获取签名失败", null);
                } else {
                    callback.onResponse(0, "", sig);
                }
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                // A zero status is mapped to -1, so callers never see code 0 for a failed request.
                callback.onResponse(error.status != 0 ? error.status : -1, error.message, null);
            }
        });
    }

    private <T> void post(RequestUrl url, JSONObject body, final Class<T> type, final OnResponseCallback<T> callback) {
        // A null address from NetworkApi is reported as -1 without sending.
        if (url == null) {
            callback.onResponse(-1, "[LiveRoom] 无法生成请求", null);
            return;
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(url, body, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject result) {
                T data;
                try {
                    // A null result is parsed as "{}", giving an object with null fields under
                    // code 0. Callers therefore check the fields they need, as createRoom does
                    // with push_url.
                    data = gson.fromJson(result == null ? "{}" : result.toString(), type);
                } catch (Exception e) {
                    callback.onResponse(-1, e.toString(), null);
                    return;
                }
                callback.onResponse(0, "", data);
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                callback.onResponse(error.status != 0 ? error.status : -1, error.message, null);
            }
        });
    }
}
