/*
 * Runs the membership purchase screen: it loads the purchasable plans from the server into a
 * horizontal list, shows the user's name, avatar and membership state, and lets the user pick a
 * plan and pay. Paying starts in buyVip, which asks the server for an order and passes the reply
 * to PayManager. An OrderResultEvent from EventBus then drives checkOrderStatus, which polls the
 * server until the order reports status 0 or the retry count runs out. A LoginSuccessEvent
 * refreshes the header and state, and reloads the plans for an expired member. A 4-column grid of
 * recommended collections is filled from cache and from the network, and non-members must confirm
 * before leaving.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.StringUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.VipInfoBean;
import com.melnodex.oldboy.data.bean.VipItemBean;
import com.melnodex.oldboy.data.parser.CommonBeanParser;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.event.model.OrderResultEvent;
import com.melnodex.oldboy.event.model.VipStateEvent;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners.CacheListener;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.RecommendHeaderAdapter;
import com.melnodex.oldboy.ui.adapter.VipListAdapter;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.base.LoadViewHolder;
import com.melnodex.oldboy.ui.controller.TimeTextFormatter;
import com.melnodex.oldboy.ui.dialog.VipRightsDialog;
import com.melnodex.oldboy.ui.dialog.VipRenewDialog;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.view.DramaGenreActivity;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.ui.widget.ClickableLinkSpan;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.oldboy.utils.TextSpanUtils;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.pay.PayChannel;
import com.melnodex.pay.PayManager;

import java.util.ArrayList;
import java.util.List;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.TextUtil;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * One click listener serves every clickable view bound in initViews, and onClick dispatches on the
 * view id.
 */
public class VipActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "VipActivity";
	/**
	 * Wraps root_view and switches the plan area between the loading, empty and failed states.
	 */
	private LoadViewHolder stateViewHelper;
	/**
	 * Set at the end of initViews; onDestroy reports the time since then in whole seconds.
	 */
	private long pageStartTime;
	private ImageView vipIconView, userHeadView;
	/**
	 * Backs VipListAdapter, and the adapter's selected index points into it; showVipItems clears
	 * and refills it, and updateVipStatus clears it when an expired member logs in.
	 */
	private List<VipItemBean> vipItems = new ArrayList<>();
	private TextView nameView, statusView, titleView, buyVipName, buyVipPrice, buyVipButton,
			payButton, openNowButton, chargePrivacyView;
	private RecyclerView vipItemList, dramaGenreList;
	private View vipRightsLayout, notVipLayout, yesVipLayout, bottomBuyVipLayout, buyVipItemLayout,
			firstTipView;
	private VipListAdapter vipListAdapter;
	/**
	 * Page index for the recommend request, starting at 0; appendRecommendList advances it by one
	 * whenever a page reports more data.
	 */
	private int pageNum = 0;
	/**
	 * Number of recommended entries asked for per request.
	 */
	private int pageSize = 60;
	/**
	 * Handed to RecommendHeaderAdapter; its has-more flag mirrors the last parsed page.
	 */
	private CommonBeanList recommendList = new CommonBeanList();
	private RecommendHeaderAdapter recommendAdapter;

	/**
	 * Launches the screen with no extras; initAfterData loads all the data afterwards.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, VipActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_vip;
	}

	/**
	 * Returning false hides the shared title bar; the layout supplies its own back view, iv_back,
	 * which routes to onBackPressed.
	 */
	protected boolean shouldShowTitleBar() {
		return false;
	}

	/**
	 * Binds the views that later methods use, sets this activity as their click listener, and
	 * attaches the state holder to the root view; initAfterData depends on these fields being set.
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.ll_name).setOnClickListener(this);
		findViewById(R.id.tv_lbc_gift).setOnClickListener(this);
		findViewById(R.id.tv_unic_kefu).setOnClickListener(this);
		findViewById(R.id.ll_rights).setOnClickListener(this);
		vipItemList = (RecyclerView) findViewById(R.id.ry_vip_item);
		openNowButton = (TextView) findViewById(R.id.tv_open_now);
		openNowButton.setOnClickListener(this);
		buyVipItemLayout = findViewById(R.id.rl_buy_vip_item);
		firstTipView = findViewById(R.id.tv_1);
		View root_view = findViewById(R.id.root_view);
		nameView = (TextView) findViewById(R.id.tv_name);
		payButton = (TextView) findViewById(R.id.tv_pay);
		payButton.setOnClickListener(this);
		statusView = (TextView) findViewById(R.id.tv_status);
		vipIconView = (ImageView) findViewById(R.id.iv_vip_icon);
		userHeadView = (ImageView) findViewById(R.id.user_head_iv);
		titleView = (TextView) findViewById(R.id.tv_title);
		chargePrivacyView = (TextView) findViewById(R.id.tv_charge_privacy);
		dramaGenreList = (RecyclerView) findViewById(R.id.ry_drama_genre);
		vipRightsLayout = findViewById(R.id.ll_vip_rights);
		notVipLayout = findViewById(R.id.ll_not_vip);
		yesVipLayout = findViewById(R.id.ll_yes_vip);
		buyVipPrice = (TextView) findViewById(R.id.tv_buy_vip_price);
		buyVipName = (TextView) findViewById(R.id.tv_buy_vip_name);
		bottomBuyVipLayout = findViewById(R.id.ll_bottom_buy_vip);
		buyVipButton = (TextView) findViewById(R.id.tv_buy_vip);
		buyVipButton.setOnClickListener(this);
		stateViewHelper = new LoadViewHolder(root_view);
		pageStartTime = System.currentTimeMillis();
	}

	@Override
	public void onClick(View v) {
		// Each branch also sends an analytics event, so new cases should keep that pattern.
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.ll_name:
				// Tapping the name area does something only while logged out; on success,
				// onMessageEvent refreshes the header.
				if (!UserManager.getInstance().isLogin()) {
					AnalyticsManager.Ins_Analytics.sendEvent("VIP_PAGE_GO_LOGIN");
					PhoneLoginUtils.getInstance().startLogin(10001);
					AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "会员页面");
				}
				break;
			case R.id.tv_lbc_gift:
				new VipRightsDialog(this, 10001).show();
				AnalyticsManager.Ins_Analytics.sendEvent("VIP_PAGE_LBC_GIFT_CLICK");
				break;
			case R.id.tv_unic_kefu:
				new VipRightsDialog(this, 10002).show();
				AnalyticsManager.Ins_Analytics.sendEvent("VIP_PAGE_KEFU_CLICK");
				break;
			case R.id.ll_rights:
				AnalyticsManager.Ins_Analytics.sendEvent("VIP_PAGE_CLICK_RIGHTS");
				break;
			case R.id.tv_open_now:
				// updateVipStatus hides the plan picker for lifetime members and for members with
				// more than 10 days left, so the button opens the renewal dialog instead of
				// paying.
				if(buyVipItemLayout.getVisibility()==View.GONE){
					new VipRenewDialog(this).show();
					AnalyticsManager.Ins_Analytics.sendEvent("VIP_PAGE_CLICK_XUFEI");
					return;
				}
				// Otherwise it reuses the tv_pay branch so that the login and selection checks run
				// only in one place.
				payButton.performClick();
				break;
			case R.id.tv_buy_vip:
			case R.id.tv_pay:
				// The adapter exists only after showVipItems has received a non-empty list, so a
				// tap before then does nothing.
				if (vipListAdapter == null) {
					return;
				}
				if (!UserManager.getInstance().isLogin()) {
					AnalyticsManager.Ins_Analytics.sendEvent("VIP_PAGE_GO_LOGIN");
					PhoneLoginUtils.getInstance().startLogin(10001);
					AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "会员页面");
				} else {
					int position = vipListAdapter.getSelectedIndex();
					// The selection is checked against vipItems; for example, index 3 with 3
					// items, or a negative index, shows a toast asking to choose again instead of
					// throwing.
					if (position > vipItems.size() - 1 || position < 0) {
						CustomToast.showShort("请重新选择");
						return;
					}
					// Only the chosen plan's id goes to the order request.
					buyVip(vipItems.get(position).id);
					AnalyticsManager.Ins_Analytics.sendEvent("VIP_PAGE_CLICK_BUY");
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Members leave at once; others get a confirmation dialog, and only its negative button
		// finishes the activity.
		if (UserManager.getInstance().isVip()) {
			super.onBackPressed();
		} else {
			AnalyticsManager.Ins_Analytics.sendEvent("EVENT_VIP_EXIT_DIALOG", "展示");
			// The dialog cannot be cancelled or dismissed by touching outside, so the user must
			// pick one of the two buttons.
			new CommonDialog.Builder(VipActivity.this).setTitle("确定要放弃吗？")
					.setMessage("会员无广告看剧，精彩别错过").setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
					.setPositiveButton("留下想想", new CommonDialog.DialogClickListener() {
						@Override
						public void onClick(CommonDialog dialog) {
							dialog.dismiss();
							AnalyticsManager.Ins_Analytics.sendEvent("EVENT_VIP_EXIT_DIALOG",
									"留下想想");
						}
					}).setNegativeButton("狠心离开", new CommonDialog.DialogClickListener() {
				@Override
				public void onClick(CommonDialog dialog) {
					dialog.dismiss();
					finish();
					AnalyticsManager.Ins_Analytics.sendEvent("EVENT_VIP_EXIT_DIALOG",
							"狠心离开");
				}
			}).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initAfterData.
		EventBus.unregister(this);
		// Integer division drops the fraction; 90500 ms since pageStartTime gives "90s".
		int duration = (int) ((System.currentTimeMillis() - pageStartTime) / 1000);
		AnalyticsManager.Ins_Analytics.sendEvent("VIP_PAGE_STAT_TIME", duration + "s");
	}

	/**
	 * Delivered on the main thread; the two instanceof checks are independent, so one event could
	 * match both.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BaseEvent event) {
		if (event instanceof OrderResultEvent) {
			OrderResultEvent orderResultEvent = (OrderResultEvent) event;
			// The event's code is used as the number of polls allowed and its label as the order
			// id.
			checkOrderStatus(orderResultEvent.code, orderResultEvent.label);
		}
		if (event instanceof LoginSuccessEvent) {
			nameView.setText(UserManager.getInstance().getName());
			ImageLoader2.loadImage(this, UserManager.getInstance().getAvatarUrl(), userHeadView, R.drawable.icon_author);
			// fromLogin is true so that an expired member's plans are requested again, now with
			// the real suid.
			updateVipStatus(UserManager.USER_DATA.getVipInfo(), true);
			AnalyticsManager.Ins_Analytics.sendEvent("VIP_PAGE_LOGIN_SUCCESS");
		}
	}

	@Override
	protected void initAfterData(Bundle savedInstanceState) {
		AnalyticsManager.Ins_Analytics.sendEvent("VIP_PAGE_SHOW");
		EventBus.register(this);
		// Starts the plan request; its callbacks replace the loading state shown just below with
		// the list, empty or failed state.
		requestVipItems();
		PayManager.getInstance().init(this, "YOUR_WECHAT_APP_ID");
		// The list stays hidden until showVipItems makes it visible after a successful parse.
		vipItemList.setVisibility(View.GONE);
		stateViewHelper.showLoading();
		if (UserManager.getInstance().isLogin()) {
			AnalyticsManager.Ins_Analytics.sendEvent("VIP_PAGE_HAS_LOGIN");
			nameView.setText(UserManager.getInstance().getName());
			ImageLoader2.loadImage(this, UserManager.getInstance().getAvatarUrl(), userHeadView, R.drawable.icon_author);
			// fromLogin is false here because requestVipItems above already ran with the logged-in
			// suid.
			updateVipStatus(UserManager.USER_DATA.getVipInfo(), false);
		} else {
			// Logged-out users get the login page prepared ahead of time, so a later tap on the
			// name or pay button can open it.
			PhoneLoginUtils.getInstance().preLoadLoginPage(5000);
			AnalyticsManager.Ins_Analytics.sendEvent("VIP_PAGE_NOT_LOGIN");
		}
		setupProtocolText();
		setupRecommend();
	}

	/**
	 * Makes the tail of the tip text a link to the membership agreement, which opens in
	 * WebViewActivity.
	 */
	private void setupProtocolText() {
		final String link = getString(R.string.vip_protocol);
		String tip = getString(R.string.text_vip_tip);
		SpannableString spannableString = new SpannableString(tip);
		spannableString.setSpan(new ClickableLinkSpan(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VipActivity.this, WebViewActivity.class);
				intent.putExtra("url", NetworkApi.getVipServicePolicyUrl());
				intent.putExtra("title", "示例应用会员协议");
				startActivity(intent);
			}
		}), tip.indexOf(link) - 1, tip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		chargePrivacyView.setText(spannableString);
		// Without LinkMovementMethod, clicks on the span would not reach its listener.
		chargePrivacyView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void showVipItems(JSONObject object) {
		// The reply can arrive after the user has left, and then nothing is touched.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		String data = JsonUtils.getString(object, "data", "");
		List<VipItemBean> vipItemBeans = JsonUtils2.parseArray(data, VipItemBean.class);
		// An empty or unparsable "data" array shows the empty state and leaves the previous
		// adapter and items in place.
		if (CollectionUtils.isEmpty(vipItemBeans)) {
			stateViewHelper.showEmpty();
			return;
		}
		// Replaces the existing list, so the answers of two requests in flight (a login posts two
		// events, each asking again) do not pile the items up twice.
		vipItems.clear();
		vipItems.addAll(vipItemBeans);
		// A new adapter is built for each reply, so any earlier selection index is dropped.
		vipListAdapter = new VipListAdapter(vipItems, false);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		vipItemList.setLayoutManager(linearLayoutManager);
		vipItemList.setAdapter(vipListAdapter);
		vipListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// The selection is stored in the adapter, and the pay branch of onClick reads it
				// back.
				vipListAdapter.setSelectedIndex(position);
				VipItemBean vipItem = vipItems.get(position);
				AnalyticsManager.Ins_Analytics.sendEvent("VIP_ITEMS_SELECT", vipItem.desp + "");
				Spannable spannable;
				// The price shown is promotion_price / 100, and the same number is passed as the
				// part to enlarge to 30dp; an integer field of 3000 gives "￥30" with "30"
				// enlarged.
				spannable = TextSpanUtils.createHighlightSpannable("￥" + vipItem.promotion_price / 100,
						vipItem.promotion_price / 100 + "", 0, DensityUtils2.dp2px(30f), false);
				buyVipPrice.setText(spannable);
				buyVipName.setText(String.format("（%s）", vipItem.desp));
			}
		});
		stateViewHelper.hide();
		vipItemList.setVisibility(View.VISIBLE);
		// The bottom bar shows the first plan until the user taps another.
		VipItemBean vipItemBean = vipItems.get(0);
		Spannable spannable;
		spannable = TextSpanUtils.createHighlightSpannable("￥" + vipItemBean.promotion_price / 100,
				vipItemBean.promotion_price / 100 + "", 0, DensityUtils2.dp2px(30f), false);
		buyVipPrice.setText(spannable);
		buyVipName.setText(String.format("（%s）", vipItemBean.desp));
	}

	private void showChargeFailedDialog() {
		AnalyticsManager.Ins_Analytics.sendEvent("event_charge", "检查支付失败");
		// A destroyed activity cannot host a dialog, so the same message goes out as a long toast.
		if (isDestroyed() || vipItemList == null) {
			CustomToast.showLong("如果支付成功充值失败，请联系客服解决");
			return;
		}
		new CommonDialog.Builder(this).setMessage("如果支付成功充值失败，请联系客服解决").setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.setNegativeTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
				.setNegativeButton("确定", new CommonDialog.DialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Needs a non-empty selection already checked by onClick; it returns quietly, with only an
	 * analytics event, when the Wx channel is unavailable.
	 */
	public void buyVip(int vipId) {
		boolean wxApiEnable = PayManager.getInstance().isChannelAvailable(this, PayChannel.Wx);
		if (!wxApiEnable) {
			AnalyticsManager.Ins_Analytics.sendEvent("VIP_CHARGE_NO_WX");
			return;
		}
		RequestUrl requestUrl = NetworkApi.makeVipOrder();
		AnalyticsManager.Ins_Analytics.sendEvent("event_charge", "request_server");
		// The loading dialog is dismissed in both the result and the error callbacks, so every
		// outcome closes it.
		LoadingDialog.show(this, "正在生成订单");
		JSONObject object = new JSONObject();
		try {
			// The plan id is sent as a string together with the fixed channel name.
			object.put("pay_channel", "Weixin");
			object.put("vip_pay_id", String.valueOf(vipId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(requestUrl, object,
				new RemoteListener<JSONObject>() {

					@Override
					public void onRemoteStart() {
					}

					@Override
					public void onRemoteResult(JSONObject o) {
						if (o != null) {
							try {
								AnalyticsManager.Ins_Analytics.sendEvent("event_charge",
										"request_server_success");
								// The server's whole order reply goes to PayManager; any exception
								// there is reported to the user as a failed order.
								PayManager.getInstance().pay(VipActivity.this, PayChannel.Wx, o);
							} catch (Exception e) {
								CustomToast.showLong("订单生成失败");
								AnalyticsManager.Ins_Analytics.sendEvent("event_charge",
										"request_server_failed");
							}
						} else {
							CustomToast.showLong("服务异常");
							AnalyticsManager.Ins_Analytics.sendEvent("event_charge",
									"request_server_failed");
						}
						LoadingDialog.dismiss();
					}
				}, new ErrorListener() {

					@Override
					public void onError(HttpError data) {
						LoadingDialog.dismiss();
						if (TextUtil.isEmpty(data.message)) {
							CustomToast.showLong("订单生成失败");

						} else {
							CustomToast.showLong(data.message);
						}
						AnalyticsManager.Ins_Analytics.sendEvent("event_charge",
								"request_server_failed");
					}
				});
	}

	// Polls the order status, retrying until the count runs out
	public void checkOrderStatus(final int retryCount, final String orderID) {
		// The count falls by one per unfinished poll; starting at 3, three non-zero statuses lead
		// to calls with 2, 1 and 0, and the last shows the failure dialog.
		if (retryCount <= 0) {
			showChargeFailedDialog();
			return;
		}
		try {
			// Waits half a second before each query, on the calling thread.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		RequestUrl searchUrl = NetworkApi.checkVipOrder();
		JSONObject object = new JSONObject();
		try {
			object.put("vip_order_id", StringUtils.nullToDefault(orderID, ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(searchUrl, object,
				new RemoteListener<JSONObject>() {

					@Override
					public void onRemoteStart() {
					}

					@Override
					public void onRemoteResult(JSONObject object) {
						// Replies that arrive after the activity is finishing are ignored, which
						// also ends the polling.
						if (object != null && !isFinishing() && !isDestroyed()) {
							try {
								// A reply without "status" ends the polling with no retry and no
								// message.
								if (object.has("status")) {
									int status = JsonUtils.getInt(object, "status", -1);
									// Status 0 means the order is paid: the new membership info is
									// stored in UserManager, shown, and announced with a
									// VipStateEvent.
									if (status == 0) {
										String vipInfo = JsonUtils.getString(object, "vip_info", "");
										if (TextUtil.isEmpty(vipInfo)) {
											CustomToast.showShort("购买信息获取失败，请联系管理员");
											return;
										}
										VipInfoBean vipInfoBean = JsonUtils2.parseObject(vipInfo,
												VipInfoBean.class);
										UserManager.getInstance().setVipInfo(vipInfoBean);
										updateVipStatus(vipInfoBean, false);
										EventBus.post(new VipStateEvent());
										CustomToast.showShort("开通成功");
										AnalyticsManager.Ins_Analytics.sendEvent("BUY_VIP_SUCCESS");
									} else {
										// Any other status polls again with one fewer try left.
										checkOrderStatus(retryCount - 1, orderID);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(HttpError data) {
						// A network error ends the polling and shows only a toast, without the
						// failure dialog.
						if (TextUtil.isEmpty(data.message)) {
							CustomToast.showLong("请求失败");
						} else {
							CustomToast.showLong(data.message);
						}
					}
				});
	}

	private void requestVipItems() {
		RequestUrl searchUrl = NetworkApi.getVipItemList();
		JSONObject object = new JSONObject();
		try {
			// Logged-out users are sent suid 0, so the server answers without a user.
			int suid = UserManager.getInstance().isLogin() ? UserManager.getInstance().getSuid() : 0;
			object.put("suid", suid);
			object.put("platform", "Android");
		} catch (Exception e) {
		}
		DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(searchUrl, object,
				new RemoteListener<JSONObject>() {

					@Override
					public void onRemoteStart() {

					}

					@Override
					public void onRemoteResult(JSONObject object) {
						// A null result, like a failed request, offers a retry on the error view.
						if (object == null) {
							stateViewHelper.showFailed(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									requestVipItems();
								}
							});
							return;
						}
						showVipItems(object);
					}
				}, new ErrorListener() {

					@Override
					public void onError(HttpError data) {
						// Like a null result, an error shows the failed state whose tap repeats
						// the request.
						stateViewHelper.showFailed(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								requestVipItems();
							}
						});
					}
				});
	}

	/**
	 * Sets the header and purchase controls for one of four states: no info, lifetime (end_date
	 * -1), expired (vip false) or active.
	 */
	private void updateVipStatus(VipInfoBean vipInfoBean, boolean fromLogin) {
		// No info means not a member: the buttons read "open now" and the bottom buy bar is shown.
		if (vipInfoBean == null) {
			statusView.setText("您还不是会员");
			payButton.setText("立即开通");
			openNowButton.setText("立即开通");
			buyVipButton.setText("立即开通");
			bottomBuyVipLayout.setVisibility(View.VISIBLE);
			return;
		}
		openNowButton.setText("立即续订");
		payButton.setText("立即续订");
		buyVipButton.setText("立即续订");
		vipIconView.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams vipRightsParam = (LinearLayout.LayoutParams) vipRightsLayout
				.getLayoutParams();
		// A lifetime member has every purchase control hidden, so the open-now tap path in onClick
		// can't be reached.
		if (vipInfoBean.end_date == -1) {
			vipIconView.setImageResource(R.drawable.vip_icon);
			statusView.setText("永久会员");
			openNowButton.setVisibility(View.GONE);
			firstTipView.setVisibility(View.GONE);
			buyVipItemLayout.setVisibility(View.GONE);
			payButton.setVisibility(View.GONE);
			chargePrivacyView.setVisibility(View.GONE);
			// The weight of the rights block is 0.5 for members and 0.8 for expired ones; it takes
			// effect only through setLayoutParams at the end.
			vipRightsParam.weight = 0.5f;
			yesVipLayout.setVisibility(View.VISIBLE);
			notVipLayout.setVisibility(View.GONE);
			bottomBuyVipLayout.setVisibility(View.GONE);
		} else if (!vipInfoBean.vip) {
			openNowButton.setVisibility(View.VISIBLE);
			vipIconView.setImageResource(R.drawable.vip_expire_icon);
			statusView.setText("会员已过期");
			firstTipView.setVisibility(View.VISIBLE);
			firstTipView.setVisibility(View.VISIBLE);
			buyVipItemLayout.setVisibility(View.VISIBLE);
			chargePrivacyView.setVisibility(View.VISIBLE);
			payButton.setVisibility(View.VISIBLE);
			vipRightsParam.weight = 0.8f;
			yesVipLayout.setVisibility(View.GONE);
			notVipLayout.setVisibility(View.VISIBLE);
			bottomBuyVipLayout.setVisibility(View.VISIBLE);
			// Only after a login are the plans cleared and asked for again, with the adapter told
			// first so that it draws no stale rows.
			if (fromLogin) {
				vipItems.clear();
				if (vipListAdapter != null) {
					vipListAdapter.notifyDataSetChanged();
				}
				requestVipItems();
			}
		} else {
			openNowButton.setVisibility(View.VISIBLE);
			vipIconView.setImageResource(R.drawable.vip_icon);
			statusView.setText(String.format("%s到期",
					TimeTextFormatter.getInstance().formatYearMonthDayLong(vipInfoBean.end_date * 1000L)));
			vipRightsParam.weight = 0.5f;
			yesVipLayout.setVisibility(View.VISIBLE);
			notVipLayout.setVisibility(View.GONE);
			// s is the number of seconds left; more than 864000 (10 days) hides the purchase
			// controls, so a plan ending in 5 days keeps them as they were.
			long s = vipInfoBean.end_date - (System.currentTimeMillis() / 1000);
			if (s > 10 * 24 * 60 * 60) {
				firstTipView.setVisibility(View.GONE);
				buyVipItemLayout.setVisibility(View.GONE);
				payButton.setVisibility(View.GONE);
				bottomBuyVipLayout.setVisibility(View.GONE);
				chargePrivacyView.setVisibility(View.GONE);
			}
		}
		// Re-assigning the params makes the changed weight apply to the layout.
		vipRightsLayout.setLayoutParams(vipRightsParam);
	}

	private void setupRecommend() {
		// Asks for page pageNum of collection list 3 with pageSize entries, and sends both the
		// cached and the remote reply through appendRecommendList.
		RequestUrl url = NetworkApi.getColllist(3, pageNum, pageSize);
		DuoHttpRequestFactory.getInstance().asyncGet(url, new CacheListener<JSONObject>() {

			@Override
			public void onCacheResult(JSONObject data) {
				appendRecommendList(data);
			}
		}, true, new RemoteListener<JSONObject>() {

			@Override
			public void onRemoteResult(JSONObject data) {
				appendRecommendList(data);
			}

			@Override
			public void onRemoteStart() {
			}
		}, new ErrorListener() {

			@Override
			public void onError(HttpError data) {
			}
		});
		// Recommended collections are laid out four per row.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
		dramaGenreList.setLayoutManager(gridLayoutManager);
		recommendAdapter = new RecommendHeaderAdapter(recommendList);
		dramaGenreList.setAdapter(recommendAdapter);
		recommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				CommonBean item = (CommonBean) recommendAdapter.getItem(position);
				if (item != null) {
					// Each opened item is stamped with source id 3 and a source path before
					// DramaGenreActivity starts.
					item.mPid = 3;
					item.mFrPath = "vip-专辑";
					DramaGenreActivity.startWithBean(VipActivity.this, item);
					EventLogger.log(item.mRid + "");
					AnalyticsManager.Ins_Analytics.sendEvent("vip_page_click_drama_genre");
				}
			}
		});
	}

	private void appendRecommendList(JSONObject object) {
		if (isFinishing()) {
			return;
		}
		// Parses the reply under the "vip" key; membership here comes from AdManager, not
		// UserManager.
		CommonBeanList commonBeanList = CommonBeanParser.getInstance().parseList(object, "vip");
		boolean isVip = AdManager.getInstance().isVip();
		// Without the flag, the first entry with this fixed id is left out
		for (int i = 0; i < commonBeanList.size(); i++) {
			if (!isVip && commonBeanList.get(i).mRid == 80000221) {
				// break leaves the loop right after the removal, so the shifted indexes are never
				// read.
				commonBeanList.remove(i);
				break;
			}
		}
		// Entries are appended, not replaced, and the has-more flag is copied to recommendList.
		recommendAdapter.addData(commonBeanList);
		recommendList.setHasMore(commonBeanList.HasMore());
		// More data marks the load as complete and moves to the next page; otherwise the adapter
		// is told the list has ended.
		if (commonBeanList.HasMore()) {
			recommendAdapter.loadMoreComplete();
			pageNum = pageNum + 1;
		} else {
			recommendAdapter.loadMoreEnd();
		}
	}
}
