/*
 * Shows, in a centered dialog that cannot be cancelled, the users who won a given red pocket in
 * the current streamer's room. newInstance stores the red pocket id and an auto-close flag in the
 * arguments. onCreateView inflates the layout and calls initView, which wires up the list, starts
 * the optional close timer and fires requestWinners. The response goes to parseData, which fills
 * the total-count label and the adapter or switches the load holder to its empty state; a failed
 * request switches it to its failed state instead. A main-thread Handler carries the delayed
 * close, and onDestroy clears it.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.WinRedpocketUserAdapter;
import com.melnodex.oldboy.ui.base.LoadViewHolder;
import com.melnodex.oldboy.utils.JsonUtils2;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AllRedpocketWinnerDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Used as the log tag when parseData dumps the server response.
     */
    public static final String TAG = AllRedpocketWinnerDialog.class.getName();

    private View rootView;

    private TextView totalCountView;

    /**
     * Read from the arguments; when true, initView schedules a CLOSE_WHAT message that dismisses
     * the dialog five seconds later.
     */
    private boolean autoClose;

    private RecyclerView recyclerView;

    private WinRedpocketUserAdapter adapter;

    /**
     * Backing list handed to the adapter in initView; parseData adds its rows through
     * adapter.addData.
     */
    private List<SimpleUserInfo> userList = new ArrayList<>();

    private int redpocketId;


    private LoadViewHolder loadViewHolder;

    private static final int CLOSE_WHAT = 10001;

    /**
     * Bound to the main looper so the delayed dismissal runs on the UI thread.
     * dismissAllowingStateLoss is used because the timer can fire after the host has saved its
     * state, where a plain dismiss would throw.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == CLOSE_WHAT) {
                dismissAllowingStateLoss();
            }
        }
    };

    private void initView() {
        Bundle bundle = getArguments();

        if(loadViewHolder == null) {
            loadViewHolder = new LoadViewHolder(rootView);
        }

        // The loading state stays up until parseData or the error listener replaces it.
        loadViewHolder.showLoading();

        // Both keys match those written by newInstance; the defaults of 0 and false apply only
        // when a key is absent.
        redpocketId = bundle.getInt("id_redevlp", 0);
        autoClose = bundle.getBoolean("auto_close", false);

        // Closes the dialog on its own after five seconds
        if(autoClose) {
            // The message is removed in onDestroy, so a dialog torn down before the delay ends
            // never receives it.
            handler.sendEmptyMessageDelayed(CLOSE_WHAT, 5000);
        }

        totalCountView = rootView.findViewById(R.id.tv_total_count);
        recyclerView = rootView.findViewById(R.id.rv_lucy_user);

        View closeView = rootView.findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new WinRedpocketUserAdapter(userList);

        recyclerView.setAdapter(adapter);

        // Fired last, after the labels and adapter are set up, because parseData writes to both.
        requestWinners(redpocketId);
    }

    public static AllRedpocketWinnerDialog newInstance(int redevlpId) {
        // Convenience overload that leaves auto-close off.
        return newInstance(redevlpId, false);
    }

    public static AllRedpocketWinnerDialog newInstance(int redevlpId, boolean autoClose) {
        AllRedpocketWinnerDialog dialog = new AllRedpocketWinnerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("id_redevlp", redevlpId);
        bundle.putBoolean("auto_close", autoClose);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void requestWinners(int id_redevlp) {
        // The body carries the streamer id held in AppState for the room being viewed, plus the
        // red pocket id. The post is encrypted and answered asynchronously.
        RequestUrl ru = NetworkApi.livebcRedevlpWinners();
        JSONObject body = new JSONObject();
        try {
            body.put("streamer_suid", AppState.enterStreamerSuid);
            body.put("id_redevlp", id_redevlp);
        } catch (Exception e) {
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(ru, body, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject result) {
                parseData(result);
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                // On failure the load holder shows its failed state in place of the spinner.
                loadViewHolder.showFailed(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        });
    }

    private void parseData(JSONObject result) {
        // Returns early when the fragment is no longer attached or its views were never built,
        // since the response can arrive after the dialog is gone.
        if(isDetached() || !isAdded() || recyclerView == null) {
            return;
        }

        Logger.debug(TAG, result.toString());

        String str = JsonUtils.getString(result, "winner_list", null);

        // An absent or empty winner_list, and a list that parses to no entries, both end the same
        // way: a count of zero and the empty state.
        if(StringUtils.isEmpty(str)) {
            totalCountView.setText(String.format("共%d人", 0));
            loadViewHolder.showEmpty();
            return;
        }

        List<SimpleUserInfo> resultList =  JsonUtils2.parseList(str, SimpleUserInfo.class);

        if(CollectionUtils.isEmpty(resultList)) {
            totalCountView.setText(String.format("共%d人", 0));
            loadViewHolder.showEmpty();
            return;
        }

        // For example, a winner_list holding three users sets the count to 3, hides the load
        // holder and appends three rows.
        totalCountView.setText(String.format("共%d人", resultList.size()));
        loadViewHolder.hide();

        adapter.addData(resultList);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.iv_close:
                // Only the close button uses this listener. With setCancelable(false) in onStart,
                // this button and the auto-close timer are the only ways to close the dialog.
                dismiss();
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
        rootView = inflater.inflate(R.layout.all_win_redpocket_dialog, container);

        initView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passing null removes every pending message, including a scheduled CLOSE_WHAT.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // Runs on each start, sizing the window to its content and centering it.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        window.setAttributes(layoutParams);

        // Turns off dismissal by the back key and by touches outside the dialog.
        setCancelable(false);
    }
}
