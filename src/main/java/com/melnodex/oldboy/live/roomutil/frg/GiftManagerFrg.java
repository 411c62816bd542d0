/*
 * Shows the live-room gift panel: a JSON list of gifts handed in as an argument is parsed into a
 * paged four-column grid, and the user picks a gift and a count, then sends it. A send first
 * checks special gift ids and the coin balance, then posts a purchase request. On success the
 * response updates the stored balance, grade and intimacy and posts matching events. Non-SVGA
 * sends pulse a combo button, either the bottom-bar one or the one inside the tapped cell, and the
 * handler ends the pulse 1200 ms after the latest send. mSelectPosition, mCount, mLianjiView,
 * isLianjiFromGiftItem and the saved cell views are shared by the grid holders, the click handler,
 * the network callback and the handler, so each click path sets them before calling
 * mTvSend.performClick().
 */
package com.melnodex.oldboy.live.roomutil.frg;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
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
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.GradeUpEvent;
import com.melnodex.oldboy.event.model.IntimateChangeEvent;
import com.melnodex.oldboy.event.model.IntimateIncreaseEvent;
import com.melnodex.oldboy.event.model.SvgaGiftEvent;
import com.melnodex.oldboy.event.model.BalanceChangeEvent;
import com.melnodex.oldboy.live.dialog.AudienceSendRedPocketDialog;
import com.melnodex.oldboy.live.dialog.ChargeDialog;
import com.melnodex.oldboy.live.dialog.EnterFanGroupDialog;
import com.melnodex.oldboy.live.dialog.GiftCountDialog;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.EnterRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.GiftInfo;
import com.melnodex.oldboy.live.roomutil.commondef.IntimateInfo;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.ui.base.LiveBaseFeedFragment;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.widget.IndicatorView;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvofen.PageMenuLayout;
import com.belvofen.holder.BaseHolder;
import com.belvofen.holder.HolderFactory;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class GiftManagerFrg extends LiveBaseFeedFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public static final int PAGE_TYPE_GIFT = 1000;
    public static final int PAGE_TYPE_PACKAGE = 1002;
    public static final int PAGE_TYPE_SPECIAL = 1001;
    /**
     * Marker for selection-only rebinds. The four-argument bindView compares it with the first
     * payload and then restyles only the name, send label and background, leaving the icon and the
     * click listeners from the full bind in place.
     */
    private static final String PLAYLOADS_CHANGE_SELECT = "playloads_change_select";
    /**
     * JSON array of GiftInfo read from the "data_json" argument in initData.
     */
    private String mDataJson;
    /**
     * Background and send views of the grid cell that started the current combo. They are hidden
     * while the cell's combo icon pulses, then shown again and cleared by the handler.
     */
    private View mGiftItemBg;
    private View mGiftItemSend;
    private IndicatorView mIndicatior;
    private EditText mInputCount;
    private View mIvLianji;
    /**
     * Combo view being animated for the current send: either mIvLianji or a cell's combo icon,
     * chosen in the grid listeners or in the tv_send branch.
     */
    private View mLianjiView;
    private View mLlCount;
    private PageMenuLayout<GiftInfo> mPmLayout;
    private View mRlCustomCount;
    /**
     * Index into mGiftList of the selected gift. It starts at 0, so the first gift begins
     * selected, and both bindView overloads and the tv_send branch read it.
     */
    public int mSelectPosition;
    private TextView mTvBanance;
    private TextView mTvCharge;
    private TextView mTvCount;
    private TextView mTvSend;
    /**
     * Starts empty so dataSetSize returns 0 until initData replaces it with the parsed list.
     */
    private List<GiftInfo> mGiftList = new ArrayList<>();
    public int pageType = PAGE_TYPE_GIFT;
    /**
     * Gifts per send, sent as "ammount". It is reset to 1 by every combo tap and after every
     * successful purchase, so a custom count applies to a single send.
     */
    private int mCount = 1;
    /**
     * Running pulse animation. Its animators repeat forever, so it is cancelled before a new one
     * replaces it, when the handler fires, and in onDestroy.
     */
    private AnimatorSet mLianjiAnimator;
    // Ends the combo-send animation and restores the regular send controls
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // No combo view has been assigned, so there is no pulse to stop and nothing to
            // restore.
            if (GiftManagerFrg.this.mLianjiView == null) {
                return;
            }
            if (GiftManagerFrg.this.mLianjiAnimator != null) {
                GiftManagerFrg.this.mLianjiAnimator.cancel();
                GiftManagerFrg.this.mLianjiAnimator = null;
            }
            GiftManagerFrg.this.mLianjiView.clearAnimation();
            GiftManagerFrg.this.mLianjiView.setVisibility(View.GONE);
            GiftManagerFrg.this.mLlCount.setVisibility(View.VISIBLE);
            // Cell views are restored only for a combo started from a cell. The references are
            // then dropped so a later bar-button combo cannot touch an old cell.
            if (GiftManagerFrg.this.isLianjiFromGiftItem && GiftManagerFrg.this.mGiftItemBg != null) {
                GiftManagerFrg.this.mGiftItemBg.setVisibility(View.VISIBLE);
                GiftManagerFrg.this.mGiftItemSend.setVisibility(View.VISIBLE);
                GiftManagerFrg.this.mGiftItemBg = null;
                GiftManagerFrg.this.mGiftItemSend = null;
            }
            // Clearing the flag makes the next tv_send click fall back to the bar combo button.
            GiftManagerFrg.this.isLianjiFromGiftItem = false;
        }
    };
    private boolean isLianjiFromGiftItem = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent baseEvent) {
        // Only balance changes are handled. The label reads the balance from UserManager, which
        // operatation updates before it posts the event, so the label matches the stored value.
        if (baseEvent instanceof BalanceChangeEvent) {
            if (this.mTvBanance != null) {
                this.mTvBanance.setText(String.format("%d", UserManager.getInstance().getUserData().getXcoin()));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps a delayed combo-end message from reaching views after
        // the fragment is destroyed.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.mLianjiAnimator != null) {
            this.mLianjiAnimator.cancel();
            this.mLianjiAnimator = null;
        }
    }

    /**
     * Stores the JSON under "data_json", the key that initData reads back, as fragment arguments.
     */
    public static GiftManagerFrg getInstance(String dataJson) {
        GiftManagerFrg giftManagerFrg = new GiftManagerFrg();
        Bundle bundle = new Bundle();
        bundle.putString("data_json", dataJson);
        giftManagerFrg.setArguments(bundle);
        return giftManagerFrg;
    }

    @Override
    protected boolean isEventBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gift_manager;
    }

    @Override
    protected RequestUrl getRequestUrl() {
        // parseData below ignores whatever this request returns; the grid is filled only from the
        // data_json argument.
        return NetworkApi.getLivebcGiftList();
    }

    @Override
    protected int dataSetSize() {
        return this.mGiftList.size();
    }

    @Override
    protected IAdStyleAdapter getAdStyleAdapter() {
        // Both adapters are null because the gift grid is built by initPmLayout through
        // PageMenuLayout, not by a list adapter.
        return null;
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        return null;
    }

    @Override
    protected void parseData(JSONObject data) {
    }

    @Override
    protected JSONObject getPostObj() {
        JSONObject postObj = new JSONObject();
        // A streamer sends their own suid; anyone else sends the suid of the room they entered,
        // taken from AppState.
        int streamerSuid = UserManager.getInstance().isStreamer() ? UserManager.getInstance().getSuid() : AppState.enterStreamerSuid;
        try {
            // JSONObject.put throws JSONException only for a null name, so with this constant key
            // the empty catch is not reached.
            postObj.put("streamer_suid", streamerSuid);
        } catch (Exception unused) {
        }
        return postObj;
    }

    @Override
    protected void initLoadViewHolder() {
        // Centers the loading or empty view when the base class has created it.
        if (this.mLoadViewHolder != null) {
            this.mLoadViewHolder.setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        this.mTvCharge = (TextView) this.rootView.findViewById(R.id.tv_charge);
        this.mTvBanance = (TextView) this.rootView.findViewById(R.id.tv_balance);
        this.mTvSend = (TextView) this.rootView.findViewById(R.id.tv_send);
        this.mTvCount = (TextView) this.rootView.findViewById(R.id.tv_count);
        this.mRlCustomCount = this.rootView.findViewById(R.id.rl_custom_count);
        this.mIndicatior = (IndicatorView) this.rootView.findViewById(R.id.indicator);
        this.mInputCount = (EditText) this.rootView.findViewById(R.id.input_count);
        this.mPmLayout = (PageMenuLayout) this.rootView.findViewById(R.id.pm_layout);
        this.mIvLianji = this.rootView.findViewById(R.id.iv_lianji);
        this.mLlCount = this.rootView.findViewById(R.id.ll_count);
        // The confirm button is wired here, but the other controls get listeners only in initData
        // after the JSON passes its check.
        this.rootView.findViewById(R.id.tv_yes).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        this.mDataJson = getArguments().getString("data_json", "");
        // When the argument is rejected, the empty page shows and no listeners are attached, so
        // charge, count, send and combo do nothing on tap.
        if (TextHelper.isBlankOrZero(this.mDataJson)) {
            showPageEmpty();
            return;
        }
        this.mTvCharge.setOnClickListener(this);
        this.mTvCount.setOnClickListener(this);
        this.mTvSend.setOnClickListener(this);
        this.mIvLianji.setOnClickListener(this);
        this.mTvBanance.setText(String.format("%d", UserManager.getInstance().getUserData().getXcoin()));
        // Replaces the empty list; the grid and the tv_send lookup both read this list.
        this.mGiftList = new Gson().fromJson(this.mDataJson, new TypeToken<List<GiftInfo>>() {
        }.getType());
        initPmLayout();
        showPageContent();
        // The keyboard's Done action repeats the tv_yes confirmation: it validates the text,
        // closes the row and adopts the count.
        this.mInputCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Other editor actions return false and fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String countText = GiftManagerFrg.this.mInputCount.getText().toString();
                    if (TextHelper.isBlankOrZero(countText)) {
                        CustomToast.show("请输入想要送礼物的个数");
                        // Returning true consumes the action, so the row stays open for
                        // correction.
                        return true;
                    }
                    int count;
                    try {
                        count = Integer.parseInt(countText);
                    } catch (NumberFormatException e) {
                        CustomToast.show("请输入想要送礼物的个数");
                        return true;
                    }
                    GiftManagerFrg.this.mInputCount.clearFocus();
                    GiftManagerFrg.this.sendInputMethodMessage(SOFT_INPUT_HIDDEN, GiftManagerFrg.this.mInputCount);
                    GiftManagerFrg.this.mRlCustomCount.setVisibility(View.GONE);
                    GiftManagerFrg.this.mCount = count;
                    GiftManagerFrg.this.mTvCount.setText(String.format("%d", GiftManagerFrg.this.mCount));
                    return true;
                }
                return false;
            }
        });
    }

    private void initPmLayout() {
        // Four columns per page, the same value that getItemColumn returns. The indicator is sized
        // from the page count only after the data is set.
        this.mPmLayout.setSpanCount(4);
        this.mPmLayout.setOnPageListener(this);
        this.mPmLayout.setPageDatas(this.mGiftList, new HolderFactory() {
            @Override
            public int getLayoutId() {
                return R.layout.item_gift;
            }

            @Override
            public BaseHolder createHolder(View view) {
                return new BaseHolder<GiftInfo>(view) {
                    private View bg;
                    private ImageView giftIcon;
                    private ImageView mLianJiItem;
                    private View mSend;
                    private TextView tvName;
                    private TextView tvPrice;

                    @Override
                    protected void initView(View itemView) {
                        this.giftIcon = (ImageView) itemView.findViewById(R.id.iv_gift);
                        this.tvName = (TextView) itemView.findViewById(R.id.tv_gift_name);
                        this.tvPrice = (TextView) itemView.findViewById(R.id.tv_gift_price);
                        this.bg = itemView.findViewById(R.id.ll_select_bg);
                        this.mSend = itemView.findViewById(R.id.tv_send);
                        this.mLianJiItem = (ImageView) itemView.findViewById(R.id.iv_lianji_item);
                    }

                    @Override
                    public void bindView(RecyclerView.ViewHolder viewHolder, final GiftInfo giftInfo, final int position) {
                        // The gift with id 10021 shows fixed text instead of a price, is never
                        // highlighted, and opens AudienceSendRedPocketDialog instead of sending.
                        boolean isRedPocket = giftInfo.id == 10021;
                        if (isRedPocket) {
                            this.tvPrice.setText("全员可发");
                        } else {
                            this.tvPrice.setText(giftInfo.price + "戏币");
                        }
                        ImageLoader2.loadImage(GiftManagerFrg.this, giftInfo.thumb, this.giftIcon);
                        // A selected cell moves the price into the name slot and shows its send
                        // label and highlight. Every other cell shows its name on a transparent
                        // background.
                        if (GiftManagerFrg.this.mSelectPosition == position && !isRedPocket) {
                            this.tvName.setText(giftInfo.price + "戏币");
                            this.mSend.setVisibility(View.VISIBLE);
                            this.bg.setBackgroundResource(R.drawable.gift_select_bg);
                        } else {
                            this.tvName.setText(giftInfo.name);
                            this.mSend.setVisibility(View.GONE);
                            this.bg.setBackgroundResource(R.color.transparent);
                        }
                        this.bg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checked in priority order: any tap while the custom-count row is
                                // open only closes it, then id 10021, then a tap on the
                                // already-selected cell, then a selection change.
                                if (GiftManagerFrg.this.mRlCustomCount.getVisibility() == View.VISIBLE) {
                                    GiftManagerFrg.this.mInputCount.clearFocus();
                                    GiftManagerFrg.this.sendInputMethodMessage(SOFT_INPUT_HIDDEN, GiftManagerFrg.this.mInputCount);
                                    GiftManagerFrg.this.mRlCustomCount.setVisibility(View.GONE);
                                } else if (isRedPocket) {
                                    new AudienceSendRedPocketDialog().show(GiftManagerFrg.this.getChildFragmentManager(), "AudienceSendRedPocketDialog");
                                    AnalyticsManager.Ins_Analytics.sendEvent("click_redpocket_gift");
                                } else if (position == GiftManagerFrg.this.mSelectPosition) {
                                    GiftManagerFrg.this.mCount = 1;
                                    GiftManagerFrg.this.mLianjiView = mLianJiItem;
                                    GiftManagerFrg.this.isLianjiFromGiftItem = true;
                                    GiftManagerFrg.this.mGiftItemBg = bg;
                                    GiftManagerFrg.this.mGiftItemSend = mSend;
                                    GiftManagerFrg.this.mTvSend.performClick();
                                } else {
                                    int oldPosition = GiftManagerFrg.this.mSelectPosition;
                                    // The index is updated before the rebind call because both
                                    // bindView overloads compare positions against it.
                                    GiftManagerFrg.this.mSelectPosition = position;
                                    GiftManagerFrg.this.mPmLayout.c(oldPosition, position, PLAYLOADS_CHANGE_SELECT);
                                }
                            }
                        });
                        // The cell's own combo icon sends one of this gift through the same path
                        // as tapping the selected cell, but logs a different analytics event.
                        this.mLianJiItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GiftManagerFrg.this.mCount = 1;
                                GiftManagerFrg.this.mLianjiView = mLianJiItem;
                                GiftManagerFrg.this.isLianjiFromGiftItem = true;
                                GiftManagerFrg.this.mGiftItemBg = bg;
                                GiftManagerFrg.this.mGiftItemSend = mSend;
                                AnalyticsManager.Ins_Analytics.sendEvent("event_send_gift_item_lianji");
                                GiftManagerFrg.this.mTvSend.performClick();
                            }
                        });
                    }

                    @Override
                    public boolean bindView(RecyclerView.ViewHolder viewHolder, GiftInfo giftInfo, int position, List<Object> payloads) {
                        // Only the first payload is checked. A match restyles by comparison with
                        // mSelectPosition and returns true; anything else returns false.
                        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(GiftManagerFrg.PLAYLOADS_CHANGE_SELECT)) {
                            if (GiftManagerFrg.this.mSelectPosition == position) {
                                this.tvName.setText(giftInfo.price + "戏币");
                                this.mSend.setVisibility(View.VISIBLE);
                                this.bg.setBackgroundResource(R.drawable.gift_select_bg);
                            } else {
                                this.tvName.setText(giftInfo.name);
                                this.mSend.setVisibility(View.GONE);
                                this.bg.setBackgroundResource(R.color.transparent);
                            }
                            return true;
                        }
                        return false;
                    }
                };
            }
        });
        // The indicator starts on page 0; onPageSelected keeps it in step afterward.
        this.mIndicatior.setIndicatorCount(this.mPmLayout.getPageCount());
        this.mIndicatior.setCurrentIndicator(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The bar combo button always sends a single gift, so the count is forced to 1 before
            // the shared send path runs.
            case R.id.iv_lianji:
                this.mCount = 1;
                AnalyticsManager.Ins_Analytics.sendEvent("event_send_gift_lianji");
                // falls through to send the selected gift
            case R.id.tv_send:
                if (!this.isLianjiFromGiftItem) {
                    this.mLianjiView = this.mIvLianji;
                }
                // Sends whichever gift mSelectPosition points to, even if a different cell's combo
                // icon was tapped.
                GiftInfo giftInfo = this.mGiftList.get(this.mSelectPosition);
                // The gift with id 10019 needs an intimate level above 0 in the room's entry info.
                // Without it, a toast and the fan-group dialog appear when room info exists;
                // otherwise the method returns silently.
                if (giftInfo.id == 10019) {
                    EnterRoomInfo enterRoomInfo = LivebcRoomState.getInstance().getEnterRoomInfo();
                    IntimateInfo intimateInfo = enterRoomInfo != null ? enterRoomInfo.intimate : null;
                    if (intimateInfo == null || intimateInfo.level <= 0) {
                        RoomInfo roomInfo = LivebcRoomState.getInstance().getRoomInfo();
                        if (roomInfo != null) {
                            CustomToast.showText("请先加入粉丝团");
                            EnterFanGroupDialog.newInstance(roomInfo.streamer).show(getChildFragmentManager(), "EnterFanGroupDialog");
                            return;
                        }
                        return;
                    }
                }
                // Example: price 10 and mCount 5 need 50 coins, so a balance of 49 opens the
                // recharge prompt and no request is sent.
                if (UserManager.getInstance().getUserData().getXcoin() < giftInfo.price * this.mCount) {
                    new CommonDialog.Builder(this.mActivity).setTitle("余额不足").setMessage("你的戏币不足，充值后即可送给主播礼物").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_color)).setNegativeButton("取消", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonDialog commonDialog) {
                            commonDialog.dismiss();
                        }
                    }).setPositiveButton("充值", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonDialog commonDialog) {
                            commonDialog.dismiss();
                            new ChargeDialog().show(GiftManagerFrg.this.getFragmentManager(), "ChargeDialog");
                        }
                    }).show();
                    return;
                } else {
                    operatation(giftInfo);
                    return;
                }
            case R.id.tv_charge:
                new ChargeDialog().show(getFragmentManager(), "ChargeDialog");
                return;
            case R.id.tv_count:
                final int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The first argument is the screen width minus 150dp. The second is the button's
                // top on screen, minus half its height, minus 400dp. At density 3 with top 1800
                // and height 100: 1800 − 50 − 1200 = 550.
                final GiftCountDialog giftCountDialog = new GiftCountDialog(DeviceInfo.WIDTH - ((int) DensityUtils2.dp2px(150.0f)), (int) ((location[1] - (view.getHeight() / 2)) - DensityUtils2.dp2px(400.0f)));
                giftCountDialog.show(getFragmentManager(), "GiftCountPopup");
                giftCountDialog.setOnCountSelectListener(new GiftCountDialog.OnCountSelectListener() {
                    @Override
                    public void onCountSelect(int count) {
                        giftCountDialog.dismiss();
                        // -1 opens the custom-count row and keyboard; mCount stays unchanged until
                        // tv_yes or Done confirms a number.
                        if (count == -1) {
                            GiftManagerFrg.this.mRlCustomCount.setVisibility(View.VISIBLE);
                            GiftManagerFrg.this.mInputCount.requestFocus();
                            GiftManagerFrg.this.sendInputMethodMessage(SOFT_INPUT_SHOW, GiftManagerFrg.this.mInputCount);
                            return;
                        }
                        GiftManagerFrg.this.mCount = count;
                        GiftManagerFrg.this.mTvCount.setText(String.format("%d", count));
                    }
                });
                return;
            case R.id.tv_yes:
                String countText = this.mInputCount.getText().toString();
                if (TextHelper.isBlankOrZero(countText)) {
                    CustomToast.show("请输入想要送礼物的个数");
                    return;
                }
                // parseInt throws on text that is not a plain integer or is too large for an int.
                // Such text keeps the row open and shows the same toast.
                int count;
                try {
                    count = Integer.parseInt(countText);
                } catch (NumberFormatException e) {
                    CustomToast.show("请输入想要送礼物的个数");
                    return;
                }
                // Focus is cleared and the keyboard hidden before the row is hidden, so the
                // keyboard does not stay up over a gone field.
                this.mInputCount.clearFocus();
                sendInputMethodMessage(SOFT_INPUT_HIDDEN, this.mInputCount);
                this.mRlCustomCount.setVisibility(View.GONE);
                this.mCount = count;
                this.mTvCount.setText(String.format("%d", count));
                return;
            default:
                return;
        }
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
    }

    @Override
    protected int getItemColumn() {
        return 4;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the page indicator in step with the grid page.
        this.mIndicatior.setCurrentIndicator(position);
    }

    /**
     * Posts an encrypted purchase of mCount copies of the gift to the streamer in
     * AppState.enterStreamerSuid; mCount is read when the request is built.
     */
    private void operatation(final GiftInfo giftInfo) {
        RequestUrl livebcBuyGift = NetworkApi.livebcBuyGift();
        JSONObject params = new JSONObject();
        try {
            params.put("giftid", giftInfo.id);
            params.put("ammount", this.mCount);
            params.put("streamer_suid", AppState.enterStreamerSuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(livebcBuyGift, params, new RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject result) {
                // A null result changes nothing, so the count and the combo state stay as they
                // were.
                if (result == null) {
                    return;
                }
                // The server's balance replaces the stored one; a response without "balance"
                // stores 0.
                int balance = JsonUtils.getInt(result, "balance", 0);
                UserManager.getInstance().getUserData().setXcoin(balance);
                EventBus.post(new BalanceChangeEvent(balance));
                // Gifts whose url ends in .svga post SvgaGiftEvent and skip the combo pulse and
                // its timer.
                if (giftInfo.url.endsWith(".svga")) {
                    EventBus.post(new SvgaGiftEvent());
                } else {
                    // The pulse starts only if the combo view is hidden, so rapid repeat sends
                    // keep one pulse running and only restart the timer.
                    if (GiftManagerFrg.this.mLianjiView.getVisibility() == View.GONE) {
                        GiftManagerFrg.this.showLianjiAnimain(GiftManagerFrg.this.mLianjiView);
                        if (GiftManagerFrg.this.isLianjiFromGiftItem && GiftManagerFrg.this.mGiftItemSend != null) {
                            GiftManagerFrg.this.mGiftItemSend.setVisibility(View.GONE);
                            GiftManagerFrg.this.mGiftItemBg.setVisibility(View.GONE);
                        }
                    }
                    GiftManagerFrg.this.handler.removeCallbacksAndMessages(null);
                    // Each send restarts the 1200 ms timer. Example: sends at 0 ms and 800 ms end
                    // the combo at 2000 ms.
                    GiftManagerFrg.this.handler.sendEmptyMessageDelayed(100, 1200L);
                }
                GiftManagerFrg.this.mCount = 1;
                GiftManagerFrg.this.mTvCount.setText("" + GiftManagerFrg.this.mCount);
                AnalyticsManager.Ins_Analytics.sendEvent("event_send_gift", giftInfo.price + "戏币");
                int grade = JsonUtils.getInt(result, "user_grade", 0);
                // The grade is only ever raised; a lower or missing "user_grade" leaves it
                // unchanged.
                if (grade > UserManager.getInstance().getGrade()) {
                    UserManager.getInstance().setGrade(grade);
                    EventBus.post(new GradeUpEvent());
                }
                String intimateJson = JsonUtils.getString(result, "intimate", "");
                if (StringUtils.isEmpty(intimateJson)) {
                    return;
                }
                IntimateInfo intimateInfo = JsonUtils2.fromJson(intimateJson, IntimateInfo.class);
                if (intimateInfo == null) {
                    return;
                }
                EnterRoomInfo enterRoomInfo = LivebcRoomState.getInstance().getEnterRoomInfo();
                if (enterRoomInfo == null) {
                    return;
                }
                // The delta is the new intimacy minus the stored one, or the whole new value when
                // none is stored. Example: stored 120, new 150 gives 30, which posts
                // IntimateIncreaseEvent.
                int intimateDelta = intimateInfo.intimate;
                IntimateInfo storedIntimate = enterRoomInfo.intimate;
                if (storedIntimate != null) {
                    intimateDelta -= storedIntimate.intimate;
                    boolean levelUp = false;
                    int level = intimateInfo.level;
                    // Level-up is flagged only when the new level is above 3 and above the stored
                    // level. IntimateChangeEvent is posted only when a stored value existed.
                    if (level > 3 && level > storedIntimate.level) {
                        levelUp = true;
                    }
                    enterRoomInfo.intimate = intimateInfo;
                    EventBus.post(new IntimateChangeEvent(levelUp));
                }
                enterRoomInfo.intimate = intimateInfo;
                if (intimateDelta <= 0) {
                    return;
                }
                EventBus.post(new IntimateIncreaseEvent());
            }
        }, new ErrorListener() {
            @Override
            public void onError(HttpError httpError) {
                // Shows the error's message; the count and the combo state are left as they were.
                CustomToast.show(httpError.message);
            }
        });
    }

    private void showLianjiAnimain(View view) {
        // The bar button is hidden first so that, when it is itself the target, the next line
        // shows it again; a cell's combo never appears alongside it.
        if (this.mIvLianji != null) {
            this.mIvLianji.clearAnimation();
            this.mIvLianji.setVisibility(View.GONE);
        }
        view.setVisibility(View.VISIBLE);
        // The count row is hidden while a combo runs; the handler shows it again when the combo
        // ends.
        this.mLlCount.setVisibility(View.GONE);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.8f);
        // A repeat count of -1 loops forever, shrinking from 1.0 to 0.8 every 400 ms until it is
        // cancelled.
        scaleXAnimator.setRepeatCount(-1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.8f);
        scaleYAnimator.setRepeatCount(-1);
        if (this.mLianjiAnimator != null) {
            this.mLianjiAnimator.cancel();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.setDuration(400L);
        animatorSet.start();
        this.mLianjiAnimator = animatorSet;
    }
}
