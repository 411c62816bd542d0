/*
 * Shows a streamer's statistics after a broadcast ends, together with a feedback box and links to
 * income detail and withdrawal. initData sets state 1 and, one second later, loadLiveDetail posts
 * AppState.mCurrentLiveId to the stats endpoint. On success it fills the counters and sets state
 * 2; a null body gives state 4 and other errors give state 3. An error with status 190 is retried
 * instead. The feedback button sends the typed text plus device details to the log endpoint, with
 * no callback.
 */
package com.melnodex.oldboy.live.anchor;

import android.net.NetworkInfo;
import android.os.Build;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.common.util.ImageUtils;
import com.melnodex.oldboy.live.roomutil.commondef.LivebcDetailInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.view.coin.LivebcIncomeDetailActivity;
import com.melnodex.oldboy.ui.view.coin.WithdrawalActivity;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.TextSpanUtils;

import com.melnodex.common.util.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主播下播后的详情
 */
public class FinishDetailFragment extends LoadableFrg implements View.OnClickListener {

    /**
     * Bound in createContentView2; the network callbacks check admiresView or newFansView for null
     * before touching views.
     */
    private EditText contentEdt;
    private TextView timeView;
    private TextView admiresView;
    private TextView giftView;
    private TextView newFansView;
    private TextView membersView;
    private TextView sendGiftUserView;
    private TextView giftValueView;
    private TextView incomeView;

    private TextView endTipView;

    @Override
    protected int getBackgroundColor() {
        return getResources().getColor(R.color.dialog_bg_color);
    }

    @Override
    protected View createContentView2(ViewGroup parent) {
        LayoutInflater inflater = getInflater();
        View contentView = inflater.inflate(R.layout.dialog_publish_detail, parent, false);

        // The view variable is reused for the back, submit and income-detail buttons, and all
        // clicks go to the onClick switch below.
        View view = contentView.findViewById(R.id.iv_back);
        view.setOnClickListener(this);

        endTipView = contentView.findViewById(R.id.tv_over);

        contentEdt = contentView.findViewById(R.id.et_content);

        timeView = contentView.findViewById(R.id.tv_time);
        admiresView = contentView.findViewById(R.id.tv_admires);
        giftView = contentView.findViewById(R.id.tv_recieve_gift);

        newFansView = contentView.findViewById(R.id.tv_new_fans);
        membersView = contentView.findViewById(R.id.tv_members);
        sendGiftUserView = contentView.findViewById(R.id.tv_send_gift_user);
        giftValueView = contentView.findViewById(R.id.tv_income);
        view = contentView.findViewById(R.id.tv_fb_submit);
        view.setOnClickListener(this);
        incomeView = contentView.findViewById(R.id.tv_incom);
        view = contentView.findViewById(R.id.tv_income_detail);
        view.setOnClickListener(this);

        incomeView.setOnClickListener(this);

        return contentView;
    }

    @Override
    protected void initData() {
        // Skips loading when the fragment is not attached.
        if (!isAdded())
            return;
        setState(1);
        // The delayed runnable is posted through incomeView, so it runs on the main thread one
        // second after state 1 is set.
        incomeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLiveDetail();
            }
        }, 1000);
    }

    @Override
    protected void resetData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                getActivity().finish();
            }
            break;
            case R.id.tv_fb_submit: {
                String content = contentEdt.getText().toString();
                // Blank input is rejected with a toast asking for feedback text, and nothing is
                // sent.
                if (TextHelper.isBlankOrZero(content)) {
                    CustomToast.show("请输入要反馈的内容喔");
                    return;
                }
                // The contact field is the signed-in user's suid as a string, not anything the
                // user types.
                sendFeedback(content, "" + UserManager.getInstance().getSuid());
            }
            break;
            case R.id.tv_incom: {
                WithdrawalActivity.launch(getActivity());
            }
            break;
            case R.id.tv_income_detail: {
                // Opens income detail for the global current live id, the same id the stats
                // request uses.
                LivebcIncomeDetailActivity.start(getActivity(), AppState.mCurrentLiveId);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Counts status-190 retries. It only ever increases, so one fragment instance gets at most
     * five retries in total.
     */
    private int retryCount = 0;

    private void loadLiveDetail() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The id comes from global AppState, so it must already hold the ended broadcast when
            // this runs.
            jsonObject.put("livebc_id", AppState.mCurrentLiveId);
        } catch (Exception e) {
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(NetworkApi.getLivebcStat(), jsonObject, new NetworkListeners.RemoteListener<JSONObject>() {

            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                // A null body or a view that was never created gives state 4, and no field is
                // touched.
                if (jsonObject == null || admiresView == null) {
                    setState(4);
                    return;
                }
                // The stats are parsed from the whole response object, not from a "data" field as
                // in the history list.
                LivebcDetailInfo info = JsonUtils2.fromJson(jsonObject.toString(), LivebcDetailInfo.class);
                timeView.setText("直播时长：" + ImageUtils.formatDuration(info.getDuration()));
                admiresView.setText(CountFormatter.formatCount(info.getDianzan()));
                membersView.setText(CountFormatter.formatCount(info.getVisits()));
                giftView.setText(CountFormatter.formatCount(info.getGiftCnt()));
                sendGiftUserView.setText(CountFormatter.formatCount(info.getMembersBuyGift()));
                giftValueView.setText(CountFormatter.formatCount(info.getGiftValue()));
                newFansView.setText(CountFormatter.formatCount(info.getNewFollowers()));

                // isAdded is checked because getResources on a detached fragment throws.
                if (info.isForbid() && isAdded()) {
                    String str = getResources().getString(R.string.live_end_tips)+"（违反直播规定）";
                    String colorStr = "（违反直播规定）";
                    // Only the appended suffix is coloured forbid_yellow; the rest of the end tip
                    // keeps its normal style.
                    Spannable text = TextSpanUtils.createHighlightSpannable(str, colorStr, getResources().getColor(R.color.forbid_yellow), 0, false);
                    endTipView.setText(text);
                }
                setState(2);
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                // status 190: retry up to 5 times, 500 ms apart
                if (error.status == 190 && newFansView != null && retryCount < 5) {
                    retryCount++;
                    newFansView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadLiveDetail();
                        }
                    }, 500);
                    return;
                }
                // Errors with any other status, or with retries used up, end in state 3.
                setState(3);
            }
        });

    }

    /**
     * The request is sent without listeners, so the user sees no success or failure; the typed
     * text stays in the box.
     */
    private void sendFeedback(String msg, String contacts) {
        JSONObject json = new JSONObject();
        try {
            json.put("AppId", 215);
            // Each value goes through StringUtils.orDefault with an empty default before it is
            // put.
            json.put("SVer", StringUtils.orDefault(DeviceInfo.VERSION_NAME, ""));
            json.put("Ver", StringUtils.orDefault(DeviceInfo.VERSION_CODE, ""));
            json.put("OSVer", StringUtils.orDefault(Build.VERSION.RELEASE, ""));
            json.put("Brand", StringUtils.orDefault(CommonUtils.getPhoneBrandName(), ""));
            NetworkInfo networkInfo = CommonUtils.getActiveNetworkInfo();
            // With no active network the field is an empty string.
            json.put("Network", networkInfo != null ? networkInfo.getTypeName() : "");
            json.put("YYS", StringUtils.orDefault(CommonUtils.getCarrierName(), ""));
            json.put("Msg", StringUtils.orDefault(msg, ""));
            json.put("Contact", StringUtils.orDefault(contacts, ""));
            json.put("Device", StringUtils.orDefault(CommonUtils.getDeviceModel(), ""));
            String uid = DeviceInfo.ANDROID_ID;
            // The device ANDROID_ID is URL-encoded with the single-argument URLEncoder.encode,
            // which uses the platform default charset.
            json.put("Uid", URLEncoder.encode(uid));
        } catch (JSONException e) {
            // The error is only logged, and whatever keys were put before the failure are still
            // sent.
            e.printStackTrace();
        }
        HashMap<String, String> headParams = new HashMap<>();
        // The map carries act "fb" and the feedback JSON as a string under "data".
        headParams.put("act", "fb");
        headParams.put("data", json.toString());
        DuoHttpRequestFactory.newStringRequest().asyncPost(NetworkApi.getLogRequest(), headParams);
    }

}
