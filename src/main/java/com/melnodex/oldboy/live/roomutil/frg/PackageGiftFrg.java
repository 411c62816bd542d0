/*
 * Shows the user's bag of gifts inside a live room as a paged grid of four columns, and sends them
 * to the current streamer. initData parses the JSON gift list passed through getInstance and keeps
 * only the gifts that have a positive count in the user's gift_bag map, then builds the pager.
 * Tapping a tile moves the selection, and a second tap or the send button runs through onClick,
 * which takes the stock off locally before operatation posts the buy request. The selection index,
 * send count, gift list and combo-view references are shared fields: they are set before a send
 * and read by the result callback and the hide handler. A successful result pulses a combo view
 * that the handler hides after 1.2 seconds without another result, and it also updates grade and
 * intimacy and posts the matching events.
 */
package com.melnodex.oldboy.live.roomutil.frg;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.BalanceChangeEvent;
import com.melnodex.oldboy.event.model.GradeUpEvent;
import com.melnodex.oldboy.event.model.IntimateChangeEvent;
import com.melnodex.oldboy.event.model.IntimateIncreaseEvent;
import com.melnodex.oldboy.event.model.SvgaGiftEvent;
import com.melnodex.oldboy.live.dialog.AudienceSendRedPocketDialog;
import com.melnodex.oldboy.live.dialog.ChargeDialog;
import com.melnodex.oldboy.live.dialog.GiftCountDialog;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.EnterRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.GiftInfo;
import com.melnodex.oldboy.live.roomutil.commondef.IntimateInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.ui.base.LiveBaseFeedFragment;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.widget.IndicatorView;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvofen.PageMenuLayout;
import com.belvofen.holder.BaseHolder;
import com.belvofen.holder.HolderFactory;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class PackageGiftFrg extends LiveBaseFeedFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Payload tags passed to the page layout and compared in the payload form of bindView: DATA
     * refreshes only the remaining-count text, SELECT redraws the highlight.
     */
    private static final String PLAYLOADS_CHANGE_DATA = "playloads_change_data";
    private static final String PLAYLOADS_CHANGE_SELECT = "playloads_change_select";

    private TextView mTvSend;
    private TextView mTvCount, mTvCharge, mTvBanance;
    private PageMenuLayout<GiftInfo> mPmLayout;
    private List<GiftInfo> mGiftList = new ArrayList<>();

    private View mRlCustomCount;
    private EditText mInputCount;
    private View mIvLianji;
    private IndicatorView mIndicatior;

    /**
     * Number of units taken per send; it goes back to 1 after each non-null result and on every
     * combo or second tap.
     */
    private int mCount = 1;
    private String mDataJson;
    /**
     * The user's gift_bag map, keyed by gift id as a string; initData reads it and onClick writes
     * each new remaining count back into it.
     */
    private Map<String, Integer> giftBag;


    /**
     * Defaults to PAGE_TYPE_PACKAGE (1002); it is not read anywhere in this class.
     */
    public int pageType = PAGE_TYPE_PACKAGE;

    /**
     * initData reads the JSON back under "data_json", so a fragment built without this factory has
     * no arguments bundle to read from.
     */
    public static PackageGiftFrg getInstance(final String data) {
        PackageGiftFrg giftFrg = new PackageGiftFrg();
        Bundle bundle = new Bundle();
        bundle.putString("data_json", data);
        giftFrg.setArguments(bundle);
        return giftFrg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gift_package;
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        return null;
    }

    @Override
    protected void parseData(JSONObject json) {

    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        return null;
    }

    @Override
    protected int getItemColumn() {
        // Matches setSpanCount(4) in initPmLayout, so a page holds four columns.
        return 4;
    }

    @Override
    protected int dataSetSize() {
        return mGiftList.size();
    }

    @Override
    protected void initLoadViewHolder() {
        if (mLoadViewHolder != null) {
            mLoadViewHolder.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected boolean isEventBus() {
        return true;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        return NetworkApi.getLivebcGiftList();
    }

    @Override
    protected JSONObject getPostObj() {
        // A streamer sends their own suid and a viewer sends the suid of the room they entered; if
        // put fails, the object goes out empty.
        JSONObject jsObj = new JSONObject();
        int suid = 0;
        if (UserManager.getInstance().isStreamer()) {
            suid = UserManager.getInstance().getSuid();
        } else {
            suid = AppState.enterStreamerSuid;
        }
        try {
            jsObj.put("streamer_suid", suid);
        } catch (Exception e) {
        }
        return jsObj;
    }

    @Override
    protected void initData() {
        setEmptyBtnText("暂无背包礼物");
        // When the JSON is blank the method returns before the send, charge and combo listeners
        // are set, so only the empty page is shown.
        mDataJson = getArguments().getString("data_json", "");
        if (TextHelper.isBlankOrZero(mDataJson)) {
            showPageEmpty();
            return;
        }
        mTvCharge.setOnClickListener(this);
        mTvSend.setOnClickListener(this);
        mIvLianji.setOnClickListener(this);
        mTvBanance.setText(String.format("%d", UserManager.getInstance().getUserData().getXcoin()));
        // An anonymous TypeToken keeps the generic List<GiftInfo> type, which Gson needs to build
        // GiftInfo elements and not plain maps.
        Type type = new TypeToken<List<GiftInfo>>() {
        }.getType();
        Gson gson = new Gson();
        List<GiftInfo> packageGifts = gson.fromJson(mDataJson, type);
        giftBag = UserManager.USER_DATA.getGift_bag();
        // Without a gift_bag map no gift is kept, so the list stays empty and the empty page is
        // shown below.
        if (giftBag != null) {
            for (int i = 0; i < packageGifts.size(); i++) {

                GiftInfo giftInfo = packageGifts.get(i);
                // Each gift's count comes from the bag map, not from the JSON, and gifts that are
                // missing or at 0 are dropped: with bag {"7":3,"9":0}, only gift 7 stays, with amt
                // 3.
                String msg = "" + giftInfo.id;
                if (giftBag.containsKey(msg)) {
                    if (giftBag.get(msg).intValue() > 0) {
                        giftInfo.amt = giftBag.get(msg).intValue();
                        mGiftList.add(giftInfo);
                    }
                }
            }
        }
        if (CollectionUtils.isEmpty(mGiftList)) {
            showPageEmpty();
            return;
        }
        initPmLayout();
        showPageContent();
        // The keyboard Done action goes through the same checks as the tv_yes button: blank, zero
        // or unparseable text only shows a toast; otherwise the custom panel closes and the typed
        // number becomes mCount.
        mInputCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    String count = mInputCount.getText().toString();
                    if (TextHelper.isBlankOrZero(count)) {
                        CustomToast.showMessage("请输入想要送礼物的个数");
                        return true;
                    }
                    int parsed;
                    try {
                        parsed = Integer.parseInt(count);
                    } catch (NumberFormatException e) {
                        CustomToast.showMessage("请输入想要送礼物的个数");
                        return true;
                    }
                    mInputCount.clearFocus();
                    sendInputMethodMessage(SOFT_INPUT_HIDDEN, mInputCount);
                    mRlCustomCount.setVisibility(View.GONE);
                    mCount = parsed;
                    mTvCount.setText(String.format("%d", mCount));
                    return true;
                }
                return false;
            }
        });
    }

    private void initPmLayout() {
        // The pager reports page changes to onPageSelected, which keeps the indicator dots in
        // step.
        mPmLayout.setSpanCount(4);
        mPmLayout.setOnPageListener(this);
        mPmLayout.setPageDatas(mGiftList, new HolderFactory() {
            @Override
            public int getLayoutId() {
                return R.layout.item_gift;
            }

            @Override
            public BaseHolder<GiftInfo> createHolder(View itemView) {

                return new BaseHolder<GiftInfo>(itemView) {

                    private ImageView giftIcon;
                    private TextView tvName, tvPrice;
                    private View bg, mSend;
                    private ImageView mLianJiItem;

                    @Override
                    protected void initView(View itemView) {
                        giftIcon = itemView.findViewById(R.id.iv_gift);
                        tvName = itemView.findViewById(R.id.tv_gift_name);
                        tvPrice = itemView.findViewById(R.id.tv_gift_price);
                        bg = itemView.findViewById(R.id.ll_select_bg);
                        mSend = itemView.findViewById(R.id.tv_send);
                        mLianJiItem = itemView.findViewById(R.id.iv_lianji_item);
                    }

                    @Override
                    public void bindView(RecyclerView.ViewHolder holder, final GiftInfo data, final int pos) {
                        // A gift with this id always shows a fixed price label, never shows the
                        // selected look, and opens AudienceSendRedPocketDialog when tapped, so it
                        // is never sent from here.
                        boolean isRedpocket = data.id == 10021;
                        if (isRedpocket) {
                            tvPrice.setText("全员可发");
                        } else {
                            tvPrice.setText("剩余 " + data.amt);
                        }
                        ImageLoader2.loadImage(PackageGiftFrg.this, data.thumb, giftIcon);
                        // The selected tile swaps its name for the remaining count and shows its
                        // send marker; every other tile is reset, because holders are reused.
                        if (mSelectPosition == pos && !isRedpocket) {
                            tvName.setText("剩余 " + data.amt);
                            mSend.setVisibility(View.VISIBLE);
                            bg.setBackgroundResource(R.drawable.gift_select_bg);
                        } else {
                            tvName.setText(data.name);
                            mSend.setVisibility(View.GONE);
                            bg.setBackgroundResource(R.color.transparent);
                        }
                        bg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // While the custom-count panel is open, a tap on any tile only
                                // closes the panel and the keyboard, with no select and no send.
                                if (mRlCustomCount.getVisibility() == View.VISIBLE) {
                                    mInputCount.clearFocus();
                                    sendInputMethodMessage(SOFT_INPUT_HIDDEN, mInputCount);
                                    mRlCustomCount.setVisibility(View.GONE);
                                    return;
                                }
                                if (isRedpocket) {
                                    AudienceSendRedPocketDialog sendRedPocketDialog = new AudienceSendRedPocketDialog();
                                    sendRedPocketDialog.show(getChildFragmentManager(), "AudienceSendRedPocketDialog");
                                    AnalyticsManager.Ins_Analytics.sendEvent("click_redpocket_gift");
                                    return;
                                }
                                // A tap on the tile that is already selected sends one unit, first
                                // recording this tile's combo icon and views so the result
                                // callback and the handler can hide and restore them.
                                if (pos == mSelectPosition) {
                                    mCount = 1;
                                    mLianjiView = mLianJiItem;
                                    isLianjiFromGiftItem = true;
                                    mGiftItemBg = bg;
                                    mGiftItemSend = mSend;
                                    mTvSend.performClick();
                                } else {
                                    // Otherwise only the selection index moves; the previous and
                                    // new positions go to the layout with the SELECT tag, and the
                                    // payload bindView then redraws their highlight.
                                    int lastPosition = mSelectPosition;
                                    mSelectPosition = pos;
                                    mPmLayout.c(lastPosition, pos, PLAYLOADS_CHANGE_SELECT);
                                }
                            }
                        });
                        // The per-tile combo icon always sends one unit of the selected gift
                        // through tv_send, whichever tile it belongs to, since onClick reads
                        // mSelectPosition.
                        mLianJiItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mCount = 1;
                                mLianjiView = mLianJiItem;
                                isLianjiFromGiftItem = true;
                                mGiftItemBg = bg;
                                mGiftItemSend = mSend;
                                AnalyticsManager.Ins_Analytics.sendEvent("event_send_gift_item_lianji");
                                mTvSend.performClick();
                            }
                        });
                    }

                    @Override
                    public boolean bindView(RecyclerView.ViewHolder holder, GiftInfo data, int pos, List<Object> payloads) {
                        // Returns true only for the SELECT payload; the DATA payload refreshes
                        // just the count text and returns false, the same as having no payload.
                        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PLAYLOADS_CHANGE_SELECT)) {
                            if (mSelectPosition == pos) {
                                tvName.setText("剩余 " + data.amt);
                                mSend.setVisibility(View.VISIBLE);
                                bg.setBackgroundResource(R.drawable.gift_select_bg);
                            } else {
                                tvName.setText(data.name);
                                mSend.setVisibility(View.GONE);
                                bg.setBackgroundResource(R.color.transparent);
                            }
                            return true;
                        }
                        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PLAYLOADS_CHANGE_DATA)) {
                            tvName.setText("剩余 " + data.amt);
                        }
                        return false;
                    }
                };
            }
        });
        // The page count comes from the layout after the data is set, and the dots start at the
        // first page.
        mIndicatior.setIndicatorCount(mPmLayout.getPageCount());
        mIndicatior.setCurrentIndicator(0);
    }

    public static final int PAGE_TYPE_GIFT = 1000;
    public static final int PAGE_TYPE_SPECIAL = 1001;
    public static final int PAGE_TYPE_PACKAGE = 1002;

    /**
     * Starts at 0, so the first gift is the one selected when the grid opens.
     */
    public int mSelectPosition;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mTvCharge = rootView.findViewById(R.id.tv_charge);
        mTvBanance = rootView.findViewById(R.id.tv_balance);
        mTvSend = rootView.findViewById(R.id.tv_send);
        mTvCount = rootView.findViewById(R.id.tv_count);
        mRlCustomCount = rootView.findViewById(R.id.rl_custom_count);
        mInputCount = rootView.findViewById(R.id.input_count);
        mPmLayout = rootView.findViewById(R.id.pm_layout);
        mIvLianji = rootView.findViewById(R.id.iv_lianji);
        mIndicatior = rootView.findViewById(R.id.indicator);
        mLlCount = rootView.findViewById(R.id.ll_count);
        rootView.findViewById(R.id.tv_yes).setOnClickListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        mIndicatior.setCurrentIndicator(position);
    }

    /**
     * Posts a buy request marked as from the bag for the entered streamer's room; the caller has
     * already reduced the local stock and giftBag.
     */
    private void operatation(final GiftInfo info) {
        RequestUrl url;
        url = NetworkApi.livebcBuyGift();
        JSONObject jsonObject = new JSONObject();
        try {
            // mCount is sent as the amount, matching the units taken from local stock per send.
            jsonObject.put("giftid", info.id);
            jsonObject.put("ammount", mCount);
            jsonObject.put("from_bag", 1);
            jsonObject.put("streamer_suid", AppState.enterStreamerSuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(url, jsonObject, new RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject result) {
                // A null result returns early, so mCount is not reset and no events are posted.
                if (result == null)
                    return;
                // Gifts whose url ends in ".svga" only post SvgaGiftEvent and skip the combo
                // animation and its hide timer.
                if (info.url.endsWith(".svga")) {
                    EventBus.post(new SvgaGiftEvent());
                } else {
                    // The combo animation starts only if the chosen combo view is hidden; for a
                    // tile send it also hides that tile's background and send marker until the
                    // handler brings them back.
                    if (mLianjiView.getVisibility() == View.GONE) {
                        showLianjiAnimain(mLianjiView);
                        if (isLianjiFromGiftItem) {
                            if (mGiftItemSend != null) {
                                mGiftItemSend.setVisibility(View.GONE);
                                mGiftItemBg.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Dropping pending messages before scheduling a new one makes the 1200 ms
                    // count from the latest result: results at 0 s and 1.0 s hide the combo at 2.2
                    // s.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(100, 1200);
                }
                mCount = 1;
                mTvCount.setText("" + mCount);
                AnalyticsManager.Ins_Analytics.sendEvent("event_send_gift", info.price + "戏币");
                // The server's grade replaces the local one only when it is higher, and only then
                // is GradeUpEvent posted.
                int grade = JsonUtils.getInt(result, "user_grade", 0);
                if (grade > UserManager.getInstance().getGrade()) {
                    UserManager.getInstance().setGrade(grade);
                    EventBus.post(new GradeUpEvent());
                }
                String intimate = JsonUtils.getString(result, "intimate", "");
                if (StringUtils.isEmpty(intimate)) return;
                IntimateInfo newIntimateInfo = JsonUtils2.fromJson(intimate, IntimateInfo.class);
                if (newIntimateInfo != null) {
                    EnterRoomInfo roomInfo = LivebcRoomState.getInstance().getEnterRoomInfo();
                    if (roomInfo != null) {
                        // With no earlier intimacy the whole new value counts as an increase;
                        // otherwise the increase is the difference, so old 50 and new 80 give 30.
                        int addIntimate = newIntimateInfo.intimate;
                        boolean leveUp = false;
                        IntimateInfo oldIntimateInfo = roomInfo.intimate;
                        if (oldIntimateInfo != null) {
                            addIntimate = addIntimate - roomInfo.intimate.intimate;
                            // Counts as a level-up only above level 3 and above the old level: 3
                            // to 4 counts, 2 to 3 does not.
                            if (newIntimateInfo.level > 3 && newIntimateInfo.level > oldIntimateInfo.level) {
                                leveUp = true;
                            }
                            roomInfo.intimate = newIntimateInfo;
                            // IntimateChangeEvent is posted only when the room already held
                            // intimacy info; IntimateIncreaseEvent below depends only on a
                            // positive increase.
                            IntimateChangeEvent event = new IntimateChangeEvent(leveUp);
                            EventBus.post(event);
                        }
                        roomInfo.intimate = newIntimateInfo;
                        if (addIntimate > 0) {
                            IntimateIncreaseEvent intimateIncreaseEvent = new IntimateIncreaseEvent();
                            EventBus.post(intimateIncreaseEvent);
                        }
                    }
                }

            }
        }, new ErrorListener() {
            @Override
            public void onError(final HttpError error) {
                // The error path shows the server's message only; the stock taken off in onClick
                // stays as it is.
                CustomToast.showMessage(error.message);
            }
        });
    }


    // Hides the combo-send view once sending pauses and restores the count and item views.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 100 from operatation lands here: it stops the pulse, hides the combo view,
            // shows the count row again, and restores a tile's views if the send came from a tile.
            if (mLianjiView == null) return;
            if (mLianjiAnimator != null) {
                mLianjiAnimator.cancel();
                mLianjiAnimator = null;
            }
            mLianjiView.clearAnimation();
            mLianjiView.setVisibility(View.GONE);
            mLlCount.setVisibility(View.VISIBLE);
            if (isLianjiFromGiftItem) {
                if (mGiftItemBg != null) {
                    mGiftItemBg.setVisibility(View.VISIBLE);
                    mGiftItemSend.setVisibility(View.VISIBLE);
                    mGiftItemBg = null;
                    mGiftItemSend = null;
                }
            }
            // Cleared so that the next send from the bottom button takes mIvLianji as its combo
            // view again.
            isLianjiFromGiftItem = false;

        }
    };

    /**
     * Set by tile taps before a send so that onClick keeps the tile's combo icon and does not
     * switch to the bottom button.
     */
    private boolean isLianjiFromGiftItem = false;
    /**
     * The view pulsed by the current combo; onClick or a tile tap sets it before each send, and
     * the result callback reads it.
     */
    private View mLianjiView;
    private AnimatorSet mLianjiAnimator;

    private View mGiftItemBg;
    private View mGiftItemSend;
    /**
     * The count row, hidden while a combo pulses and shown again by the handler.
     */
    private View mLlCount;

    private void showLianjiAnimain(View view) {

        // The bottom combo button is hidden first; when it is the view being animated, the next
        // step makes it visible again, so this order lets a tile combo and the bottom one never
        // show together.
        if (mIvLianji != null) {
            mIvLianji.clearAnimation();
            mIvLianji.setVisibility(View.GONE);
        }
        view.setVisibility(View.VISIBLE);
        mLlCount.setVisibility(View.GONE);
        // Both axes loop from 1 to 0.8 over 400 ms per cycle without end, so only a cancel here,
        // in the handler or in onDestroy stops them.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.8f);
        scaleX.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.8f);
        scaleY.setRepeatCount(ValueAnimator.INFINITE);

        // Any earlier set is cancelled so that two pulses never drive the same or another combo
        // view at once.
        if (mLianjiAnimator != null) {
            mLianjiAnimator.cancel();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setDuration(400);
        animatorSet.start();
        mLianjiAnimator = animatorSet;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_charge:
                ChargeDialog dialog = new ChargeDialog();
                dialog.show(getFragmentManager(), "ChargeDialog");
                break;
            // No break here: after setting the count to 1, this case falls through into tv_send
            // and sends one unit.
            case R.id.iv_lianji:
                mCount = 1;
                AnalyticsManager.Ins_Analytics.sendEvent("event_send_gift_lianji");
            case R.id.tv_send:

                if (CollectionUtils.isEmpty(mGiftList)) {
                    return;
                }
                // A send from the bottom button uses mIvLianji as its combo view, while a tile
                // send keeps the view that the tile recorded.
                if (!isLianjiFromGiftItem) {
                    mLianjiView = mIvLianji;
                }
                // mSelectPosition indexes the current mGiftList; removals shift later items down,
                // so after a removal the index may point at the next gift, or at the new last one
                // if the last one was removed.
                final GiftInfo giftInfo = mGiftList.get(mSelectPosition);
                // The send is refused when stock is short: amt 3 with mCount 5 does nothing, while
                // amt 3 with mCount 3 leaves 0 and removes the gift.
                if (giftInfo.amt <= 0 || giftInfo.amt < mCount) {
                    return;
                }
                // Stock is taken off before the request, so the grid shows the new count at once;
                // an empty gift drops out of the list and the whole adapter is refreshed.
                giftInfo.amt = giftInfo.amt - mCount;
                if (giftInfo.amt <= 0) {
                    mGiftList.remove(giftInfo);
                    if (mSelectPosition >= mGiftList.size()) {
                        mSelectPosition = Math.max(0, mGiftList.size() - 1);
                    }
                    mPmLayout.getAdapter().notifyDataSetChanged();
                    if (CollectionUtils.isEmpty(mGiftList)) {
                        showPageEmpty();
                    }

                } else {
                    // A gift with stock left gets only the DATA payload, which refreshes its
                    // remaining-count text.
                    mPmLayout.b(mSelectPosition, PLAYLOADS_CHANGE_DATA);
                }
                // Writes the new count back into the shared bag map, including 0 for a gift that
                // ran out.
                giftBag.put("" + giftInfo.id, giftInfo.amt);

                operatation(giftInfo);
                // The toast is shown for every send that passes the stock check, before the server
                // replies.
                CustomToast.showMessage("背包礼物送出，不会获得抽奖机会");
                break;
            // Confirms the custom-count panel with the same checks as the keyboard Done action.
            case R.id.tv_yes:
                String count = mInputCount.getText().toString();
                if (TextHelper.isBlankOrZero(count)) {
                    CustomToast.showMessage("请输入想要送礼物的个数");
                    return;
                }
                int parsed;
                try {
                    parsed = Integer.parseInt(count);
                } catch (NumberFormatException e) {
                    CustomToast.showMessage("请输入想要送礼物的个数");
                    return;
                }
                mInputCount.clearFocus();
                sendInputMethodMessage(SOFT_INPUT_HIDDEN, mInputCount);
                mRlCustomCount.setVisibility(View.GONE);
                mCount = parsed;
                mTvCount.setText(String.format("%d", mCount));
                break;
            case R.id.tv_count:
                int[] loc = new int[2];
                view.getLocationOnScreen(loc);
                // The popup sits 150 dp in from the right edge and 400 dp above the button's
                // middle: with width 1080, density 3, top 1800 and height 100, it goes at x 630
                // and y 550.
                final GiftCountDialog giftCountPopup = new GiftCountDialog(DeviceInfo.WIDTH - (int) DensityUtils2.dp2px(150), (int) (loc[1] - view.getHeight() / 2 - DensityUtils2.dp2px(400)));
                giftCountPopup.show(getFragmentManager(), "GiftCountPopup");
                giftCountPopup.setOnCountSelectListener(new GiftCountDialog.OnCountSelectListener() {
                    @Override
                    public void onCountSelect(int count) {
                        giftCountPopup.dismiss();
                        // A count of -1 from the popup opens the custom-count panel and the
                        // keyboard, and keeps the current mCount.
                        if (count == -1) {
                            mRlCustomCount.setVisibility(View.VISIBLE);
                            mInputCount.requestFocus();
                            sendInputMethodMessage(SOFT_INPUT_SHOW, mInputCount);
                            return;
                        }
                        mCount = count;
                        mTvCount.setText(String.format("%d", count));
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending hide message and the endless pulse are stopped here so they do not touch
        // views after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mLianjiAnimator != null) {
            mLianjiAnimator.cancel();
            mLianjiAnimator = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Only balance changes are handled; the null check covers events that arrive before
        // initView has found the balance view.
        if (event instanceof BalanceChangeEvent) {
            if (mTvBanance != null) {
                mTvBanance.setText(String.format("%d", UserManager.getInstance().getUserData().getXcoin()));
            }
        }
    }
}
