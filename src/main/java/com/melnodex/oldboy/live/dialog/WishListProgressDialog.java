/*
 * Shows the current streamer's gift wish list with per-gift progress and who has helped, and lets
 * a viewer send one of the wished gifts or the streamer change or reset the wish. initData reads
 * the is_streamer argument, sets the title, registers on the event bus and calls loadWishList. The
 * reply goes to parseData, which rebuilds the list through setupWishList and the helper avatars
 * through updateTopUsers. A send tap checks the local coin balance and then calls sendGift, which
 * updates balance, grade and intimacy state and posts events. initData uses views that initView
 * looks up, so it relies on initView having run first.
 */
package com.melnodex.oldboy.live.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.NumberUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BalanceChangeEvent;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.DismissEvent;
import com.melnodex.oldboy.event.model.GradeUpEvent;
import com.melnodex.oldboy.event.model.IntimateChangeEvent;
import com.melnodex.oldboy.event.model.IntimateIncreaseEvent;
import com.melnodex.oldboy.event.model.SvgaGiftEvent;
import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.EnterRoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.GiftInfo;
import com.melnodex.oldboy.live.roomutil.commondef.IntimateInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.ui.adapter.WishListAdapter;
import com.melnodex.oldboy.ui.base.LoadViewHolder;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.TextSpanUtils;
import com.melnodex.ui.widget.CircleImageView;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WishListProgressDialog extends BaseFragmentDialog implements View.OnClickListener{

	private RecyclerView wishListView;

	/**
	 * Backs the adapter and is replaced by each parseData call; the item click listener indexes
	 * into it by adapter position, so it must stay the same list the adapter holds.
	 */
	private List<GiftInfo> gifts = new ArrayList<>();

	private WishListAdapter wishAdapter;
	private boolean isStreamer;
	private TextView sendGiftUserText;
	private TextView titleText;
	private LinearLayout wishCompleteLayout;
	private TextView changeWishView;

	private LinearLayout avatarLayout;
	/**
	 * The helper list shown last time, kept so that a reply with the same users skips rebuilding
	 * the avatar views; null until the first call.
	 */
	private ArrayList<SimpleUserInfo> topUsers;

	/**
	 * Users are matched by position and suid, so the same users in a new order count as a change
	 * and the avatars are rebuilt.
	 */
	private void updateTopUsers(List<SimpleUserInfo> users) {
		if (topUsers == null) {
			topUsers = new ArrayList<>();
		}

		// Skip rebuilding the avatars when the top users are unchanged
		if (topUsers.size() == users.size()) {
			// Only lists of equal length are compared; any change in length always falls through
			// to a rebuild.
			boolean changed = false;
			for(int i = 0; i < topUsers.size(); i++){
				if (topUsers.get(i).suid != users.get(i).suid){
					changed = true;
					break;
				}
			}
			if (!changed){
				return;
			}
		}

		topUsers.clear();
		topUsers.addAll(users);

		avatarLayout.removeAllViews();
		// Walks backwards so the first-ranked user is added as the last child of avatarLayout.
		for (int i = topUsers.size()-1; i >= 0; i--) {
			SimpleUserInfo user = topUsers.get(i);

			CircleImageView imageView = new CircleImageView(getActivity());
			imageView.setPadding(1, 1, 1, 1);
			// Indexes 0 to 3 get a rank frame, and every later user gets the default background.
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.first_line);
			}else if(i == 1) {
				imageView.setBackgroundResource(R.drawable.second_line);
			}else if(i == 2) {
				imageView.setBackgroundResource(R.drawable.third_line);
			}else if(i == 3) {
				imageView.setBackgroundResource(R.drawable.forth_line);
			}else{
				imageView.setBackgroundResource(R.drawable.bg_default);
			}

			ImageLoader2.loadImage(App.getContext(), user.upic, imageView, R.drawable.icon_author);

			avatarLayout.addView(imageView);
			// Works only after addView, which gives the child LinearLayout params that can be cast
			// and resized here.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			params.width = (int) DensityUtils2.dp2px(25);
			params.height = (int) DensityUtils2.dp2px(25);
			// Avatars overlap each other slightly
			if (i != topUsers.size()-1) {
				// The first child added, the last-ranked user, keeps its margin, and each later
				// child is pulled back 5dp over the one before it. For 3 users the order is 2, 1,
				// 0, and users 1 and 0 overlap.
				params.setMarginStart(-(int) DensityUtils2.dp2px(5));
			}
			imageView.setLayoutParams(params);
		}
	}

	/**
	 * An empty wish_list string or a list that parses to nothing shows the empty state and leaves
	 * the other views untouched.
	 */
	private void parseData(JSONObject data){
		// The reply can arrive after the dialog has been detached or removed; touching its views
		// then would fail, so the data is dropped.
		if (isDetached() || !isAdded() || data == null){
			return;
		}
		String wishList = JsonUtils.getString(data, "wish_list", "");
		String topUserList = JsonUtils.getString(data, "top_users", "");
		int sendGiftUserCount = JsonUtils.getInt(data, "send_gift_user_count", 0);
		if (StringUtils.isEmpty(wishList)){
			viewHelper.showEmpty();
			return;
		}
		gifts = JsonUtils2.parseList(wishList, GiftInfo.class);
		if (CollectionUtils.isEmpty(gifts)){
			viewHelper.showEmpty();
			return;
		}

		// The wish is complete only when every gift's get_count has reached its need_count. With
		// gifts at 3/3 and 2/3 it is not complete. The list is known to be non-empty here.
		boolean isComplete = true;
		for(int i = 0; i < gifts.size(); i++){
			GiftInfo giftInfo = gifts.get(i);
			if(giftInfo.get_count < giftInfo.need_count){
				isComplete = false;
				break;
			}
		}

		// Only the streamer's view changes on completion, and nothing is reverted if a later reply
		// is incomplete.
		if(isComplete){
			if(isStreamer) {
				changeWishView.setVisibility(View.GONE);
				wishCompleteLayout.setVisibility(View.VISIBLE);
			}
		}

		// A new adapter is built on every successful parse rather than updating the old one.
		setupWishList();

		// With no helpers the avatar row is not touched, so avatars from an earlier reply stay
		// visible.
		if (sendGiftUserCount <= 0) {
			sendGiftUserText.setText("还没有人助力哦");
		} else{
			// For a count of 12 the text is "12人助力" with "12" drawn in the theme color.
			String sourceContent = String.format("%d人助力", sendGiftUserCount);
			Spannable textForeground = TextSpanUtils.createHighlightSpannable(sourceContent, "" + sendGiftUserCount,
					getResources().getColor(R.color.theme_color), 0, false);
			sendGiftUserText.setText(textForeground);
			if (!StringUtils.isEmpty(topUserList)) {
				List<SimpleUserInfo> topUserDatas = JsonUtils2.parseList(topUserList, SimpleUserInfo.class);
				updateTopUsers(topUserDatas);
			}
		}

		// Hides the loading state once the views are filled; the early returns above show the
		// empty state instead.
		viewHelper.hide();
	}

	/**
	 * The flag travels in the fragment arguments and is read back in initData.
	 */
	public static WishListProgressDialog newInstance(boolean isStreamer){
		WishListProgressDialog dialog = new WishListProgressDialog();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_streamer", isStreamer);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_wish_list_progress;
	}

	@Override
	protected RequestUrl getRequestUrl() {
		// The wish data shown here is fetched by loadWishList through its own URL.
		return NetworkApi.getLivebcGiftList();
	}

	@Override
	protected void initData() {
		// Paired with the unregister in onDismiss; while registered, any DismissEvent closes this
		// dialog.
		EventBus.register(this);
		viewHelper.showLoading();
		Bundle bundle = getArguments();
		if(bundle != null){
			// Without arguments the dialog stays in viewer mode.
			isStreamer = bundle.getBoolean("is_streamer", false);
		}

		if(isStreamer){
			titleText.setText("今日直播心愿");
			changeWishView.setVisibility(View.VISIBLE);
		}else{
			titleText.setText("主播许下的心愿");
			changeWishView.setVisibility(View.GONE);
		}

		loadWishList();
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		wishListView = (RecyclerView) rootView.findViewById(R.id.rv_wish_list);
		titleText = (TextView) rootView.findViewById(R.id.tv_title);
		sendGiftUserText = (TextView) rootView.findViewById(R.id.tv_send_gift_user);
		wishCompleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_wish_complete);
		changeWishView = (TextView) rootView.findViewById(R.id.tv_change_wish);
		avatarLayout = (LinearLayout) rootView.findViewById(R.id.zhuli_rv_avatar);
		changeWishView.setOnClickListener(this);
		rootView.findViewById(R.id.tv_revert_wish).setOnClickListener(this);
		rootView.findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.iv_back:
				dismiss();
				break;
			// Opens the wish editor as a child dialog, so it is tied to this dialog's lifetime.
			case R.id.tv_change_wish:
				AnalyticsManager.Ins_Analytics.sendEvent("EVENT_STREAMER_CHANGE_WISH");
				WishListDialog.newInstance(true).show(getChildFragmentManager(), "WishListDialog");
				break;
			case R.id.tv_revert_wish:
				AnalyticsManager.Ins_Analytics.sendEvent("EVENT_STREAMER_RESET_WISH");
				resetWish();
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Unregisters before the base dismissal so no further events reach a dialog that is
		// closing.
		EventBus.unregister(this);
		super.onDismiss(dialog);
	}

	/**
	 * Delivered on the main thread because dismiss touches the UI; event types other than
	 * DismissEvent are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(BaseEvent event){
		if(event instanceof DismissEvent){
			dismiss();
		}
	}

	/**
	 * Buys one unit of the gift for the streamer in AppState.enterStreamerSuid, and pos is the
	 * adapter row to refresh once the purchase succeeds.
	 */
	private void sendGift(final GiftInfo giftInfo, final int pos){

		RequestUrl requestUrl = NetworkApi.livebcBuyGift();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("giftid", giftInfo.id);
			jsonObject.put("ammount", 1);
			jsonObject.put("streamer_suid", AppState.enterStreamerSuid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(requestUrl, jsonObject,
				new NetworkListeners.RemoteListener<JSONObject>() {
					@Override
					public void onRemoteStart() {
					}

					@Override
					public void onRemoteResult(JSONObject obj) {
						// A null reply changes nothing, not even the gift's local count.
						if(obj == null){
							return;
						}
						// The balance comes from the server reply rather than being reduced
						// locally by the price; a missing field sets it to 0.
						int coin = JsonUtils.getInt(obj, "balance", 0);
						UserManager.getInstance().getUserData().setXcoin(coin);
						EventBus.post(new BalanceChangeEvent(coin));
						if(giftInfo.url.endsWith(".svga")){
							EventBus.post(new SvgaGiftEvent());
						}
						// Progress is bumped locally and only that row is redrawn; the list is not
						// fetched again.
						giftInfo.get_count += 1;
						wishAdapter.notifyDataItemChange(pos);

						AnalyticsManager.Ins_Analytics.sendEvent("EVENT_WISH_PAGE_SEND_GIFT", giftInfo.price + "戏币");
						AnalyticsManager.Ins_Analytics.sendEvent("event_send_gift", giftInfo.price + "戏币");
						int gradeId = JsonUtils.getInt(obj, "user_grade", 0);
						// The grade is only ever raised, and a GradeUpEvent is posted only when it
						// rises.
						if(gradeId > UserManager.getInstance().getGrade()){
							UserManager.getInstance().setGrade(gradeId);
							EventBus.post(new GradeUpEvent());
						}
						String intimateInfoJson = JsonUtils.getString(obj, "intimate", "");
						// With no intimate data the handling ends after the grade update.
						if(StringUtils.isEmpty(intimateInfoJson)){
							return;
						}
						IntimateInfo newIntimateInfo = JsonUtils2.parseObject(intimateInfoJson, IntimateInfo.class);
						if(newIntimateInfo != null) {
							EnterRoomInfo roomInfo = LivebcRoomState.getInstance().getEnterRoomInfo();
							if (roomInfo != null) {
								// The increase is the difference from the stored value when one
								// exists, else the whole new value. From 120 to 150 it is 30,
								// which posts IntimateIncreaseEvent.
								int addIntimate = newIntimateInfo.intimate;
								IntimateInfo intimateInfo = roomInfo.intimate;
								boolean playEffect = false;
								if (intimateInfo != null) {
									addIntimate = addIntimate - intimateInfo.intimate;
									// Effect only for a level rise above level 3
									if (newIntimateInfo.level > 3 && newIntimateInfo.level > intimateInfo.level) {
										playEffect = true;
									}
									roomInfo.intimate = newIntimateInfo;
									// IntimateChangeEvent is posted only when an earlier intimacy
									// record existed.
									EventBus.post(new IntimateChangeEvent(playEffect));
								}
								roomInfo.intimate = newIntimateInfo;
								if(addIntimate > 0){
									EventBus.post(new IntimateIncreaseEvent());
								}
							}
						}
					}
				},new NetworkListeners.ErrorListener() {
					@Override
					public void onError(HttpError error) {
						CustomToast.showError(error.message);
					}
				});
	}

	/**
	 * The streamer's suid is converted by NumberUtils.toTxUserId before sending, and the reply
	 * goes to parseData.
	 */
	private void loadWishList(){
		RequestUrl requestUrl = NetworkApi.getWishListProgress();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("tx_id_streamer", NumberUtils.toTxUserId(AppState.enterStreamerSuid));
		} catch (Exception e) {
		}

		DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(requestUrl, jsonObject,
				new NetworkListeners.RemoteListener<JSONObject>() {
					@Override
					public void onRemoteStart() {
					}

					@Override
					public void onRemoteResult(JSONObject obj) {
						parseData(obj);
					}
				},
				new NetworkListeners.ErrorListener() {
					@Override
					public void onError(HttpError error) {
						// viewHelper is read once and null-checked before the failed state is
						// shown.
						LoadViewHolder holder = viewHelper;
						if (holder != null) {
							holder.showFailed(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							});
						}
					}
				});
	}

	/**
	 * Sends an empty body, and on success closes this dialog and shows a toast.
	 */
	private void resetWish(){
		RequestUrl requestUrl = NetworkApi.resetWishList();
		JSONObject jsonObject = new JSONObject();
		DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(requestUrl, jsonObject,
				new NetworkListeners.RemoteListener<JSONObject>() {
					@Override
					public void onRemoteStart() {
					}

					@Override
					public void onRemoteResult(JSONObject obj) {
						dismiss();
						CustomToast.showSuccess("已重启心愿");
					}
				},
				new NetworkListeners.ErrorListener() {
					@Override
					public void onError(HttpError error) {

					}
				});
	}

	/**
	 * Lays the gifts out horizontally and passes isStreamer on to the adapter.
	 */
	private void setupWishList(){
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		wishAdapter = new WishListAdapter(gifts, isStreamer);
		wishListView.setAdapter(wishAdapter);
		wishListView.setLayoutManager(linearLayoutManager);
		wishAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				GiftInfo giftInfo = gifts.get(position);
				// Only taps on the send button are handled; other child clicks do nothing.
				if(view.getId() == R.id.tv_send_gift){
					int price = giftInfo.price;
					// Compared against the locally cached balance using strict less-than. With a
					// balance of 8 and a price of 10 the recharge prompt appears, while a balance
					// of exactly 10 sends the gift.
					if(UserManager.getInstance().getUserData().getXcoin() < price){
						new CommonDialog.Builder(getActivity())
								.setTitle("余额不足")
								.setMessage("你的戏币不足，充值后即可送给主播礼物")
								.setCancelable(false)
								.setCanceledOnTouchOutside(false)
								.setPositiveTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
								.setNegativeButton("取消", new CommonDialog.DialogClickListener() {
									@Override
									public void onClick(CommonDialog dialog) {
										dialog.dismiss();
									}
								})
								.setPositiveButton("充值", new CommonDialog.DialogClickListener() {
									@Override
									public void onClick(CommonDialog dialog) {
										dialog.dismiss();
										ChargeDialog chargeDialog = new ChargeDialog();
										// Shown through getFragmentManager rather than the child
										// manager, so it lives outside this dialog.
										chargeDialog.show(getFragmentManager(), "ChargeDialog");
									}
								})
								.show();
					}else{
						sendGift(giftInfo, position);
					}
				}
			}
		});
	}
}
