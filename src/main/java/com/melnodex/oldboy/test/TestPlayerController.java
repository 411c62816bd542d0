/*
 * Extends the default player controls by inflating two mark buttons into itself and sending their
 * clicks through the same onClick. A mark click reads the bean now playing from PlayerManager and
 * builds a markSafe request from its mRid and a flag. The request goes out as an async GET, and
 * the server's "msg" field, or a fixed error text, is then toasted. All other clicks go to the
 * parent's handler.
 */
package com.melnodex.oldboy.test;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.widget.video.DefaultPlayerController;
import com.melnodex.oldboy.ui.widget.video.PlayerCallback;
import com.melnodex.oldboy.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The play screen's controls in test (review) mode: the default controls plus two buttons that
 * mark the current video safe (0) or unsafe (1) on the server, which answers with a message.
 */
public class TestPlayerController extends DefaultPlayerController {

    public TestPlayerController(Activity activity, PlayerCallback callback) {
        super(activity, callback);
        // attachToRoot is true, so the buttons become children of this controller. The controller
        // is also their click listener, which is why onClick must tell them apart by id.
        LayoutInflater.from(activity).inflate(R.layout.video_player_test_marks, this, true);
        findViewById(R.id.tv_safe).setOnClickListener(this);
        findViewById(R.id.tv_un_safe).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both mark buttons share one path; only the flag differs, 0 for tv_safe and 1 for
        // tv_un_safe.
        if (id == R.id.tv_safe || id == R.id.tv_un_safe) {
            CommonBean bean = PlayerManager.getInstance().getCurBean();
            // With no current bean there is nothing to mark, so the click is dropped without any
            // message.
            if (bean != null) {
                sendRequest(NetworkApi.markSafe(bean.mRid, id == R.id.tv_safe ? 0 : 1));
            }
        } else {
            // Every other view goes to the parent, so the default controls keep working.
            super.onClick(v);
        }
    }

    private void sendRequest(RequestUrl request) {
        DuoHttpRequestFactory.getInstance().asyncGet(request, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject data) {
                try {
                    // Only a JSONException while reading "msg" is caught and logged; no toast is
                    // shown then.
                    CustomToast.show(JsonUtils.getString(data, "msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                // Every network error gets the same fixed toast, whatever its cause.
                CustomToast.show("请求出错");
            }
        });
    }
}
