/*
 * Presents the fan-group join layout as a full activity rather than a dialog fragment, with the
 * streamer passed as an intent extra. The join button only checks that the balance is at least 1.
 * It then shows a toast and a local success dialog, with no network request in this class.
 * Confirming that dialog posts IndexEvent for the streamer's suid.
 */
package com.melnodex.oldboy.live.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.IndexEvent;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.utils.TextSpanUtils;

public class EnterFanGroupDialog2 extends BaseActivity implements View.OnClickListener {

    private SimpleUserInfo streamerInfo;

    /**
     * The streamer travels as the Parcelable extra "streamer_info", which initViews reads back.
     */
    public static void start(Context context, SimpleUserInfo streamer) {
        Intent intent = new Intent(context, EnterFanGroupDialog2.class);
        intent.putExtra("streamer_info", streamer);
        context.startActivity(intent);
    }

    /**
     * Returns early when the activity is finishing, because the builder needs a live window.
     */
    public void showJoinSuccess() {
        if (isFinishing()) {
            return;
        }
        String nickname = streamerInfo.name;
        // The nickname appears in the message and is also passed as the substring to highlight in
        // the theme colour.
        String text = "恭喜你加入" + nickname + "的粉丝团";
        Spannable msg = TextSpanUtils.createHighlightSpannable(text, nickname, ContextCompat.getColor(this, R.color.theme_color),
                0, false);
        new CommonDialog.Builder(this)
                .setTitle("加入成功")
                .setMessage(msg)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setRightButtonColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
                .setRightButton("确定", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        // The success dialog cannot be cancelled or closed by an outside touch, so
                        // this button is its only exit and IndexEvent is posted on every join.
                        EventBus. postSticky(new IndexEvent(streamerInfo.suid));
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_add_fun:
                // A balance below 1 shows a toast and opens ChargeDialog; otherwise the join is
                // reported straight away.
                if (UserManager.getInstance().getUserData().getXcoin() < 1) {
                    CustomToast.show("戏币不足，请先充值");
                    new ChargeDialog().show(getSupportFragmentManager(), "ChargeDialog");
                } else {
                    CustomToast.show("加入粉丝团啦");
                    showJoinSuccess();
                }
                break;
            case R.id.tv_fst_rule:
                new FstRuleDialog().show(getSupportFragmentManager(), "FstRuleDialog");
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_enter_fan_group;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // A missing extra leaves streamerInfo null, and the avatar load below and showJoinSuccess
        // both dereference it, so start must receive a non-null streamer.
        Parcelable parcelable = getIntent().getParcelableExtra("streamer_info");
        if (parcelable != null) {
            streamerInfo = (SimpleUserInfo) parcelable;
        }
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btn_add_fun).setOnClickListener(this);
        findViewById(R.id.tv_fst_rule).setOnClickListener(this);
        ImageView imageView = findViewById(R.id.iv_streamer_head);
        ImageLoader2.loadCircle(this, streamerInfo.upic, imageView, R.drawable.icon_author);
    }

    @Override
    protected void initListeners() {

    }

}
