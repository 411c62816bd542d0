/*
 * Shows the result popup after a red pocket is won. The RedPocketInfo given to newInstance travels
 * in the arguments bundle and is read back by initView, which fills the amount texts and wires the
 * three buttons. initView runs once from onCreateView and again from onStart, so it must stay
 * repeatable. Each button dismisses this popup first, then may open the gift picker or the winner
 * list.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.RedPocketInfo;

/**
 * 抢到红包后的提示弹窗
 */
public class WinRedpocketDialog extends DialogFragment implements View.OnClickListener {


    public WinRedpocketDialog() {
    }


    private RedPocketInfo redPocketInfo;
    private int defaultAmount = 20;

    private TextView winCountText;
    private TextView gaintText;
    private TextView seeAllView;

    private View rootView;

    /**
     * Stores the info under the "redpocket" key, the same key initView reads, so the value is
     * restored with the arguments if the system re-creates the fragment.
     */
    public static WinRedpocketDialog newInstance(RedPocketInfo redPocketInfo) {
        WinRedpocketDialog winRedpocketDialog = new WinRedpocketDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("redpocket", redPocketInfo);
        winRedpocketDialog.setArguments(bundle);
        return winRedpocketDialog;
    }

    private void initView() {
        redPocketInfo = getArguments().getParcelable("redpocket");

        // Without info there is no amount or id to show, so the popup closes before any view is
        // bound.
        if (redPocketInfo == null) {
            dismiss();
            return;
        }

        gaintText = (TextView) rootView.findViewById(R.id.tv_gaint);
        winCountText = (TextView) rootView.findViewById(R.id.tv_win_count2);

        // Both texts use amt_each; for amt_each 5 they read " x 5" and "获得5戏币".
        winCountText.setText(String.format(" x %d", redPocketInfo.amt_each));
        gaintText.setText(String.format("获得%d戏币", redPocketInfo.amt_each));
        TextView title = (TextView) rootView.findViewById(R.id.tv_title);
        TextPaint textPaint = title.getPaint();
        textPaint.setFakeBoldText(true);
        seeAllView = (TextView) rootView.findViewById(R.id.tv_see_all);
        seeAllView.setOnClickListener(this);

        rootView.findViewById(R.id.tv_send_gift).setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_gift:
                dismiss();
                GiftDialog giftDialog = new GiftDialog();
                giftDialog.show(getFragmentManager(), "GiftDialog");
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_see_all:
                // Dismissing before showing the next dialog keeps only one popup on screen; the
                // winner list is keyed by this pocket's id.
                dismiss();
                //弹出红包领取用户列表
                AllRedpocketWinnerDialog dialog = AllRedpocketWinnerDialog.newInstance(redPocketInfo.id);
                dialog.show(getFragmentManager(), "AllWinRedpocketUserDialog");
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
        rootView = inflater.inflate(R.layout.win_redpocket_dialog, container);
        initView();
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window wraps its content and is centered instead of taking the theme's default size.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // With cancel disabled, back presses and outside touches are ignored, so the buttons wired
        // in initView are the only way to close the popup.
        setCancelable(false);
        /**
         * 加载数据放到这里
         */
        initView();
    }
}
