/*
 * Collects a feedback message and an optional contact from two text fields and posts them to the
 * log endpoint, along with app, system, network and device details. createContentView inflates the
 * layout and wires the submit button. The click handler validates the message and calls
 * submitFeedback, which builds a JSON payload and wraps it in a form parameter.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.ui.base.BaseTitleFrg;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.utils.CommonUtils;

import com.melnodex.common.util.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */

public class FeedbackFrg extends BaseTitleFrg {
    private EditText suggestEdt;
    private EditText contactEdt;

    /**
     * Builds one JSON object from app, system, network, carrier and device values plus the user's
     * text. Each nullable value is replaced with an empty string. The object is then sent as the
     * "data" form field, with act set to "fb".
     */
    private void submitFeedback(String msg, String contact) {
        //提交反馈意见到后台
        JSONObject json = new JSONObject();
        // If any put throws a JSONException, the remaining fields are skipped and the partly
        // filled object is still sent below.
        try {
            json.put("AppId", 215);
            json.put("SVer", StringUtils.valueOrDefault(DeviceInfo.VERSION_NAME,""));
            json.put("Ver", StringUtils.valueOrDefault(DeviceInfo.VERSION_CODE, ""));
            json.put("OSVer", StringUtils.valueOrDefault(Build.VERSION.RELEASE, ""));
            json.put("Brand", StringUtils.valueOrDefault(CommonUtils.getPhoneBrandName(), ""));
            NetworkInfo nw = CommonUtils.getActiveNetworkInfo();
            // When there is no active network, an empty string is stored instead of a type name.
            json.put("Network", nw != null ? nw.getTypeName() : "");
            json.put("YYS", StringUtils.valueOrDefault(CommonUtils.getCarrierName(), ""));
            json.put("Msg", StringUtils.valueOrDefault(msg, ""));
            json.put("Contact", StringUtils.valueOrDefault(contact, ""));
            json.put("Device", StringUtils.valueOrDefault(CommonUtils.getDeviceModel(), ""));
            json.put("Uid", URLEncoder.encode(DeviceInfo.ANDROID_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("act", "fb");
        param.put("data", json.toString());
        // No listener is passed, so the caller gets no success or failure signal from this post.
        DuoHttpRequestFactory.newStringRequest().asyncPost(NetworkApi.getLogRequest(), param);
    }

    public static FeedbackFrg newInstance() {

        Bundle args = new Bundle();

        FeedbackFrg fragment = new FeedbackFrg();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return "意见反馈";
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.fragment_feedback, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        suggestEdt = view.findViewById(R.id.suggest_edt);
        contactEdt = view.findViewById(R.id.contact_edt);
        view.findViewById(R.id.submit_btn).setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View view) {
        // Both inputs are trimmed, so a message made only of spaces counts as empty and is
        // rejected with a toast.
        String suggest = suggestEdt.getText().toString().trim();
        String contact = contactEdt.getText().toString().trim();
        if (StringUtils.isEmpty(suggest)) {
            CustomToast.show("请输入您的反馈信息");
            return;
        }
        submitFeedback(suggest, contact);
        // The success toast and the back navigation run right after the request is queued, not
        // after a server reply.
        CustomToast.show("反馈成功");
        NavigationUtils.handleBack(getAct());
    }

}
