/*
 * Dialog fragment built with newInstance and a suid argument. onCreateView inflates the card,
 * shows the suid at once, and starts an asynchronous userinfo request whose result fills in the
 * name and avatar. The start and error handlers are empty, so when the request fails the card
 * shows only the suid.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import org.json.JSONObject;

/**
 * 直播间用户资料卡：头像、昵称和多多号，资料从 userinfo 接口读取。
 */
public class UserInfoDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private ImageView avatarView;
    private TextView nameView;
    private int suid;

    /**
     * Passes suid through the arguments bundle, which is kept when the fragment is recreated,
     * instead of setting a field.
     */
    public static UserInfoDialog newInstance(int suid) {
        UserInfoDialog dialog = new UserInfoDialog();
        Bundle args = new Bundle();
        args.putInt("suid", suid);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DDDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_user_info, container);
        // Without arguments suid is 0, and the request then asks for user 0.
        suid = getArguments() == null ? 0 : getArguments().getInt("suid");
        avatarView = rootView.findViewById(R.id.iv_avatar);
        nameView = rootView.findViewById(R.id.tv_name);
        ((TextView) rootView.findViewById(R.id.tv_suid)).setText("多多号：" + suid);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        loadUser();
        return rootView;
    }

    private void loadUser() {
        DuoHttpRequestFactory.newJsonRequest().asyncGet(NetworkApi.getUserInfo(suid), new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject result) {
                // The response may come after the dialog has closed; isAdded stops updates to the
                // views of a detached fragment.
                if (result == null || !isAdded()) return;
                JSONObject user = result.optJSONObject("data");
                // Accepts either a response with the user fields under "data" or the user fields
                // at the top level.
                if (user == null) user = result;
                nameView.setText(user.optString("name"));
                String icon = user.optString("icon");
                // optString gives an empty string for a missing key, so icon falls back to picurl,
                // and the avatar stays unchanged when both are absent.
                if (icon.isEmpty()) icon = user.optString("picurl");
                if (!icon.isEmpty()) ImageLoader2.load(icon, avatarView);
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }
}
