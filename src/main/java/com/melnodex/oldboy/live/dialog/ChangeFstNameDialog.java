/*
 * Lets the user rename their fan group, limited to three characters. The field is prefilled from
 * the saved room profile's group name, or else from the first three characters of the user's name.
 * Confirming checks the text, then posts it as group_name to the room info endpoint. On success it
 * updates UserManager, posts a sticky DialogEvent and closes; on failure it shows the server's
 * message and stays open.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.event.model.DialogEvent;
import com.melnodex.oldboy.live.roomutil.commondef.CreateRoomInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;

import com.melnodex.common.util.StrUtil;

import org.json.JSONObject;

public class ChangeFstNameDialog extends DialogFragment implements View.OnClickListener {

    private EditText nameEditText;
    private View rootView;

    public static ChangeFstNameDialog newInstance() {
        return new ChangeFstNameDialog();
    }

    /**
     * A failure while building the JSON is only printed, and the request is still sent.
     */
    private void requestChangeName(final String name) {
        RequestUrl requestUrl = NetworkApi.setLivebcRoomInfo();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group_name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(requestUrl, jsonObject, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject result) {

                // Order on success: toast, store the name locally, post a sticky DialogEvent so
                // later subscribers still receive it, then close.
                CustomToast.show("修改成功");
                UserManager.getInstance().setGroupName(name);
                EventBusHelper.postSticky(new DialogEvent());

                dismiss();
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                // On error the dialog stays open so the user can edit and retry.
                CustomToast.show(error.message);
            }
        });
    }

    private void initView() {
        nameEditText = rootView.findViewById(R.id.et_fst_name);
        rootView.findViewById(R.id.tv_yes).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);

        // Prefers the saved group name and puts the cursor at its end. Without one it proposes the
        // user's own name cut to three characters, e.g. "Alexander" becomes "Ale", while "Bo" is
        // kept whole.
        CreateRoomInfo roomCreateInfo = UserManager.getInstance().getUserData().getLivebc_room_profile();
        if (roomCreateInfo != null && !StrUtil.isEmpty(roomCreateInfo.groupName)) {
            nameEditText.setText(roomCreateInfo.groupName);
            nameEditText.setSelection(roomCreateInfo.groupName.length());
        } else {
            String name = UserManager.getInstance().getName();
            if (name.length() > 3) {
                nameEditText.setText(name.substring(0, 3));
            } else {
                nameEditText.setText(name);
            }
            nameEditText.setSelection(nameEditText.getText().toString().length());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_yes:

                String name = nameEditText.getText().toString();
                // Emptiness is checked on the raw text, but the length check and the value sent
                // use the trimmed text, e.g. " ab " is sent as "ab".
                if (StrUtil.isEmpty(name)) {
                    CustomToast.show("粉丝团名字不能为空");
                    break;
                }

                // Counts Java chars after trimming, so "abcd" is rejected and "abc" passes.
                if (name.trim().length() > 3) {
                    CustomToast.show("最多三个字喔");
                    break;
                }

                requestChangeName(name.trim());

                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DDDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_change_fst_name, container);

        initView();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);
        // Cancelable, unlike the red pocket pop-up, so back and outside taps close it without
        // saving.
        this.setCancelable(true);

        // Runs initView again, so the field is refilled from saved data each time the dialog
        // starts.
        initView();
    }
}
