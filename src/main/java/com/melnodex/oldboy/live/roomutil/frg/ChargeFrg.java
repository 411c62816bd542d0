/*
 * Shows the user's coin balance and a grid of coin packages, lets the user pick one and pay
 * through WeChat, then polls the server until the order is confirmed. The base feed fragment
 * requests the sale list from getRequestUrl and hands the JSON to parseData, which fills
 * mGoodsList through the adapter and labels the charge button for the first package. Item clicks
 * move the adapter's selection and relabel the button. The button calls recharge with the selected
 * package id, which creates an order and passes it to PayManager. An OrderResultEvent then starts
 * checkRechargeResult, which retries until status 0 or its count runs out, and on success reloads
 * the list.
 */
package com.melnodex.oldboy.live.roomutil.frg;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.StringHelper;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BalanceChangeEvent;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.OrderResultEvent;
import com.melnodex.oldboy.live.roomutil.commondef.GoodsInfo;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.GoodsListAdapter;
import com.melnodex.oldboy.ui.base.LiveBaseFeedFragment;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.base.log.AppLog;
import com.melnodex.oldboy.utils.ActivityUtil;
import com.melnodex.oldboy.utils.TextSpanUtils;
import com.melnodex.pay.PayChannel;
import com.melnodex.pay.PayManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.melnodex.oldboy.utils.JsonUtils;
import com.melnodex.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeFrg extends LiveBaseFeedFragment implements View.OnClickListener {

  /**
   * Hidden until parseData finds at least one package, and hidden again by showPageError, so it is
   * only tappable when there is a package to buy.
   */
  private Button mBtnCharge;

  /**
   * Backing list shared with the adapter created in getAdapter, so positions reported by the
   * adapter index straight into it.
   */
  private List<GoodsInfo> mGoodsList = new ArrayList<>();

  private TextView mTvBalance;
  private TextView mTvTips;

  public static ChargeFrg getInstance() {
    ChargeFrg frg = new ChargeFrg();
    Bundle bundle = new Bundle();
    frg.setArguments(bundle);
    return frg;
  }

  @Override
  protected int getLayoutId() {
    // Both layouts must contain btn_charge, tv_balance and tv_tip, since initView looks them up
    // without null checks.
    if (getAct().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      return R.layout.fragment_charge_lanscape;
    }
    return R.layout.fragment_charge;
  }

  @Override
  protected void initLoadViewHolder() {
    if (mLoadViewHolder != null) {
      mLoadViewHolder.setGravity(Gravity.CENTER);
    }
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    mBtnCharge = rootView.findViewById(R.id.btn_charge);
    mTvBalance = rootView.findViewById(R.id.tv_balance);
    mTvTips = rootView.findViewById(R.id.tv_tip);
    mBtnCharge.setVisibility(View.GONE);
    AnalyticsManager.Ins_Analytics.sendEvent("charge_dialog_show");
  }

  @Override
  protected void initData() {
    super.initData();
    // The click listener is attached here rather than in initView, so the button only responds
    // once data setup has begun.
    mBtnCharge.setOnClickListener(this);
  }

  @Override
  protected void parseData(JSONObject jo) {
    // The response can arrive after the view is gone; the views touched below would then no longer
    // be usable.
    if (isDestroyView()) {
      return;
    }
    AppLog.debug(TAG, jo.toString());
    int xcoin = JsonUtils.getInt(jo, "xcoin", 0);
    mTvBalance.setText(xcoin + "戏币");
    String firstEnjoyTitle = JsonUtils.getString(jo, "first_enjoy_title", "");
    boolean isFirst = JsonUtils.getBoolean(jo, "is_first", false);
    // The tip is only replaced when both the first-charge flag and a non-empty title are present;
    // otherwise the layout's own text stays.
    if (isFirst && !StringUtils.isEmpty(firstEnjoyTitle)) {
      mTvTips.setText(firstEnjoyTitle);
      mTvTips.setTextColor(getResources().getColor(R.color.theme_color));
    }

    JSONArray ja = JsonUtils.getArray(jo, "list");
    // A missing "list" shows the empty page and leaves the charge button hidden.
    if (ja == null) {
      showPageEmpty();
      return;
    }
    List<GoodsInfo> goodsInfoList = new Gson().fromJson(ja.toString(),
        new TypeToken<ArrayList<GoodsInfo>>() {
        }.getType());
    if (CollectionUtils.isEmpty(goodsInfoList)) {
      showPageEmpty();
    } else {
        //是否首次充值
        if (!isFirst) {
            //如果不是首冲，首冲标识取消不展示
            for (int i=0;i<goodsInfoList.size();i++) {
                // Clearing the flag on every item means the reward calculation below falls through
                // to the bonus or plain case for accounts that already charged.
                goodsInfoList.get(i).first_enjoy = false;
            }
        }
      // The adapter was built over mGoodsList, so this append is what makes index 0 readable on
      // the next line; after a successful charge the list is cleared first, so index 0 is again
      // the first new package.
      mAdapter.addData(goodsInfoList);
      showPageContent();
      GoodsInfo goodsInfo = mGoodsList.get(0);
      int xCoinReward = goodsInfo.xcoin;
      // First-charge packages multiply, otherwise a positive bonus is added, otherwise the plain
      // amount is used: xcoin 60 with multiple 2 gives 120, with bonus 6 gives 66.
      if (goodsInfo.first_enjoy) {
        //首冲
        xCoinReward = goodsInfo.xcoin * goodsInfo.first_enjoy_multiple;
      } else if (goodsInfo.bonus > 0) {
        //返赠
        xCoinReward = goodsInfo.xcoin + goodsInfo.bonus;
      }

      // Price is held in hundredths and divided with integer division, so 600 shows as 6 and 650
      // also as 6; %2d pads the reward to at least two characters.
      mBtnCharge.setText(String.format("立即充值%d元（得%2d戏币）", goodsInfo.price / 100, xCoinReward));
      mBtnCharge.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected boolean isCanLoadMore() {
    return false;
  }

  @Override
  protected int getItemColumn() {
    return 3;
  }

  @Override
  protected BaseQuickAdapter getAdapter() {
    if (mAdapter == null) {
      // Created once over mGoodsList so the adapter and the fragment read and write the same data.
      mAdapter = new GoodsListAdapter(mGoodsList);
    }
    return mAdapter;
  }

  @Override
  protected RequestUrl getRequestUrl() {
    return NetworkApi.getXcoinSaleList();
  }

  @Override
  protected JSONObject getPostObj() {
    return new JSONObject();
  }

  @Override
  protected int dataSetSize() {
    return mGoodsList.size();
  }

  @Override
  protected IAdStyleAdapter getAdStyleAdapter() {
    return null;
  }

  @Override
  protected void setupRecyclerView() {
    super.setupRecyclerView();
    mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The selection stored here is what onClick later reads to choose the package; the label
        // uses the same reward rules as parseData.
        if (mAdapter instanceof GoodsListAdapter) {
          ((GoodsListAdapter) mAdapter).setSelectedPosition(position);
          GoodsInfo goodsInfo = mGoodsList.get(position);
          int xCoinReward = goodsInfo.xcoin;
          if (goodsInfo.first_enjoy) {
            //首冲
            xCoinReward = goodsInfo.xcoin * goodsInfo.first_enjoy_multiple;
          } else if (goodsInfo.bonus > 0) {
            //返赠
            xCoinReward = goodsInfo.xcoin + goodsInfo.bonus;
          }
          mBtnCharge.setText(String.format("立即充值%d元（得%2d戏币）", goodsInfo.price / 100, xCoinReward));
        }
      }
    });
  }

  @Override
  protected boolean isEventBus() {
    // Returning true registers the fragment so onMessageEvent receives OrderResultEvent.
    return true;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_charge) {
      AnalyticsManager.Ins_Analytics.sendEvent("event_start_charge");
      AnalyticsManager.Ins_Analytics.sendEvent("event_charge", "start");
      PayManager mPayManager = PayManager.getInstance();
      mPayManager.init(mActivity, "YOUR_WECHAT_APP_ID");
      // Without WeChat the click only logs an analytics event and returns; no order is requested
      // and no message is shown.
      if (!mPayManager.isChannelAvailable(mActivity, PayChannel.Wx)) {
        AnalyticsManager.Ins_Analytics
            .sendEvent("event_charge", "no_wechat");
        return;
      }

      if (mAdapter instanceof GoodsListAdapter) {
        // The adapter's selected position indexes mGoodsList, so it must stay within the loaded
        // list.
        int position = ((GoodsListAdapter) mAdapter).getSelectedPosition();
        recharge(mGoodsList.get(position).id);
      }


    }
  }

  /**
   * MAIN thread mode means checkRechargeResult, including its sleep between checks, runs on the
   * main thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(BaseEvent event) {
    if (event instanceof OrderResultEvent) {
      OrderResultEvent orderResultEvent = (OrderResultEvent) event;
      // The event's code becomes the number of remaining status checks and its label the order id.
      checkRechargeResult(orderResultEvent.code, orderResultEvent.label);
    }
  }

  /**
   * @param goodsId 调支付的下单接口
   */
  public void recharge(int goodsId) {
    AnalyticsManager.Ins_Analytics
        .sendEvent("event_charge", "request_server");
    // The dialog is dismissed in both the result and error callbacks, so every path closes it.
    LoadingDialog.show(mActivity, "正在生成订单");
    final RequestUrl url = NetworkApi.makeXcoinOrder();
    JSONObject jo = new JSONObject();
    try {
      // The order is always requested for the Weixin channel, with the package id sent as a
      // string.
      jo.put("pay_channel", "Weixin");
      jo.put("id", String.valueOf(goodsId));
    } catch (Exception e) {
      e.printStackTrace();
    }
    DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(url, jo,
        new NetworkListeners.RemoteListener<JSONObject>() {

          @Override
          public void onRemoteStart() {

          }

          @Override
          public void onRemoteResult(JSONObject jsonOrder) {
            if (jsonOrder != null) {
              try {
                AnalyticsManager.Ins_Analytics
                    .sendEvent("event_charge", "request_server_success");
                PayManager mPayManager = PayManager.getInstance();
                // The server's order JSON is passed to PayManager as is; any exception thrown
                // while starting payment shows the failure toast instead.
                mPayManager.pay(mActivity, PayChannel.Wx, jsonOrder);
              } catch (Exception e) {
                CustomToast.show("订单生成失败");
                AnalyticsManager.Ins_Analytics
                    .sendEvent("event_charge", "request_server_failed");
              }
            } else {
              CustomToast.show("服务异常");
              AnalyticsManager.Ins_Analytics
                  .sendEvent("event_charge", "request_server_failed");
            }
            LoadingDialog.dismiss();

          }
        }, new NetworkListeners.ErrorListener() {
      @Override
      public void onError(HttpError err) {
          LoadingDialog.dismiss();
        if (StringUtils.isEmpty(err.message)) {
          CustomToast.show("订单生成失败");
        } else {
          CustomToast.show(err.message);
        }
        AnalyticsManager.Ins_Analytics
            .sendEvent("event_charge", "request_server_failed");
      }
    });
  }

  /**
   * Each call makes one status request; a non-zero status calls again with checkCnt - 1, and a
   * count of 0 shows the error dialog. With a count of 3, three non-zero answers lead to a call
   * with 0 and so to rechargeError. A network error only shows a toast and polling stops there.
   */
  public void checkRechargeResult(final int checkCnt, final String orderId) {
    if (checkCnt <= 0) {
      rechargeError();
      return;
    }
    try {
      // Waits 500 ms before every check, on whichever thread called this method.
      Thread.sleep(500);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    final RequestUrl url = NetworkApi.checkXcoinOrder();
    JSONObject jo = new JSONObject();
    try {
      // A null order id is sent as an empty string.
      jo.put("order_id", StringHelper.defaultIfNull(orderId, ""));
    } catch (Exception e) {
      e.printStackTrace();
    }
    DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(url, jo,
        new NetworkListeners.RemoteListener<JSONObject>() {

          @Override
          public void onRemoteStart() {

          }

          @Override
          public void onRemoteResult(JSONObject result) {
            // A null result or a destroyed view ends polling with no message, as does a result
            // without "status".
            if (result != null && !isDestroyView()) {
              try {
                if (result.has("status")) {
                  int status = JsonUtils.getInt(result, "status", -1);
                  if (status == 0) {
                    //充值成功
                    int xcoin = JsonUtils.requireInt(result, "xcoin");
                    // The cached user data is updated and a BalanceChangeEvent posted so other
                    // listeners see the new balance.
                    UserManager.getInstance().getUserData().setXcoin(xcoin);
                    mTvBalance.setText(xcoin + "");
                    BalanceChangeEvent event = new BalanceChangeEvent(xcoin);
                    EventBus.post(event);
                      String incCoin = JsonUtils.requireString(result, "inc_coin");
                      rechargeSuccess(incCoin);
                    //列表
                    mGoodsList.clear();
                    // Clearing and notifying before requestFeed(true) makes parseData's append
                    // start from an empty list, so index 0 is again the first package.
                    mAdapter.notifyDataSetChanged();
                    //重新请求充值列表
                    requestFeed(true);
                  } else {
                    //检查下单
                    checkRechargeResult(checkCnt - 1, orderId);
                  }
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }
        }, new NetworkListeners.ErrorListener() {
      @Override
      public void onError(HttpError err) {
        if (StringUtils.isEmpty(err.message)) {
          CustomToast.show("请求失败");
        } else {
          CustomToast.show(err.message);
        }
      }
    });
  }

  private void rechargeError() {
    AnalyticsManager.Ins_Analytics
        .sendEvent("event_charge", "检查支付失败");
    // When the activity is gone or the views were never created, a toast replaces the dialog,
    // which needs a live activity.
    if (ActivityUtil.isActivityDestroyed(mActivity) || mTvBalance == null) {

      CustomToast.show("如果支付成功充值失败，请联系客服解决");
    } else {
      new CommonDialog.Builder(mActivity)
          .setMessage("如果支付成功充值失败，请联系客服解决")
          .setCancelable(false)
          .setCanceledOnTouchOutside(false)
          .setPositiveTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_color))
          .setPositiveButton("确定", new CommonDialog.DialogClickListener() {

            @Override
            public void onClick(CommonDialog alertDialog) {
              alertDialog.dismiss();
            }
          }).show();
    }


  }

  /**
   * The parameter holds the server's inc_coin string, the amount just added, not the new balance.
   */
  private void rechargeSuccess(String xcoin) {
    AnalyticsManager.Ins_Analytics
        .sendEvent("event_charge", "检查支付成功");
    AnalyticsManager.Ins_Analytics
        .sendEvent("event_charge_success");
    if (ActivityUtil.isActivityDestroyed(mActivity) || mTvBalance == null) {
      CustomToast.show("支付成功");
    } else {
      String xcoinStr = xcoin + " 戏币";
      String content = "您已成功充值 " + xcoinStr + "可以给喜欢的主播送礼物了～";
      // Highlights the amount inside the message in the coin price colour.
      Spannable message = TextSpanUtils
          .createHighlightSpannable(content, xcoinStr,
              ContextCompat.getColor(
                  mActivity.getApplicationContext(),
                  R.color.dd_coin_price_color), 0, false);
      new CommonDialog.Builder(mActivity)
          .setTitle("充值成功")
          .setMessage(message)
          .setCancelable(false)
          .setCanceledOnTouchOutside(false)
          .setPositiveTextColor(ContextCompat
              .getColor(App.getContext(), R.color.theme_color)).setPositiveButton("确定",
          new CommonDialog.DialogClickListener() {

            @Override
            public void onClick(CommonDialog alertDialog) {
              alertDialog.dismiss();
            }
          }).show();
    }
  }

  @Override
  public void showPageError(View.OnClickListener v) {
    super.showPageError(v);
    // Hides the button because no package list is available to charge from.
    mBtnCharge.setVisibility(View.GONE);
  }

}
