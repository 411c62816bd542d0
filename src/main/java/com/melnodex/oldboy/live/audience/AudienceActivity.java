/*
 * Shows live rooms as vertical pages in a pager, one AudienceFragment per RoomInfo from the
 * launching Intent, and fetches more pages when the last one is selected while hasMore holds.
 * Rooms are deduplicated by streamer suid, and roomInfos, suidList and fragments grow together so
 * pager positions index fragments directly. A main-looper Handler runs two self-reposting loops: a
 * login prompt every 180 s (first after 60 s) while logged out, and a watch-time tick every 5 s
 * until today's prize count reaches 1. EventBus events stop or start these loops, add lottery
 * chances and slide in a tip bar, while clicks open the lottery dialogs.
 */
package com.melnodex.oldboy.live.audience;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.ui.view.hvviewpager.VViewPager;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.type.AddLotteryType;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.LoadingEvent;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.event.model.LotteryTypeEvent;
import com.melnodex.oldboy.event.model.UpdateEvent;
import com.melnodex.oldboy.live.dialog.GiftDialog;
import com.melnodex.oldboy.live.dialog.LotteryDialog;
import com.melnodex.oldboy.live.dialog.LotteryDialogXcoin;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.MLVBLiveRoom;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners.CacheListener;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.service.DuoService;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.LivePageAdapterV2;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.dialog.UserLoginDialog;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.widget.VerticalSwipeRefreshLayout;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.PhoneLoginUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 页面最终启动的fragment为{@link AudienceFragment}
 */
public class AudienceActivity extends BaseActivity
                                              implements ViewPager.OnPageChangeListener,
                                                         View.OnClickListener{

    private static final String TAG = AudienceActivity.class.getName();
    /**
     * What codes for the two loops in messageHandler; each branch reposts its own code, so
     * removeMessages with that code is what stops a loop.
     */
    private static final int LOGIN_CHECK_MSG = 100001;
    private static final int CHANCE_CHECK_MSG = 100002;
    /** 直播间数据的集合 */
    private ArrayList<RoomInfo> roomInfos;
    private VerticalSwipeRefreshLayout refreshLayout;
    /** 初始显示的位置 */
    private int startPosition;
    private VViewPager viewPager;
    /**
     * Parallel to roomInfos: initViews and appendRooms add to both in the same order, and
     * pauseCurrentFragment, resumeCurrentFragment and onBackPressed look up the pager's current
     * item here.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Suids of rooms already paged; appendRooms skips any room whose suid is listed, so a page
     * overlapping earlier rooms adds no duplicate fragments.
     */
    private ArrayList<Integer> suidList = new ArrayList<>();
    private UserLoginDialog loginDialog;
    /**
     * Set in onPause so onResume resumes playback only after a real pause, not on the first resume
     * after creation.
     */
    private boolean isPaused;
    /**
     * Set in initViews; onDestroy reports the whole seconds since then.
     */
    private long startTime;

    private long lastShowTime;
    /**
     * True while a room request is in flight; loadRooms returns early while it is set.
     */
    private boolean isLoadingRooms;
    /**
     * Next page number to request; initViews seeds it as roomInfos.size() / pageSize, e.g. 23
     * rooms with pageSize 10 give page 2.
     */
    private int pageIndex;
    private LivePageAdapterV2 pageAdapter;
    private boolean isDragging;
    private boolean unusedFlag;
    private View lotteryEntryView;
    private boolean openGiftOnStart;
    public static AudienceActivity mIns;
    /**
     * Restarts the login loop 180 s after the login dialog closes; removing any pending check
     * first keeps a single check queued.
     */
    private UserLoginDialog.DismissListener loginDismissListener = new UserLoginDialog.DismissListener() {
        @Override
        public void onDismiss() {
            if(messageHandler != null) {
                messageHandler.removeMessages(LOGIN_CHECK_MSG);
                messageHandler.sendEmptyMessageDelayed(LOGIN_CHECK_MSG,180000);
            }
        }
    };
    /**
     * Overwritten in initViews from the has_more extra (default false), then updated by
     * appendRooms after each response.
     */
    private boolean hasMore = true;
    /**
     * A response with fewer rooms than this marks the list as finished.
     */
    private int pageSize = 10;
    private int chanceCount;
    /**
     * Bound to the main looper so its branches can show dialogs and touch views.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case LOGIN_CHECK_MSG:
                    // Logging in ends the loop: returning here skips the repost at the end.
                    if(UserManager.getInstance().isLoggedIn()) {
                        return;
                    }
                    // With no started activities the prompt is put off, and the check is tried
                    // again in 60 s instead of 180 s.
                    if(!App.getApp().hasStartedActivities()){
                        messageHandler.sendEmptyMessageDelayed(LOGIN_CHECK_MSG, 60*1000);
                        return;
                    }
                    Activity currentActivity = App.getContext().getCurrentActivity();
                    // The prompt only appears while an AudienceActivity is in front and no login
                    // dialog is already showing; otherwise control falls through to the repost.
                    if(currentActivity instanceof AudienceActivity){
                        if(loginDialog == null || loginDialog.getDialog() == null || !loginDialog.getDialog().isShowing()){
                            AnalyticsManager.Ins_Analytics.sendEvent("audience_login_auto_show");
                            Logger.debug(TAG,"\u767b\u5f55dialog\u81ea\u52a8\u5f39\u51fa\u5566======");
                            // Uses PhoneLoginUtils with the argument 10003 when it reports its
                            // environment available; otherwise shows a UserLoginDialog on that
                            // activity with the dismiss listener that restarts the loop.
                            if(PhoneLoginUtils.getInstance().isEnvAvailable()) {
                                PhoneLoginUtils.getInstance().login(10003);
                            }else{
                                loginDialog = UserLoginDialog.newInstance();
                                loginDialog.show(((AudienceActivity)currentActivity).getSupportFragmentManager(), "UserLoginDialog");
                                loginDialog.setDismissListener(loginDismissListener);
                            }
                            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM","\u770b\u76f4\u64ad\u81ea\u52a8\u5f39\u51fa");

                        }

                    }
                    // Reposted on every pass while the user stays logged out, whether or not a
                    // prompt was shown.
                    messageHandler.sendEmptyMessageDelayed(LOGIN_CHECK_MSG,180000);
                    break;
                case CHANCE_CHECK_MSG:
                    // Stops once today's prize count is at least 1; otherwise credits 5000 ms of
                    // watch time and reposts for 5 s later, so each tick records the interval that
                    // has just passed.
                    int count = DataManager.getTodayWatchLbcPrizeCount();
                    if(count >= 1){
                        return;
                    }
                    DataManager.addWatchLbcDuration(5 * 1000);
                    messageHandler.sendEmptyMessageDelayed(CHANCE_CHECK_MSG, 5 * 1000);
                    break;
            }
        }
    };


    /**
     * Parses the response's "data" string into RoomInfo objects and appends the new ones. An empty
     * list clears hasMore and keeps pageIndex; a short page, e.g. 7 of 10, clears hasMore but
     * still appends and advances; a full page keeps hasMore true.
     */
    private void appendRooms(JSONObject result){
        // Late network callbacks can arrive while the activity is finishing; they are dropped
        // before touching the adapter.
        if(isFinishing() || isDestroyed())
        {
            return;
        }
        isLoadingRooms = false;
        String datas = JsonUtils.getString(result, "data", "");
        List<RoomInfo> rooms = JsonUtils2.parseList(datas, RoomInfo.class);
        if(CollectionUtils.isEmpty(rooms)){
            hasMore = false;
            return;
        }else if(rooms.size() < pageSize){
            hasMore = false;
        }else{
            hasMore = true;
        }
        // This advances once per non-empty response. A cache hit also calls appendRooms, but
        // loadRooms restores pageIndex afterwards, so only the remote result moves it on.
        pageIndex++;
        // Room order from the server is kept; only rooms with an unseen suid get a fragment.
        for(int i = 0; i < rooms.size(); i++){
            RoomInfo roomInfo = rooms.get(i);
            if(!suidList.contains(roomInfo.streamer.suid)){
                suidList.add(roomInfo.streamer.suid);
                roomInfos.add(roomInfo);
                fragments.add(AudienceFragment.newInstance(roomInfo));
            }
        }
        // The adapter receives the whole list again, including pages added earlier.
        pageAdapter.setFragments(fragments);
    }

    /**
     * Posts an encrypted empty JSON body to the wheel-chance endpoint. A wheel_game_chances above
     * 0 replaces the stored chance count; a missing key reads as -1 and leaves it unchanged. The
     * room then gets a custom "wheel_chance" message either way. Errors are only logged.
     */
    private void fetchWheelChances(){
        RequestUrl chance_api = NetworkApi.reportWheelChance();
        DuoHttpRequestFactory.newJsonRequest()
                .asyncJsonPostEncrypt(chance_api, new JSONObject(), new RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(JSONObject result) {
                        if(result != null && !isFinishing() && !isDestroyed()){
                            int chance = JsonUtils.getInt(result,"wheel_game_chances",-1);
                            if(chance > 0) {
                                UserManager.getInstance().setWheelGameChance(chance);
                            }
                            MLVBLiveRoom.sharedInstance(AudienceActivity.this).sendRoomCustomMsg("wheel_chance","watch_time",null);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                        Logger.debug(TAG,error.message);
                    }
                });
    }

    /**
     * Requests page pageIndex of size pageSize, taking both a cache result and a remote result.
     * remoteDone is a one-element array so the anonymous listeners can share and change it; once
     * the remote answer or an error arrives, a later cache result is ignored.
     */
    private void loadRooms(final boolean fromCache){
        if(isLoadingRooms){
            return;
        }
        isLoadingRooms = true;
        RequestUrl api = NetworkApi.getLivebcList(-1,pageIndex,pageSize);
        final boolean[] remoteDone = {false};
        DuoHttpRequestFactory.newJsonRequest().asyncGet(api, new CacheListener<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject result) {
                if(remoteDone[0]){
                    return;
                }
                // appendRooms clears isLoadingRooms, so it is set again here because the remote
                // request is still pending. Example: pageIndex 2 and a cached page of 10 rooms;
                // pageIndex goes back to 2, then the remote copy of those rooms adds no fragments
                // because their suids are known, and moves pageIndex to 3.
                int page = pageIndex;
                appendRooms(result);
                pageIndex = page;
                isLoadingRooms = true;
            }
        }, true, new RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject result) {
                remoteDone[0] = true;
                appendRooms(result);
            }
        }, new ErrorListener() {
            @Override
            public void onError(HttpError error) {
                // Clearing the flag lets the next selection of the last page retry the same
                // pageIndex.
                remoteDone[0] = true;
                isLoadingRooms = false;
            }
        }, fromCache);
    }

    /**
     * Starts the watch-time loop with a first tick after 5 s, but only if today's prize count is
     * below 1.
     */
    private void scheduleChanceCheck(){

        chanceCount = DataManager.getTodayWatchLbcPrizeCount();
        if(chanceCount < 1) {

            messageHandler.sendEmptyMessageDelayed(CHANCE_CHECK_MSG,5000);
        }

    }

    /**
     * Opens one room with hasMore true; since 1 / pageSize is 0, initViews loads the first server
     * page at once.
     */
    public static void startSingleRoom(Context context, RoomInfo entity) {
        ArrayList<RoomInfo> lives = new ArrayList<>();
        lives.add(entity);
        startRoomList(context, lives, 0, true);
    }

    public static void startRoomList(Context context, ArrayList<RoomInfo> roomList, int startIndex,boolean hasMore) {
        startWithOptions(context, roomList, startIndex,hasMore, false);
    }

    /**
     * The extra keys written here are the ones initViews reads; changing one side needs the other.
     */
    public static void startWithOptions(Context context, ArrayList<RoomInfo> roomList, int startIndex,boolean hasMore,boolean openGift){
        Intent intent = new Intent(context, AudienceActivity.class);
        intent.putParcelableArrayListExtra("data_list", roomList);
        intent.putExtra("position", startIndex);
        intent.putExtra("has_more",hasMore);
        intent.putExtra("open_gift",openGift);
        context.startActivity(intent);
    }

    /**
     * Same as startSingleRoom, but initViews also opens the gift dialog at once.
     */
    public static void startAndOpenGift(Context context,RoomInfo room){
        ArrayList<RoomInfo> lives = new ArrayList<>();
        lives.add(room);
        startWithOptions(context, lives, 0,true, true);
    }

    /**
     * With no fragments there is nothing to show, so the activity finishes; otherwise only the
     * page under the pager's current item is paused.
     */
    public void pauseCurrentFragment(){
        if(CollectionUtils.isEmpty(fragments)){
            finish();
            return;
        }
        int pos = viewPager.getCurrentItem();
        Fragment fragment = fragments.get(pos);
        if(fragment instanceof AudienceFragment){
            ((AudienceFragment) fragment).pausePlayback();
        }
    }

    /**
     * Called from onResume after a pause; with no fragments the activity finishes.
     */
    public void resumeCurrentFragment(){
        if(CollectionUtils.isEmpty(fragments)){
            finish();
            return;
        }
        int pos = viewPager.getCurrentItem();
        Fragment fragment = fragments.get(pos);
        if(fragment instanceof AudienceFragment){
            ((AudienceFragment) fragment).resumePlayback();
        }
    }

    private DialogFragment lotteryDialog;
    private View lotteryNotiView;
    private TextView lotteryNotiText;
    /**
     * Any lottery dialog still showing is dismissed first so the two dialogs do not stack.
     */
    public void showGiftDialog(){
        if(lotteryDialog != null && lotteryDialog.getDialog() != null && lotteryDialog.getDialog().isShowing()){
            lotteryDialog.dismiss();
        }
        GiftDialog.newInstance(2)
                .show(getSupportFragmentManager(), "giftDialog");
    }

    /**
     * 展开或收起抽奖提示条，展开后5秒自动收起
     * @param close 为true时收起
     */
    public void animateLotteryTip(boolean close) {
        // Grows the tip bar's height from 0 to 50 dp, or shrinks it from 50 to 0 when close is
        // true, over 300 ms by rewriting its layout params each frame. Each opening posts its own
        // close on the tip view 5 s later.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 50);
        if(close){
            valueAnimator = ValueAnimator.ofInt(50, 0);
        }
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int now = (Integer) animation.getAnimatedValue();
                if(lotteryNotiView != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lotteryNotiView.getLayoutParams();
                    layoutParams.height = (int) DensityUtils2.dpToPx(now);
                    lotteryNotiView.setLayoutParams(layoutParams);
                }
            }
        });
        valueAnimator.start();
        if(close){
            return;
        }
        lotteryNotiView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(lotteryNotiView == null){
                    return;
                }
                animateLotteryTip(true);
            }
        },5000);

    }
    /**
     * Goes through the entry view's click listener, which initViews sets to this activity, so it
     * takes the rl_lottery_dialog branch of onClick.
     */
    public void clickLotteryEntry(){
        if(lotteryEntryView != null){
            lotteryEntryView.performClick();
        }
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * The current page handles back first; handleBack returning true consumes the press, otherwise
     * the activity's default handling runs.
     */
    @Override
    public void onBackPressed() {
        if(CollectionUtils.isEmpty(fragments)){
            super.onBackPressed();
            return ;
        }
        int pos = viewPager.getCurrentItem();
        Fragment fragment = fragments.get(pos);
        if(fragment instanceof AudienceFragment){
            boolean cur = ((AudienceFragment) fragment).handleBack();
            if(cur){
                return;
            }
        }
        super.onBackPressed();
    }

    // 直播间抽奖部分逻辑
    private ImageView smallLotteryIcon;
    /**
     * The entry view and the tip bar open the same dialog type: LotteryDialog when chance lottery
     * is on, else LotteryDialogXcoin. Each click creates a new one and keeps it in lotteryDialog
     * so showGiftDialog can dismiss it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_lottery_dialog:
                AnalyticsManager.Ins_Analytics.sendEvent("ENTER_WHEEL_GAME_FROM","lbc_room");
                if(AdManager.getInstance().isChanceLotteryEnabled()) {
                    lotteryDialog = new LotteryDialog();
                }else{
                    lotteryDialog = new LotteryDialogXcoin();
                }
                lotteryDialog.show(getSupportFragmentManager(),"LotteryDialog");
                break;
            // Hides the lottery entry view of this activity.
            case R.id.iv_close:
                AnalyticsManager.Ins_Analytics.sendEvent("close_lbc_wheel_game");
                lotteryEntryView.setVisibility(View.GONE);
                break;
            case R.id.ll_lottery_noti:
                AnalyticsManager.Ins_Analytics.sendEvent("click_wheel_chance_tip");
                AnalyticsManager.Ins_Analytics.sendEvent("ENTER_WHEEL_GAME_FROM","lbc_top_noti");
                if(AdManager.getInstance().isChanceLotteryEnabled()) {
                    lotteryDialog = new LotteryDialog();
                }else{
                    lotteryDialog = new LotteryDialogXcoin();
                }
                lotteryDialog.show(getSupportFragmentManager(),"LotteryDialog");
                break;
        }
    }

    /**
     * Removing every pending message stops both loops so they cannot fire after destruction. The
     * watch time uses integer division, e.g. 125900 ms gives 125.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        messageHandler.removeCallbacksAndMessages(null);
        LivebcRoomState.getInstance().reset();
        long time = (System.currentTimeMillis()-startTime)/1000;
        AnalyticsManager.Ins_Analytics.sendEvent("audience_watch_timev2", time+"\u79d2");
    }

    /**
     * The event checks are separate ifs rather than an else chain, so each applicable branch runs
     * for the event it receives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if(event instanceof LoginSuccessEvent){
            // A non-null viewPager means initViews has run; login stops the prompt loop and starts
            // the watch-time loop.
            if(viewPager != null){
                messageHandler.removeMessages(LOGIN_CHECK_MSG);
                scheduleChanceCheck();
            }
            AnalyticsManager.Ins_Analytics.sendEvent("login_in_livebc_page");
        }
        if(event instanceof UpdateEvent){
            loginDialog = UserLoginDialog.newInstance();
            loginDialog.show(getSupportFragmentManager(),
                    "UserLoginDialog");
            loginDialog.setDismissListener(loginDismissListener);
        }
        // Comment and gift events add one chance to the locally stored count; watchlbc instead
        // asks the server for the count. A type without a case leaves the toast empty and returns
        // before analytics and the tip bar.
        if(event instanceof LotteryTypeEvent) {
            AddLotteryType type = ((LotteryTypeEvent) event).lotteryType;
            String toast = "";
            switch (type){
                case comment:
                    DataManager.setLastPrizeCommentTime();
                    UserManager.getInstance().setWheelGameChance(UserManager.getInstance().getWheelGameChance() + 1);
                    toast = "\u8bc4\u8bba\u6210\u529f\uff0c\u62bd\u5956\u6b21\u6570+1\uff01";
                    break;
                case gift:
                    UserManager.getInstance().setWheelGameChance(UserManager.getInstance().getWheelGameChance() + 1);
                    DataManager.recordGiftSent();
                    toast = "\u9001\u793c\u7269\u6210\u529f\uff0c\u62bd\u5956\u6b21\u6570+1\uff01";
                    break;
                case watchlbc:
                    fetchWheelChances();
                    toast = "\u89c2\u770b\u76f4\u64ad10\u5206\u949f\uff0c\u62bd\u5956\u6b21\u6570+1\uff01";
                    break;
            }

            if(StringUtils.isEmpty(toast)){
                return;
            }
            AnalyticsManager.Ins_Analytics.sendEvent("GET_WHEEL_GAME_CHANCE");
            AnalyticsManager.Ins_Analytics.sendEvent("WHEEL_GAME_CHANCE_FROM", type.getType());
            // The tip bar shows the text and opens, then closes itself 5 s later.
            lotteryNotiText.setText(toast);
            animateLotteryTip(false);
        }
        if(event instanceof LoadingEvent){
            // Only a visible entry view is moved: its top margin is 175 dp while loading and 125
            // dp otherwise.
            if(lotteryEntryView.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lotteryEntryView.getLayoutParams();
                if (((LoadingEvent) event).loading) {
                    layoutParams.topMargin = (int) DensityUtils2.dpToPx(175);
                } else {
                    layoutParams.topMargin = (int) DensityUtils2.dpToPx(125);
                }
                lotteryEntryView.setLayoutParams(layoutParams);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only a user drag sets the flag; settling and idle states clear it.
        if(state == ViewPager.SCROLL_STATE_DRAGGING){
            isDragging = true;
        }else{
            isDragging = false;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Acts only during a drag with a zero pixel offset and more than one room; at the last
        // position one toast is shown and at position 0 another. Clearing isDragging limits it to
        // one toast per drag.
        if(!isDragging || positionOffsetPixels != 0){
            return;
        }else{
            if(roomInfos.size() <= 1){
                return;
            }
        }
        if(position == fragments.size() - 1){
            CustomToast.showShort("\u6ca1\u6709\u66f4\u591a\u76f4\u64ad\u4e86");
            isDragging = false;
            return;
        }else if(position == 0){
            CustomToast.showShort("\u5df2\u7ecf\u662f\u7b2c\u4e00\u4e2a\u4e86");
            isDragging = false;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the last page loads the next one when hasMore is set; loadRooms ignores the
        // call while a request is in flight.
        if(position == fragments.size()-1){
            if(hasMore){
                loadRooms(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume reads this flag to decide whether to resume the current page.
        isPaused = true;
        if(DuoService.mIns != null){
            DuoService.mIns.requestAudioFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isPaused) {
            resumeCurrentFragment();
            isPaused = false;
        }
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
        // These window flags turn the screen on when the activity appears and keep it on while its
        // window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ScreenUtils.setupStatusBar(this);
        AnalyticsManager.Ins_Analytics.sendEvent("enter_livebc_room");
    }

    @Override
    protected void initListeners() {
        // Stops any running video playback before the live pages start.
        if(PlayerManager.getVideoController().isPlaying()){
            PlayerManager.getVideoController().stop();
        }
        // The first login prompt comes 60 s after opening; later checks are 180 s apart.
        if(!UserManager.getInstance().isLoggedIn()){
            messageHandler.sendEmptyMessageDelayed(LOGIN_CHECK_MSG,60000);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audience2;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Reads the extras written by startWithOptions; has_more and open_gift default to false
        // when absent.
        startTime = System.currentTimeMillis();
        mIns = this;
        Intent intent = getIntent();
        roomInfos = intent.getParcelableArrayListExtra("data_list");
        startPosition = intent.getIntExtra("position", 0);
        hasMore = intent.getBooleanExtra("has_more",false);
        openGiftOnStart = intent.getBooleanExtra("open_gift",false);

        lotteryEntryView = findViewById(R.id.rl_lottery_dialog);
        smallLotteryIcon = (ImageView) findViewById(R.id.iv_small_lottery);
        findViewById(R.id.iv_close).setOnClickListener(this);
        lotteryEntryView.setOnClickListener(this);
        lotteryEntryView.setVisibility(AdManager.getInstance().isLotteryEnabled()?View.VISIBLE:View.GONE);
        // The lottery icon is set only for logged-in users with lottery enabled. In chance mode
        // the watch-time loop starts and the wheel image shows only when chances are above 0;
        // otherwise the wheel image always shows.
        if(UserManager.getInstance().isLoggedIn() && AdManager.getInstance().isLotteryEnabled()) {
            if(AdManager.getInstance().isChanceLotteryEnabled()) {
                scheduleChanceCheck();
                if (UserManager.getInstance().getWheelGameChance() > 0) {
                    ImageLoader2.loadRes(this, R.drawable.wheel_game, smallLotteryIcon);
                } else {
                    smallLotteryIcon.setImageResource(R.drawable.icon_lottery_small);
                }
            }else {
                ImageLoader2.loadRes(this, R.drawable.wheel_game, smallLotteryIcon);
            }
        }

        lotteryNotiView = findViewById(R.id.ll_lottery_noti);
        lotteryNotiText = (TextView) findViewById(R.id.tv_lottery_noti);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lotteryNotiView.getLayoutParams();
        // Places the tip bar 3 dp above the bottom of the status bar.
        layoutParams.topMargin = (int) (ScreenUtils.getStatusBarHeight() - DensityUtils2.dpToPx(3));
        lotteryNotiView.setLayoutParams(layoutParams);
        lotteryNotiView.setOnClickListener(this);

        viewPager = (VViewPager)findViewById(R.id.vvp);
        refreshLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // 屏蔽下拉刷新
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CustomToast.showInfo("\u5237\u65b0\u4e86");
                refreshLayout.setRefreshing(false);
            }
        });
        // 初始化传入的直播间数据
        for (int i = 0; i < roomInfos.size(); i++) {
            // Seeding suidList with the passed rooms keeps later pages from repeating them.
            suidList.add(roomInfos.get(i).streamer.suid);
            fragments.add(AudienceFragment.newInstance(roomInfos.get(i)));
        }

        pageAdapter = new LivePageAdapterV2(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(startPosition);
        // Set once here, so the limit covers only the initial rooms, not pages added later.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);

        // Added after setCurrentItem, so selecting the start page does not reach onPageSelected.
        viewPager.addOnPageChangeListener(this);
        // Assigns pageIndex as a side effect. Example: 23 rooms give pageIndex 2, so nothing loads
        // until the last page is selected; fewer than 10 rooms give 0 and load page 0 at once.
        if(hasMore &&  (pageIndex = roomInfos.size()/pageSize) == 0){
            loadRooms(false);
        }
        lastShowTime = System.currentTimeMillis();

        if(openGiftOnStart){
            showGiftDialog();
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }




}
