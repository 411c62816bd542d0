/*
 * Fragment base that wraps a subclass's content in a shared layout with an optional title bar and
 * an optional playback panel. The final onCreateView inflates the template and recolors the status
 * bar when the host is MainActivity. It registers for events and lets the subclass touch the root
 * in onViewInit, then inflates the header stub only when getTitle returns text and the play panel
 * only when needsPlayPanel is true. Last, it inserts createContentView's view at index 0 of the
 * content panel. Header clicks are routed by view id to overridable hooks, and the left button
 * defaults to back navigation; onDestroyView cancels event delivery.
 */
package com.melnodex.oldboy.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.ui.widget.DuoImageView;

import com.melnodex.common.util.StringUtils;

/**
 * fragment是本身为容器时的标题的父类
 */
public abstract class BaseTitleFrg extends BaseFragment {

    private TextView mTitleView;

    /**
     * These button fields stay null when no header was inflated or the header layout lacks that
     * button, so subclasses must check for null before use.
     */
    protected TextView mRightTextBtn;
    protected DuoImageView mLeftBtn;
    protected DuoImageView mRightBtn;
    /**
     * 标题Bar
     */
    protected View mHeaderLayout;
    /**
     * 标题栏的ViewStub
     */
    protected ViewStub mHeaderStub;
    /**
     * 标题Bar占位Fake
     */
    protected View mHeaderFakeView;
    protected View mRootView;

    /**
     * Filled from the arguments in onCreate before parseBundleData runs.
     */
    protected CommonBean mResBean;
    /**
     * 标题栏按钮的点击处理
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The shared listener tells the header buttons apart by view id; any other id is
            // ignored.
            int id = v.getId();
            switch (id) {
                case R.id.iv_left_btn:
                    onLeftBtnClick();
                    break;
                case R.id.iv_right_btn:
                    onRightBtnClick();
                    break;
                case R.id.tv_right_btn:
                    onRightTextClick();
                    break;
                default:
                    break;
            }
            return;
        }
    };


    private LayoutInflater mInflater = null;
    private RelativeLayout mContentPanel = null;

    private void addContentView() {
        View contentView = createContentView(mContentPanel);
        // Index 0 puts the content first in the panel, so children added later draw above it; it
        // fills the panel in both directions.
        mContentPanel.addView(contentView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 给子类重写，在标题栏和内容创建之前对根视图做初始化
     *
     * @param rootView 根视图
     */
    protected void onViewInit(View rootView) {

    }

    /**
     * Created from getAct on the first call and reused afterwards.
     */
    protected LayoutInflater getInflater() {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(getAct());
        }
        return mInflater;
    }

    /**
     * 需要时展开播放栏的ViewStub
     *
     * @param rootView 根视图
     */
    private void initPlayControlPanel(View rootView) {
        if (!needsPlayPanel()) {
            return;
        }
        // The stub is inflated only when a subclass asks for the panel.
        ViewStub playCtrPanelStub = (ViewStub) rootView.findViewById(R.id.play_ctr_panel);
        playCtrPanelStub.inflate();
        // INVISIBLE hides the placeholder but keeps its size in the layout.
        rootView.findViewById(R.id.play_ctr_panel_fake).setVisibility(View.INVISIBLE);
    }

    protected abstract View createContentView(ViewGroup body);

    /**
     * 设置是否需要播放栏
     *
     * @return 是否需要播放栏
     */
    protected boolean needsPlayPanel() {
        return false;
    }

    /**
     * 需要标题栏时，写入标题文字
     *
     * @return 标题文字
     */
    protected String getTitle() {
        return null;
    }

    protected void onRightTextInit() {
    }

    protected void onRightTextClick() {

    }

    protected void onRightBtnClick() {
    }

    protected void onLeftBtnInit() {
    }

    protected void onLeftBtnClick() {
        // When NavigationUtils does not handle the back, the activity finishes unless it is
        // MainActivity, so the main screen is never closed from here.
        if (!NavigationUtils.handleBack(getAct())) {
            if (!(getAct() instanceof MainActivity))
                getAct().finish();
        }
    }

    protected void onRightBtnInit() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Built before parseBundleData so the hook can read it.
            this.mResBean = CommonBean.getBeanFmBundle(arguments);
            parseBundleData(arguments);
        }
    }

    /**
     * 处理Bundle数据
     */
    protected void parseBundleData(Bundle arguments) {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base_title, container, false);
        // Only under MainActivity is the status bar set to the theme color and the system UI flags
        // reset to 0.
        if (getAct() instanceof MainActivity) {
            StatusBarUtils.setColor(getAct(), getAct().getResources().getColor(R.color.theme_color), 0);
            getAct().getWindow().getDecorView().setSystemUiVisibility(0);
        }
        mContentPanel = (RelativeLayout) rootView.findViewById(R.id.content_panel);
        // Registration is requested on every view creation and matched by the cancel in
        // onDestroyView.
        EventBusHelper.registerIfNeeded(this);
        onViewInit(rootView);
        initHeader(rootView);
        initPlayControlPanel(rootView);
        // The content is added after the header and play panel, once their views are in the root.
        addContentView();
        this.mRootView = rootView;
        return rootView;
    }

    /**
     * 隐藏标题栏
     */
    public void hideHeader() {
        // Returns when no header was inflated; otherwise the stub, its placeholder and the bar are
        // all hidden.
        if (mHeaderStub == null) {
            return;
        }
        mHeaderStub.setVisibility(View.GONE);
        mHeaderFakeView.setVisibility(View.GONE);
        mHeaderLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.cancelEventDelivery(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * getTitle()返回非空文字时展开并初始化标题栏
     *
     * @param rootView
     */
    protected void initHeader(View rootView) {
        String title = getTitle();
        // A null or empty title leaves the header stub uninflated and its fields null.
        if (StringUtils.isEmpty(title)) {
            return;
        }
        mHeaderStub = (ViewStub) rootView.findViewById(R.id.header_layout_panel);
        // Inflating the stub adds the bar; the placeholder view is then shown.
        mHeaderStub.inflate();
        mHeaderFakeView = rootView.findViewById(R.id.header_layout_panel_fake);
        mHeaderFakeView.setVisibility(View.VISIBLE);
        mHeaderLayout = rootView.findViewById(R.id.header_layout);
        mTitleView = (TextView) rootView.findViewById(R.id.tv_fragment_title);
        mTitleView.setText(title);
        mLeftBtn = (DuoImageView) rootView.findViewById(R.id.iv_left_btn);
        // Each button is optional in the header layout; it gets the shared listener and its init
        // hook runs only when it is found.
        if (mLeftBtn != null) {
            mLeftBtn.setOnClickListener(mClickListener);
            onLeftBtnInit();
        }
        mRightBtn = (DuoImageView) rootView.findViewById(R.id.iv_right_btn);
        if (mRightBtn != null) {
            mRightBtn.setOnClickListener(mClickListener);
            onRightBtnInit();
        }
        mRightTextBtn = (TextView) rootView.findViewById(R.id.tv_right_btn);
        if (mRightTextBtn != null) {
            mRightTextBtn.setOnClickListener(mClickListener);
            onRightTextInit();
        }

    }

}
