/*
 * Base fragment that ties a presenter, a page-state view holder, lazy data loading and
 * soft-keyboard control to the fragment lifecycle. onCreate reads the arguments into mResBean and
 * fetches the input method service. onCreateView inflates the layout once and keeps it, registers
 * for events when isEventBus says so, builds the LoadViewHolder and presenter, then calls
 * initView, initToolBar and the load check. isCanLoadData runs initData at most once per created
 * view, and with lazy loading only after setUserVisibleHint reports visible. onDestroyView clears
 * the load flags, detaches the presenter and drops the holder, so a recreated view loads again.
 */
package com.melnodex.oldboy.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.ui.base.presenter.BasePresenter;
import com.melnodex.oldboy.ui.base.presenter.PageView;
import com.melnodex.oldboy.ui.utils.GenericTypeUtils;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.widget.LoadingDialog;

/**
 * P is resolved from the subclass's first generic type argument when initPresenter runs.
 */
public abstract class BaseFragmentV2<P extends BasePresenter> extends Fragment implements PageView {

    /**
     * Built around rootView in each onCreateView and set to null in onDestroyView; the page-state
     * methods check for null, so calls outside that window are ignored.
     */
    public LoadViewHolder mLoadViewHolder;

    protected String TAG = this.getClass().getSimpleName();

    protected P mPresenter;

    protected Activity mActivity;

    /**
     * 需要的参数
     */
    protected CommonBean mResBean;

    /**
     * Never cleared in onDestroyView, so a recreated view reuses the layout inflated the first
     * time.
     */
    protected View rootView;

    protected InputMethodManager mInputMan;

    /**
     * Message codes read by mHandler: SOFT_INPUT_SHOW retries showing the keyboard,
     * SOFT_INPUT_HIDDEN hides it.
     */
    public static final int SOFT_INPUT_SHOW = 0, SOFT_INPUT_HIDDEN = 1;


    /**
     * 循环判断输入法是否打开的时间间隔
     */
    private final static int IDLE = 50;

    /**
     * 限制最长检测时间
     */
    private final static int LIMIT_TIME = 3000;

    /**
     * Milliseconds spent retrying showSoftInput; it grows by IDLE per retry, so with 50 and 3000 a
     * show request is retried at most 60 times (totalTime 0, 50, ... 2950).
     */
    private int totalTime = 0;

    /**
     * Set the first time the show path stops retrying; while it is true, later stops skip both the
     * focus request and the reset of totalTime.
     */
    private boolean isFinish = false;

    public boolean isCreate = false;

    /**
     * True only between onCreateView and onDestroyView, so a visibility change before the view
     * exists cannot trigger a load.
     */
    private boolean isInit = false;
    /**
     * Set before initData is called, so initData runs at most once per created view; onDestroyView
     * resets it.
     */
    public boolean isLoadOne = false;

    /**
     * Called from onCreateView and setUserVisibleHint. Example with lazy loading: a pager page
     * created off screen arrives here with the hint false and waits; when it becomes visible,
     * setUserVisibleHint calls back in and initData runs once.
     */
    private void isCanLoadData() {
        if (!isInit) {
            return;
        }
        if (isLazyLoad()) {
            if (getUserVisibleHint() && !isLoadOne) {
                isLoadOne = true;
                initData();
            }
        } else {
            if (!isLoadOne) {
                isLoadOne = true;
                initData();
            }
        }
    }

    /**
     * 是否懒加载：为true时仅在对用户可见后才加载数据
     */
    protected boolean isLazyLoad() {
        return true;
    }

    /**
     * 处理Bundle数据
     */
    protected void parseBundleData(Bundle arguments) {
    }

    /**
     * Back handling goes to NavigationUtils with getAct, so it still gets an activity when the
     * fragment is detached.
     */
    public void backPressed() {
        NavigationUtils.handleBack(getAct());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the attached context to be an Activity; subclasses read it from
        // mActivity.
        this.mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // mResBean is built before the subclass hook, so parseBundleData can already use it.
            this.mResBean = CommonBean.getBeanFmBundle(arguments);
            parseBundleData(arguments);
        }
        // Fetched once here; mHandler uses this manager for every show and hide message.
        mInputMan = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        isCreate = true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate only on the first call; later calls return the layout kept from before.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }

        if (isEventBus()) {
            EventBusHelper.registerIfNeeded(this);
        }

        // A new holder is made on each view creation because onDestroyView drops the old one.
        mLoadViewHolder = new LoadViewHolder(rootView);

        // The presenter is created and attached before initView, so subclasses can use mPresenter
        // there.
        initPresenter();


        // Must be true before isCanLoadData below, otherwise the first load check would return
        // early.
        isInit = true;
        initView(savedInstanceState);
        initToolBar(rootView);

        // Non-lazy fragments load here; lazy ones load here only if they are already visible.
        isCanLoadData();

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both flags makes the next onCreateView run initData again.
        isInit = false;
        isLoadOne = false;
        // Detach, then drop the reference, so the next initPresenter attaches a fresh presenter.
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }

        if (isEventBus()) {
            EventBusHelper.cancelEventDelivery(this);
        }

        if (mLoadViewHolder != null) {
            mLoadViewHolder = null;
        }

    }
    /**
     * 初始化View
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 获取布局的id
     *
     * @return layout ID
     */
    protected abstract int getLayoutId();

    /**
     * Fragment是否使用EventBus
     *
     * @return true, if use EventBus , otherwise false.
     */
    protected abstract boolean isEventBus();

    /**
     * 初始化ToolBar
     */
    protected void initToolBar(View view) {

    }

    /**
     * 初始化数据
     */
    protected abstract void initData();


    /**
     * 发送显示或隐藏输入法的消息
     */
    protected void sendInputMethodMessage(final int type, final View view) {
        // The target view travels in msg.obj and is read back by mHandler for both message types.
        Message msg = mHandler.obtainMessage(type);
        msg.obj = view;
        mHandler.sendMessage(msg);
    }

    // 处理输入法的显示与隐藏，显示失败时每隔IDLE毫秒重试，直到超过LIMIT_TIME
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            View view = (View) msg.obj;
            switch (msg.what) {
                case SOFT_INPUT_SHOW:
                    // When showSoftInput returns false and time is left, a copy is queued IDLE ms
                    // later; Message.obtain copies what and obj because the handled message is
                    // recycled after dispatch.
                    if (!mInputMan.showSoftInput(view, 0) && totalTime < LIMIT_TIME) {
                        totalTime += IDLE;
                        Message msgf = Message.obtain(msg);
                        mHandler.sendMessageDelayed(msgf, IDLE);
                    } else {
                        if (!isFinish) {
                            totalTime = 0;
                            view.requestFocus();
                            isFinish = true;
                        }
                    }

                    break;
                case SOFT_INPUT_HIDDEN:
                    // Hiding needs the window token of the given view.
                    mInputMan.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    break;

            }
        }
    };

    /**
     * 设置空视图的文本
     */
    public void setEmptyText(String emptyText) {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setEmptyText(emptyText);
        }
    }

    /**
     * 设置空视图的提示图片
     */
    public void setEmptyIcon(int emptyIcon) {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setEmptyIconRes(emptyIcon);
        }
    }

    /**
     * 设置空按钮的点击事件
     */
    public void setEmptyBtnClickListener(View.OnClickListener listener) {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setEmptyButtonListener(listener);
        }
    }

    /**
     * 设置空按钮的文本
     */
    public void setEmptyBtnText(String emptyText) {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setEmptyButtonText(emptyText);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes from a pager re-run the load check; this is how lazy fragments get
        // their first load.
        isCanLoadData();
    }

    @Override
    public void showLoading() {
        LoadingDialog.showLoading(getAct());
    }

    @Override
    public void hintLoading() {
        LoadingDialog.dismissLoading();
    }

    @Override
    public void toast(String msg) {
        CustomToast.show(msg);
    }
    @Override
    public void showPageLoading() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.showLoading();
        }
    }

    @Override
    public void showPageEmpty() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.showEmpty();
        }

    }

    @Override
    public void showPageError(View.OnClickListener listener) {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.showFailed(listener);
        }
    }

    @Override
    public void showPageContent() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.hide();
        }
    }

    /*
     *  根据泛型参数创建Presenter并绑定当前视图
     */
    protected void initPresenter() {
        // Instantiates the class of the first generic type argument through GenericTypeUtils; when
        // it yields null, no view is attached and mPresenter stays null.
        this.mPresenter = (P) GenericTypeUtils.getInstance(this, 0);
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    /**
     * getActivity()返回null时，使用MainActivity的实例
     */
    public FragmentActivity getAct() {
        // Falls back to MainActivity.Instance when detached, so callers get an activity, though
        // not necessarily the one that hosted this fragment.
        FragmentActivity temp = super.getActivity();
        if (temp == null) {
            temp = MainActivity.Instance;
        }
        return temp;
    }
}
