/*
 * Runs the confirmation step of exchanging the user's pending mobile-fee order for credit on a
 * phone number. newInstance stores the number in the fragment arguments. onCreateView then reads
 * it back and takes the order and amount from UserManager before it builds the text. Tapping yes
 * while the title reads "确认号码" posts the exchange request. A successful reply rewrites the same
 * dialog into a success state, and in that state the yes button opens MyTelephoneCharges.
 * Dismissing posts a sticky MenuEvent when the current activity is MyTelephoneCharges.
 */
package com.melnodex.oldboy.live.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.MobileFeeOrder;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.MenuEvent;
import com.melnodex.oldboy.live.lottery.MyTelephoneCharges;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;

import org.json.JSONObject;

public class ConfirmPhoneNumberDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {

    private TextView confirmInfoText;
    private TextView yesButton;
    private TextView cancelButton;
    private TextView titleText;
    private View rootView;
    /**
     * amount and phoneNumber fill the confirmation text, and order supplies the id sent with the
     * exchange; onCreateView sets all three before initView reads them.
     */
    private int amount;
    private String phoneNumber;
    private MobileFeeOrder order;

    /**
     * Must run after rootView is inflated and phoneNumber and amount are set, because the text is
     * formatted at once, e.g. number "13800000000" with amount 10 gives "...13800000000兑换10元话费吗？".
     */
    private void initView() {
        confirmInfoText = rootView.findViewById(R.id.tv_confirm_info);
        confirmInfoText.setText(String.format("你要为电话号码：\n%s兑换%d元话费吗？", phoneNumber, amount));
        titleText = rootView.findViewById(R.id.tv_title);

        yesButton = rootView.findViewById(R.id.tv_yes);
        yesButton.setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);
    }

    /**
     * The number is stored under "phonenumber", the same key onCreateView reads, where a missing
     * value becomes an empty string.
     */
    public static ConfirmPhoneNumberDialog newInstance(String phoneNumber) {
        ConfirmPhoneNumberDialog dialog = new ConfirmPhoneNumberDialog();
        Bundle bundle = new Bundle();
        bundle.putString("phonenumber", phoneNumber);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Builds a body with mobile_number and order_id and posts it asynchronously through the
     * encrypted JSON request; a failure in put is swallowed, so the body may lack a field.
     */
    private void requestExchange() {
        RequestUrl ru = NetworkApi.getMobileFeeCharge();
        JSONObject bodyObj = new JSONObject();
        try {
            bodyObj.put("mobile_number", phoneNumber);
            bodyObj.put("order_id", order.id);
        } catch (Exception ignored) {
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(ru, bodyObj, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject result) {
                // The reply can arrive after the fragment is detached or before its views exist,
                // so a null result or a missing view leaves the dialog unchanged; the error
                // listener also does nothing, which keeps the confirm state and lets the user tap
                // yes again.
                if (result == null || isDetached() || !isAdded() || confirmInfoText == null) {
                    return;
                }
                // Changing the title away from "确认号码" is what switches the yes button in onClick
                // from sending the request to opening the charges screen.
                confirmInfoText.setText("2个工作日内完成兑换，可在\n" + "\"我的话费\"查看兑换进度。");
                titleText.setText("兑换成功");
                cancelButton.setText("知道了");
                yesButton.setText("我的话费");
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_yes:
                // The title text doubles as the state flag: confirm while it reads "确认号码", and
                // navigate after the success text replaces it.
                if ("确认号码".equals(titleText.getText().toString())) {
                    requestExchange();
                } else {
                    MyTelephoneCharges.start(getContext());
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called here, before the dialog is created, for the DDDialog style to
        // apply.
        setStyle(STYLE_NORMAL, R.style.DDDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_confirm_phone, container);
        UserManager userManager = UserManager.getInstance();
        // The order is dereferenced straight away, so a mobile-fee order must already be stored in
        // UserManager before this dialog is shown.
        order = userManager.getMobileFeeOrder();
        amount = order.ammount;
        phoneNumber = getArguments().getString("phonenumber", "");
        initView();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = App.getApp().getCurrentActivity();
        if (activity instanceof MyTelephoneCharges) {
            EventBus.postSticky(new MenuEvent());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window only exists by onStart, so its size is set here: it wraps its content
        // and is centred.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        setCancelable(true);
    }
}
