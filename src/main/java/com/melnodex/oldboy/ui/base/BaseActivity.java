/*
 * Base activity that runs a fixed setup sequence in onCreate and ties lifecycle events to
 * analytics, share callbacks, EventBus and a presenter. Subclasses supply the layout and views,
 * may override hooks for intent handling, pre-create and pre-content work, and can opt into
 * EventBus. The presenter is created from a type argument, attached to this page as its PageView,
 * and detached in onDestroy. Loading and toast calls map to LoadingDialog and CustomToast, while
 * the page-state callbacks do nothing here.
 */
package com.melnodex.oldboy.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.presenter.BasePresenter;
import com.melnodex.oldboy.ui.base.presenter.PageView;
import com.melnodex.oldboy.ui.utils.GenericTypeUtils;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.umeng.socialize.UMShareAPI;

public abstract class BaseActivity<P extends BasePresenter> extends FragmentActivity implements PageView {

    protected P mPresenter;

    private Activity activity;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // preCreate runs before super.onCreate, so work that must happen before the framework
        // creates the activity belongs there.
        preCreate();
        super.onCreate(savedInstanceState);
        beforeContentView();
        // 已在结束中则不再初始化
        if (isFinishing()) {
            return;
        }
        setContentView(getLayoutId());
        if (isEventBusEnabled()) {
            EventBusHelper.registerIfNeeded(this);
        }
        activity = this;
        Intent intent = getIntent();
        if (intent != null) {
            handleIntent(intent);
        }
        // Order matters: the presenter exists before initViews, and initAfterData and
        // initListeners run only after the views are built.
        initPresenter();
        initViews(savedInstanceState);
        initAfterData(savedInstanceState);
        initListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI so share or login flows started from this activity
        // receive their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
        if (null != mPresenter) {
            // Detaching stops the presenter from calling back into a destroyed page.
            mPresenter.detachView();
        }
        if (isEventBusEnabled()) {
            EventBusHelper.unregister(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.Ins_Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.Ins_Analytics.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void showLoading() {
        LoadingDialog.showLoading(this);
    }

    @Override
    public void hintLoading() {
        LoadingDialog.dismissLoading();
    }

    @Override
    public void toast(String msg) {
        CustomToast.show(msg);
    }

    /**
     * 初始化presenter
     */
    @SuppressWarnings("unchecked")
    protected void initPresenter() {
        // Asks GenericTypeUtils for an instance for type-argument index 0; a null result leaves
        // mPresenter null, which onDestroy tolerates.
        mPresenter = (P) GenericTypeUtils.createGenericInstance(this, 0);
        if (null != mPresenter) {
            mPresenter.attachView(this);
        }
    }

    /**
     * 处理intent数据
     */
    protected void handleIntent(Intent intent) {
    }

    protected void preCreate() {
    }


    protected void beforeContentView() {
    }

    @Override
    public void showPageContent() {

    }

    @Override
    public void showPageError(View.OnClickListener onErrorListener) {

    }

    @Override
    public void showPageEmpty() {

    }

    @Override
    public void showPageLoading() {

    }

    /**
     * 设置layout
     */
    protected abstract int getLayoutId();

    /**
     * 初始化控件
     * 在初始化前，先设置好eventbus，然后调用presenter.attachview()
     */
    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * 在initViews之后调用
     */
    protected void initAfterData(Bundle savedInstanceState) {

    }

    /**
     * 初始化监听器
     */
    protected void initListeners() {
    }

    /**
     * 是否开启eventbus
     */
    protected boolean isEventBusEnabled() {
        return false;
    }


}
