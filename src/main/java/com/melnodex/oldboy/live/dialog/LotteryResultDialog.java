/*
 * Shows the result of a single lottery draw in a centred dialog and sends the user to where the
 * prize can be used. newInstance packs a LotteryPrizeInfo into the arguments, and onCreateView
 * unpacks it before initView fills the texts and image by prize type. The confirm button in
 * onClick branches on the same type field. Type 2 opens the gift panel or the live list, depending
 * on the current activity. Types 3 and 5 launch the coin and VIP screens, and any other type
 * starts the phone-credit flow. Each show, close and confirm is reported to AnalyticsManager.
 */
package com.melnodex.oldboy.live.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.lottery.LotteryActivity;
import com.melnodex.oldboy.live.lottery.LotteryActivityXcoin;
import com.melnodex.oldboy.live.roomutil.commondef.LotteryPrizeInfo;
import com.melnodex.oldboy.live.roomutil.frg.LivebcListFrg;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.coin.XCoinDetailActivity;
import com.melnodex.oldboy.ui.view.mine.VipActivity;

public class LotteryResultDialog extends DialogFragment implements View.OnClickListener {
  private View rootView;
  /**
   * Read from the arguments in onCreateView; both initView and onClick branch on its type field,
   * so it must be set before either runs.
   */
  private LotteryPrizeInfo prizeInfo;

  /**
   * The prize travels as a Parcelable argument, so it comes back with the fragment's arguments; it
   * is read back under the same "prize_info" key.
   */
  public static LotteryResultDialog newInstance(LotteryPrizeInfo prizeInfo) {
    LotteryResultDialog dialog = new LotteryResultDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelable("prize_info", prizeInfo);
    dialog.setArguments(bundle);
    return dialog;
  }

  private void initView() {
    TextView btnYes = rootView.findViewById(R.id.tv_yes);
    btnYes.setOnClickListener(this);
    rootView.findViewById(R.id.iv_close).setOnClickListener(this);
    rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
    TextView tvDesPrize = rootView.findViewById(R.id.tv_prize_desp);
    TextView tvPrizeLocation = rootView.findViewById(R.id.tv_prize_location);
    ImageView ivPrize = rootView.findViewById(R.id.iv_prize);
    ImageLoader2.loadImage(prizeInfo.pic, ivPrize);
    // Only types 3, 4 and 5 get custom texts here; any other type, including 2, keeps the layout's
    // own texts and button label.
    if (prizeInfo.type == 3) {
      tvDesPrize.setText(String.format("恭喜获得%s奖励", prizeInfo.name));
      tvPrizeLocation.setText("奖品在我的-我的钱包中查看");
    } else if (prizeInfo.type == 4) {
      tvDesPrize.setText(String.format("恭喜获得%s奖励", prizeInfo.name));
      tvPrizeLocation.setText("话费奖品\"我的话费\"中查看");
      btnYes.setText("立即兑换");
    } else if (prizeInfo.type == 5) {
      tvDesPrize.setText(String.format("恭喜获得%s", prizeInfo.name));
      tvPrizeLocation.setText("奖品\"我的-会员\"中查看");
      btnYes.setText("去看看");
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_close:
      case R.id.tv_cancel:
        dismiss();
        AnalyticsManager.Ins_Analytics.sendEvent("LOTTERY_RESULT_DIALOG", "close");
        break;
      case R.id.tv_yes:
        // Type 2 dismisses first and then picks a destination from whichever activity is on top;
        // if it is none of the checked classes, the tap only closes the dialog and logs the event.
        if (prizeInfo.type == 2) {
          dismiss();
          Activity activity = App.getApp().getCurrentActivity();
          if(activity instanceof AudienceActivity) {
            ((AudienceActivity) activity).showGiftDialog();
          } else if(activity instanceof MainActivity) {
            NavigationUtils.showMainFragment(LivebcListFrg.getTitleOpenFirstIns(true), "LivebcListFrg");
          } else if(activity instanceof LotteryActivity || activity instanceof LotteryActivityXcoin) {
            activity.finish();
            NavigationUtils.showMainFragment(LivebcListFrg.getTitleOpenFirstIns(true), "LivebcListFrg");
          }
          AnalyticsManager.Ins_Analytics.sendEvent("LOTTERY_RESULT_DIALOG", "go_giftbag");
        } else if(prizeInfo.type == 3) {
          XCoinDetailActivity.launch(getContext());
          AnalyticsManager.Ins_Analytics.sendEvent("LOTTERY_RESULT_DIALOG", "go_xcoin");
        } else if(prizeInfo.type == 5) {
          VipActivity.start(getContext());
          AnalyticsManager.Ins_Analytics.sendEvent("LOTTERY_RESULT_DIALOG", "go_vip");
        } else {
          // Without a phone-credit order, the method returns before dismiss, which leaves this
          // dialog open so the user can tap again later.
          if(UserManager.getInstance().getMobileFeeOrder() == null) {
            CustomToast.show("未获取到订单信息，请稍后再试");
            return;
          }
          Activity liveActivity = App.getApp().getCurrentActivity();
          // The phone-number dialog needs a support FragmentManager; when the top activity is not
          // a FragmentActivity nothing new is shown, but this dialog still closes.
          if(liveActivity instanceof FragmentActivity) {
            EnterPhoneNumberDialog.newInstance().show(((FragmentActivity)liveActivity).getSupportFragmentManager(), "EnterPhoneNumberDialog");
          }
          dismiss();
          AnalyticsManager.Ins_Analytics.sendEvent("LOTTERY_RESULT_DIALOG", "go_mobile_fee");
        }
        break;
      default:
        break;
    }
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.DDDialog);
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.dialog_win_prise, container);
    // Must run before initView, which reads prizeInfo's pic, type and name.
    prizeInfo = getArguments().getParcelable("prize_info");
    initView();

    AnalyticsManager.Ins_Analytics.sendEvent("LOTTERY_RESULT_DIALOG", "show");
    return rootView;
  }

  @Override public void onStart() {
    super.onStart();
    // The dialog's window exists by onStart, so its size and gravity are set here: sized to its
    // content and centred.
    Window dialogWindow = getDialog().getWindow();
    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.CENTER;
    dialogWindow.setAttributes(layoutParams); // 加载layoutParams
    setCancelable(true);
  }
}
