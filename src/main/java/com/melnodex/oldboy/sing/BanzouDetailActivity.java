/*
 * Opens a full-screen screen whose status and navigation bars are see-through, and places one
 * detail fragment built from the BanzouBean passed in the launch intent. launch() and initViews()
 * must use the same "banzoubean" extra key for the bean to reach the fragment.
 */
package com.melnodex.oldboy.sing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.BanzouBean;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.view.frg.BanZouDetailFrg;

public class BanzouDetailActivity extends BaseActivity {

    /**
     * Any caller can open the screen this way; the bean travels as a Parcelable extra, so
     * BanzouBean must stay Parcelable.
     */
    public static void launch(Context context, BanzouBean bean) {
        Intent intent = new Intent(context, BanzouDetailActivity.class);
        intent.putExtra("banzoubean", bean);
        context.startActivity(intent);
    }

    @Override
    protected void beforeContentView() {
        // 设置沉浸式
        // LOLLIPOP(21) 以上使用 Window.setStatusBarColor来实现沉浸式状态栏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // This runs on API 20 and above (greater than KITKAT, which is 19), so translucent
            // bars are also requested on devices that skip the LOLLIPOP branch below.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//其他情况不设置状态栏颜色
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // LAYOUT_FULLSCREEN lets the fragment draw under the status bar, and LAYOUT_STABLE keeps
        // insets steady when the bars change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = this.getIntent();
        if (null != intent) {
            // If the extra is missing, bean is null and is still handed to the fragment.
            BanzouBean bean = intent.getParcelableExtra("banzoubean");
            BanZouDetailFrg fragment = BanZouDetailFrg.newInstance(bean);
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_main, fragment);
            // commitAllowingStateLoss avoids an exception when the state is already saved, at the
            // cost of possibly losing this fragment swap.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_banzou_detail;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }
}
