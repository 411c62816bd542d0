/*
 * Shows a user's profile screen: a collapsing header with avatar, name, counts, grade and VIP
 * badge, a follow or edit control, and a tabbed pager of that user's content. The bean passed in
 * through the intent is drawn at once in initAfterData, then the presenter reloads the user and
 * showUser swaps in the fresh bean and redraws. One's own profile gets an edit button and tabs
 * chosen from local account flags; other users get follow and message buttons, with tabs added
 * only when server data arrives. Follow actions toggle a shared selected state on both follow
 * buttons, and login events redraw the page.
 */
package com.melnodex.oldboy.ui.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.image.ImageLoader2;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.common.util.DataHolder;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.chat.ChatHelper;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.presenter.impl.UserPresenterImpl;
import com.melnodex.oldboy.presenter.user.UserContract;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.TabsAdapter;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.controller.AdminCtrl;
import com.melnodex.oldboy.ui.controller.FollowController;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.dialog.FirstLoginSuccessDialog;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.view.community.LivebcPlaybackFrg;
import com.melnodex.oldboy.ui.view.community.PostListFrg;
import com.melnodex.oldboy.ui.view.community.WonderLivebcPlaybackFrg;
import com.melnodex.oldboy.ui.view.frg.WebUploaderVideoListFrg;
import com.melnodex.oldboy.utils.CommonUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserDetailActivity extends BaseActivity<UserPresenterImpl> implements View.OnClickListener, UserContract.UserView {

    /**
     * Intent extra holding the int key returned by DataHolder.put, not the bean itself;
     * handleIntent reads it back with -1 as the missing value.
     */
    private static final String KEY_USER_IDENTIFY = "key_user_identify";

    private ImageView topBgView;
    private TextView titleNameView;
    private TextView topTitleNameView;
    private TextView descView;
    private TextView attentionNumView;
    private TextView attentionPromptView;
    private TextView fansNumView;
    private TextView fansPromptView;

    private FrameLayout attentionTopLayout;
    private TextView attentionTopView;
    private ProgressBar attentionTopProgress;

    private FrameLayout attentionTitleLayout;
    private TextView attentionTitleView;
    private ProgressBar attentionTitleProgress;
    private TextView editTopView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView headIv;
    private View sendMsgView;
    private View gradeLayout;
    private ImageView gradeIcon;
    private TextView gradeText;
    private ImageView vipIcon;

    private CollapsingToolbarLayout collapsingToolbar;

    private TabsAdapter tabsAdapter;

    /**
     * Starts as the bean from the intent and is replaced by showUser and by login events, so every
     * handler reads whichever bean is current.
     */
    private UserBean userBean;

    private TextView ddNumberView;

    private static final String KEY_IS_FIRST_LOGIN = "key_is_first_login";

    /**
     * Read in handleIntent; when true, initAfterData shows the first-login dialog once the page is
     * set up.
     */
    private boolean isFirstLogin;

    public static void start(final Context context, UserBean userBean) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra(KEY_USER_IDENTIFY, DataHolder.put(userBean));
        context.startActivity(intent);
    }

    /**
     * Same as start but also sets the first-login flag that initAfterData checks.
     */
    public static void startFirstLogin(final Context context, UserBean userBean, boolean isFirstLogin) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra(KEY_USER_IDENTIFY, DataHolder.put(userBean));
        intent.putExtra(KEY_IS_FIRST_LOGIN, isFirstLogin);
        context.startActivity(intent);
    }

    /**
     * Lets the collapsing header draw behind the status bar: translucent bars on API levels above
     * 19, a transparent status bar color on Lollipop and later, and layout flags that extend
     * content under the system bars.
     */
    @Override
    protected void beforeContentView() {
        int version = Build.VERSION.SDK_INT;
        if (version > 19) {
            // Translucent status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Translucent navigation bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Swaps both follow buttons between label and spinner and disables them while a request runs.
     * Only failure paths call setLoading(false); on success updateFollowButtons hides the spinners
     * and shows the labels instead.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            attentionTitleLayout.setEnabled(false);
            attentionTopLayout.setEnabled(false);
            attentionTitleProgress.setVisibility(View.VISIBLE);
            attentionTopProgress.setVisibility(View.VISIBLE);
            attentionTitleView.setVisibility(View.GONE);
            attentionTopView.setVisibility(View.GONE);
        } else {
            if (attentionTitleLayout != null && attentionTopProgress != null) {
                attentionTitleLayout.setEnabled(true);
                attentionTopLayout.setEnabled(true);
                attentionTitleProgress.setVisibility(View.GONE);
                attentionTopProgress.setVisibility(View.GONE);
                attentionTitleView.setVisibility(View.VISIBLE);
                attentionTopView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses UserManager's local follow state for the suid, not the bean's is_followee flag, so it
     * reflects follows made elsewhere in the session; on one's own profile the follow controls are
     * hidden and editing is offered.
     */
    private void checkFollowState() {
        if (UserManager.getInstance().isUser(userBean)) {
            editTopView.setVisibility(View.VISIBLE);
            attentionTitleLayout.setVisibility(View.GONE);
            attentionTitleView.setVisibility(View.GONE);
            attentionTopLayout.setVisibility(View.GONE);
            attentionTopView.setVisibility(View.GONE);
        } else {
            editTopView.setVisibility(View.GONE);
            updateFollowButtons(UserManager.getInstance().isFollowing(userBean.getSuid()));
        }
    }

    /**
     * Called from the confirm dialog's positive button. The dialog is dismissed right away, while
     * the result arrives later through the callback.
     */
    private void unfollowUser(CommonDialog dialog) {
        setLoading(true);
        FollowController.unfollow(userBean, new FollowController.FollowCallback() {
            @Override
            public void onFailed() {
                setLoading(false);
            }

            @Override
            public void onSuccess() {
                updateFollowButtons(false);
                if (UserDetailActivity.this.fansNumView != null) {
                    // Adjusts the displayed fan count locally instead of reloading. Text that
                    // parses to 0 or fails to parse (-1) is left as is; for example "12" becomes
                    // "11".
                    String numStr = fansNumView.getText().toString();
                    int num = CountFormatter.parse(numStr, -1);
                    if (num > 0) {
                        fansNumView.setText(CountFormatter.format(--num));
                    }
                }
            }
        });
        dialog.dismiss();
    }

    // View OnClickListener
    private void onBackClick(View v) {
        finish();
    }

    /**
     * The title-bar button is a proxy: when selected (already following) it acts as the
     * private-message button, otherwise it triggers the same follow flow as the header button.
     */
    private void onAttentionTitleClick(View v) {
        if (attentionTitleView != null) {
            if (attentionTitleLayout.isSelected()) {
                sendMsgView.performClick(); // 私信
            } else {
                attentionTopView.performClick(); // 关注
            }
        }
    }

    private void onFansPromptClick(View v) {
        if (fansNumView != null) {
            fansNumView.performClick();
        }
    }

    /**
     * Order matters: a logged-out user is sent to login before anything else, self-follow is
     * refused, then the selected state set by updateFollowButtons decides between
     * confirm-and-unfollow and follow.
     */
    private void onAttentionClick(View v) {
        if (attentionTopView == null || attentionTitleView == null) {
            return;
        }
        if (!UserManager.getInstance().isLoggedIn()) {
            UserLoginActivity.startWithUploadPage(this, false);
            return;
        }
        if (UserManager.getInstance().isUser(userBean)) {// 自己不能关注自己
            CustomToast.show("对自己不能进行该操作哦");
            return;
        }
        // 已关注，再点就是取消关注
        if (attentionTopLayout.isSelected()) {
            new CommonDialog.Builder(UserDetailActivity.this).setCanceledOnTouchOutside(true).setCancelable(true).setMessage("您确定要取消关注吗？")
                    .setPositiveButton("确定", (dlg) -> unfollowUser(dlg))
                    .setNegativeButton("取消", null).show();

        } else {
            setLoading(true);
            FollowController.followUser(userBean, false, new FollowController.FollowCallback() {
                @Override
                public void onFailed() {
                    setLoading(false);
                }

                @Override
                public void onSuccess() {
                    updateFollowButtons(true);
                    if (fansNumView != null) {
                        String numStr = fansNumView.getText().toString();
                        // Increments the shown fan count; unlike unfollow, 0 is accepted so "0"
                        // becomes "1", and unparsable text (-1) is left unchanged.
                        int num = CountFormatter.parse(numStr, -1);
                        if (num >= 0) {
                            fansNumView.setText(CountFormatter.format(++num));
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the profile editor with the avatar as a shared-element transition pair, using the
     * avatar's transition name.
     */
    private void onEditClick(View v) {
        if (userBean != null) {
            String transitionName = ViewCompat.getTransitionName(headIv);
            Pair<View, String> headIvPair = Pair.create((View) headIv, transitionName);

            EditUserInfoActivity.start(this, userBean, headIvPair);
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_EDIT_USER_INFO");
        }
    }

    /**
     * Returns true to consume the long press only when the viewer is an admin; otherwise the press
     * is not handled.
     */
    private boolean onAvatarLongClick(View v) {
        if (userBean != null && UserManager.getInstance().isAdmin()) {// 只有管理员才可以查看用户信息.
            AdminCtrl.showUserInfo(this, userBean);
            return true;
        }
        return false;
    }

    /**
     * Fades the title-bar name and follow button in over the last third of the collapse range.
     * With a scroll range of 300, total is 100: at offset -250 fadeOffset is 50 and alpha 0.5, at
     * -300 alpha is 1. Both views are only clickable once the offset reaches two thirds (200
     * here).
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (attentionTitleLayout != null && titleNameView != null) {
            int total = appBarLayout.getTotalScrollRange() / 3;
            int fadeOffset = Math.abs(verticalOffset) - total - total;
            attentionTitleLayout.setAlpha(1F * fadeOffset / total);
            titleNameView.setAlpha(1F * fadeOffset / total);
            if (Math.abs(verticalOffset) >= (total * 2)) {
                attentionTitleLayout.setEnabled(true);
                titleNameView.setEnabled(true);
            } else {
                attentionTitleLayout.setEnabled(false);
                titleNameView.setEnabled(false);
            }
        }
    }

    /**
     * Only one's own followee list can be opened; the tap does nothing on other profiles.
     */
    private void onAttentionNumClick(View v) {
        if (UserManager.getInstance().isUser(userBean)) {
            UserFollowActivity.start(this, 1001);
        }
    }

    private void onAttentionPromptClick(View v) {
        if (attentionNumView != null) {
            attentionNumView.performClick();
        }
    }

    /**
     * The fan list opens the same activity as the followee list, told apart by the mode value
     * passed to it.
     */
    private void onFansNumClick(View v) {
        if (UserManager.getInstance().isUser(userBean)) {// 只有自己才可以查看自己的粉丝.
            UserFollowActivity.start(this, 1000);
        }
    }

    /**
     * Called at the end of initViews, because every field it dereferences must already have been
     * looked up.
     */
    private void bindClickListeners() {
        findViewById(R.id.title_back_iv).setOnClickListener(v -> onBackClick(v));
        attentionTitleView.setOnClickListener(v -> onAttentionTitleClick(v));
        attentionTopView.setOnClickListener(v -> onAttentionClick(v));
        editTopView.setOnClickListener(v -> onEditClick(v));
        headIv.setOnLongClickListener(v -> onAvatarLongClick(v));
        ((AppBarLayout) findViewById(R.id.appbar_view)).addOnOffsetChangedListener(
                (appBarLayout, verticalOffset) -> onAppBarOffsetChanged(appBarLayout, verticalOffset));
        attentionNumView.setOnClickListener(v -> onAttentionNumClick(v));
        attentionPromptView.setOnClickListener(v -> onAttentionPromptClick(v));
        fansNumView.setOnClickListener(v -> onFansNumClick(v));
        fansPromptView.setOnClickListener(v -> onFansPromptClick(v));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_detail;
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Closes the page if the DataHolder key resolves to nothing, or if the bean has neither a
     * positive suid nor a usable token. initViews reads userBean, so it relies on this having set
     * it first.
     */
    @Override
    protected void handleIntent(Intent intent) {
        userBean = (UserBean) DataHolder.get(getIntent().getIntExtra(KEY_USER_IDENTIFY, -1));
        if (userBean == null) {
            CustomToast.show("无法打开页面！");
            finish();
            return;
        }
        if (userBean.getSuid() <= 0 && TextHelper.isBlankOrZero(userBean.getUtoken())) {
            CustomToast.show("获取用户信息失败！");
            finish();
            return;
        }
        isFirstLogin = getIntent().getBooleanExtra(KEY_IS_FIRST_LOGIN, false);
    }

    /**
     * Draws the intent bean right away, then asks the presenter to load the user by suid; the
     * result comes back through showUser.
     */
    @Override
    protected void initAfterData(Bundle savedInstanceState) {
        refreshUserInfo();
        ddNumberView.setText(String.format("多多号：%s", userBean.getSuid()));
        if (userBean != null) {
            mPresenter.loadUser(userBean.getSuid());
        }

        if (isFirstLogin) {
            FirstLoginSuccessDialog dialog = new FirstLoginSuccessDialog(this);
            dialog.show();
        }
    }

    /**
     * Looks up every view, sets up the tab pager, then branches on whether the profile is one's
     * own. Self-only click targets (description, name, avatar) get the activity as listener here;
     * onClick routes them to the editor.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        collapsingToolbar = findViewById(R.id.collapsing_toolbar_view);
        topBgView = (ImageView) findViewById(R.id.top_bg_iv);
        findViewById(R.id.appbar_view);
        findViewById(R.id.top_bg_rl);
        titleNameView = (TextView) findViewById(R.id.title_name_tv);
        ddNumberView = (TextView) findViewById(R.id.dd_number_tv);
        topTitleNameView = (TextView) findViewById(R.id.top_title_name_tv);
        headIv = (ImageView) findViewById(R.id.user_head_iv);
        attentionNumView = (TextView) findViewById(R.id.attention_num_tv);
        attentionPromptView = (TextView) findViewById(R.id.attention_prompt_tv);
        fansNumView = (TextView) findViewById(R.id.fans_num_tv);
        fansPromptView = (TextView) findViewById(R.id.fans_prompt_tv);

        sendMsgView = findViewById(R.id.send_msg_tv);
        vipIcon = (ImageView) findViewById(R.id.iv_vip);

        sendMsgView.setOnClickListener(this);

        attentionTopLayout = (FrameLayout) findViewById(R.id.attention_top_fl);
        attentionTopView = (TextView) findViewById(R.id.attention_top_tv);
        attentionTopProgress = (ProgressBar) findViewById(R.id.attention_top_pb);

        attentionTitleLayout = (FrameLayout) findViewById(R.id.attention_title_fl);
        attentionTitleView = (TextView) findViewById(R.id.attention_title_tv);
        attentionTitleProgress = (ProgressBar) findViewById(R.id.attention_title_pb);

        editTopView = (TextView) findViewById(R.id.edit_top_tv);

        descView = (TextView) findViewById(R.id.desc_tv);

        tabLayout = (TabLayout) findViewById(R.id.tab_view);
        viewPager = (ViewPager) findViewById(R.id.pager_view);

        gradeLayout = findViewById(R.id.fl_user_grade);
        gradeIcon = findViewById(R.id.iv_user_grade);
        gradeText = findViewById(R.id.tv_user_grade);

        tabsAdapter = new TabsAdapter(this, getSupportFragmentManager(), viewPager);
        viewPager.setAdapter(tabsAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // The tabs for one's own profile are built here from local account flags. For other users
        // they are added in showUser once the server data arrives, so this adapter starts
        // empty for them.
        if (UserManager.getInstance().isUser(userBean)) {
            editTopView.setVisibility(View.VISIBLE);
            attentionTitleLayout.setVisibility(View.GONE);
            attentionTitleView.setVisibility(View.GONE);
            attentionTopLayout.setVisibility(View.GONE);
            sendMsgView.setVisibility(View.GONE);
            attentionTopView.setVisibility(View.GONE);
            descView.setOnClickListener(this);

            headIv.setOnClickListener(this);
            topTitleNameView.setOnClickListener(this);

            if (UserManager.getInstance().isWebUploader()) {
                tabsAdapter.addTab("长视频", "长视频", WebUploaderVideoListFrg.class, WebUploaderVideoListFrg.createArguments(userBean.getSuid()));
            }
            tabsAdapter.addTab("帖子", "帖子", PostListFrg.class, PostListFrg.buildArguments(true, userBean.getSuid(), userBean.getUtoken(), null, 999999991));
            // Streamer tabs share one SimpleUserInfo built from the name, suid and icon (falling
            // back to picurl when the icon is empty).
            if (UserManager.getInstance().isStreamer()) {// 主播
                SimpleUserInfo info = new SimpleUserInfo(userBean.getName(), userBean.getSuid(), StringUtils.isEmpty(userBean.getIcon()) ? userBean.getPicurl() : userBean.getIcon());
                info.followers = userBean.getFollowee_count();
                tabsAdapter.addTab("精彩片段", "精彩片段", WonderLivebcPlaybackFrg.class, WonderLivebcPlaybackFrg.newArguments(info));
                tabsAdapter.addTab("直播", "直播", LivebcPlaybackFrg.class, LivebcPlaybackFrg.createArguments(info));
            }

            tabsAdapter.addTab("评论", "评论", UserCommentFragment.class, UserCommentFragment.createArguments(userBean.getSuid()));
            // Keeping every tab offscreen-alive means switching tabs never recreates their
            // fragments.
            viewPager.setOffscreenPageLimit(tabsAdapter.getCount());
        } else {
            editTopView.setVisibility(View.GONE);
            if (UserManager.getInstance().isLoggedIn()) {
                updateFollowButtons(userBean.isIs_followee());
            } else {
                updateFollowButtons(false);
            }
        }

        // A single tab needs no tab strip. This check runs again in showUser after tabs are
        // added.
        if (tabsAdapter.getCount() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }
        checkFollowState();

        bindClickListeners();
    }


    /**
     * Does nothing on one's own profile. Otherwise it shows both follow buttons, hides their
     * spinners, and sets the shared selected state that onAttentionClick and onAttentionTitleClick
     * read. A follow only shows when the viewer is logged in, so a stale flag cannot show
     * "followed" after logout.
     */
    private void updateFollowButtons(boolean isFollowed) {
        if (!UserManager.getInstance().isUser(userBean)) {
            attentionTitleLayout.setVisibility(View.VISIBLE);
            attentionTitleView.setVisibility(View.VISIBLE);
            attentionTitleProgress.setVisibility(View.GONE);
            attentionTopLayout.setVisibility(View.VISIBLE);
            attentionTopView.setVisibility(View.VISIBLE);
            attentionTopProgress.setVisibility(View.GONE);

            if (UserManager.getInstance().isLoggedIn() && isFollowed) {
                attentionTopLayout.setSelected(true);
                attentionTitleLayout.setSelected(true);
                attentionTopView.setText("已关注");
                attentionTitleView.setText("私信");
                attentionTopLayout.setBackgroundResource(R.drawable.btn_attention_bg);
            } else {
                attentionTopLayout.setSelected(false);
                attentionTitleLayout.setSelected(false);
                attentionTopLayout.setBackgroundResource(R.drawable.btn_verify_bg);
                attentionTopView.setText("+ 关注");
                attentionTitleView.setText("+ 关注");
            }
        }
    }

    /**
     * Redraws the header from userBean; safe to call again after any bean swap. The grade badge is
     * only made visible when the grade is above 0 and is not hidden again otherwise.
     */
    private void refreshUserInfo() {
        if (userBean == null) {
            return;
        }
        if (!TextUtils.isEmpty(userBean.getBg())) {
            // Background is downscaled to 500x500 and blurred before display.
            ImageLoader2.load(this, userBean.getBg(), topBgView, ImageLoader2.ImageOptions.create().blur(8, 2).resize(500, 500));
        }
        if (!TextUtils.isEmpty(userBean.getIcon())) {
            AvatarLoader.load(userBean.getIcon(), headIv);
        } else {
            AvatarLoader.load(userBean.getPicurl(), headIv);
        }
        titleNameView.setText(userBean.getName());
        topTitleNameView.setText(userBean.getName());
        fansNumView.setText(CountFormatter.format(userBean.getFollower_count()));
        attentionNumView.setText(CountFormatter.format(userBean.getFollowee_count()));
        // A blank or zero description falls back to a prompt inviting the user to describe
        // themselves.
        if (!TextHelper.isBlankOrZero(userBean.getDesp())) {
            descView.setText(userBean.getDesp());
        } else {
            descView.setText("用一句话来介绍一下自己吧～");
        }
        int grade = userBean.getGrade();
        if (grade > 0) {
            gradeLayout.setVisibility(View.VISIBLE);
            CommonUtils.setLevelViews(grade, gradeLayout, gradeText, gradeIcon);
        }

        // The badge appears only when VIP info exists; the icon then tells active VIP from
        // expired.
        if (userBean.getVipInfo() != null) {
            vipIcon.setVisibility(View.VISIBLE);
            if (userBean.isVip()) {
                vipIcon.setBackgroundResource(R.drawable.vip_icon);
            } else {
                vipIcon.setBackgroundResource(R.drawable.vip_expire_icon);
            }
        }

    }

    /**
     * Receives the freshly loaded user. For one's own profile, the session token and followee list
     * are copied onto the new bean before it replaces userBean. For others, the follow state and
     * tabs come from this bean, and each call appends the tabs to the adapter.
     */
    @Override
    public void showUser(UserBean bean) {
        if (UserManager.getInstance().isUser(userBean)) {
            bean.setUtoken(UserManager.getInstance().getUtoken());
            if (UserManager.USER_DATA != null) {
                bean.setAll_followees(UserManager.USER_DATA.getAll_followees());
            }
        } else {
            updateFollowButtons(bean.isIs_followee());
            if (bean.getIsWebUploader()) {
                // 长视频
                tabsAdapter.addTab("长视频", "长视频", WebUploaderVideoListFrg.class, WebUploaderVideoListFrg.createArguments(userBean.getSuid()));
            }
            // 帖子
            tabsAdapter.addTab("帖子", "帖子", PostListFrg.class, PostListFrg.buildArguments(true, userBean.getSuid(), userBean.getUtoken(), null, 999999991));
            // 直播
            if (bean.getStreamer() == 1 && AdManager.getInstance().isLiveTabEnabled()) {
                SimpleUserInfo info = new SimpleUserInfo(bean.getName(), bean.getSuid(), StringUtils.isEmpty(bean.getIcon()) ? bean.getPicurl() : bean.getIcon());
                info.followers = bean.getFollowee_count();
                tabsAdapter.addTab("精彩片段", "精彩片段", WonderLivebcPlaybackFrg.class, WonderLivebcPlaybackFrg.newArguments(info));
                tabsAdapter.addTab("直播", "直播", LivebcPlaybackFrg.class, LivebcPlaybackFrg.createArguments(info));
            }
            viewPager.setOffscreenPageLimit(tabsAdapter.getCount());
            // Repeats the single-tab check from initViews now that tabs exist, and shows the strip
            // again when there is more than one tab.
            if (tabsAdapter.getCount() <= 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }
        }
        userBean = bean;
        refreshUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            if (userBean != null) {
                mPresenter.loadUser(userBean.getSuid());
            }
        }
    }

    /**
     * Handles views registered with the activity as listener: the self-only edit targets and the
     * message button set in initViews.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.desc_tv:
            case R.id.top_title_name_tv:
            case R.id.user_head_iv:
                if (userBean != null) {
                    Pair<View, String> headIvPair = Pair.create((View) headIv, ViewCompat.getTransitionName(headIv));

                    EditUserInfoActivity.start(this, userBean, headIvPair);

                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_EDIT_USER_INFO");
                }
                break;
            case R.id.send_msg_tv:
                // A fast-click guard prevents opening the chat twice from a double tap.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                AnalyticsManager.Ins_Analytics.sendEvent("event_im_c2c_click", "用户详情页面");
                ChatHelper.getInstance().openChat(this, userBean.getSuid(), userBean.getName(), userBean.getPicurl());
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof LoginStateEvent) {
            if (UserManager.getInstance().isUser(userBean)) {
                userBean = UserManager.USER_DATA;
                refreshUserInfo();
            }

        } else if (event instanceof LoginSuccessEvent) {
            if (UserManager.getInstance().isUser(userBean)) {
                userBean = UserManager.USER_DATA;
            }
            checkFollowState();
        }

    }
}
