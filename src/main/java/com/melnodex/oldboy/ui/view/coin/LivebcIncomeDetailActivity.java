/*
 * Shows income details for the id passed to start by hosting an income-detail fragment in the
 * content container, and offers a dialog that explains how gift revenue is split.
 */
package com.melnodex.oldboy.ui.view.coin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.frg.IncomeDetailFrg;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.dialog.CommonDialog;

public class LivebcIncomeDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The dialog cannot be closed with back or an outside touch, so its single left button is the
     * only way to close it; the text says gifts split half to the host and half to the platform.
     */
    private void showSplitDialog() {
        new CommonDialog.Builder(this).setTitle("分成说明")
                .setMessage("礼物分成：50%归主播所有，50%归平台所有")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLeftButtonColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
                .setLeftButton("我知道了", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }
    /**
     * The id travels as the livebc_id extra, the same key initListeners reads back.
     */
    public static void start(Context context, int lbId){
        Intent intent = new Intent(context, LivebcIncomeDetailActivity.class);
        intent.putExtra("livebc_id", lbId);
        context.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_fencheng:
                showSplitDialog();
                break;
        }
    }

    @Override
    protected void initListeners() {
        // Without the extra, the id falls back to -1 and is still handed to the fragment.
        int id = getIntent().getIntExtra("livebc_id", -1);
        // After recreation the fragment manager restores the earlier fragment into content_fl, so
        // this check stops a second copy from being added on top.
        if (getSupportFragmentManager().findFragmentById(R.id.content_fl) == null) {
            // commitAllowingStateLoss lets the add go through even after state has been saved, but
            // then the add can be lost if the activity is later restored.
            getSupportFragmentManager().beginTransaction().add(R.id.content_fl, IncomeDetailFrg.getIns(id)).commitAllowingStateLoss();
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_livebc_income_detail;
    }
}
