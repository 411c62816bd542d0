/*
 * Shows several lottery prizes at once in a centred dialog and sends the user onward. newInstance
 * stores the prize list as Parcelable arguments, and onCreateView reads it back before initView
 * lays it out in a three-column grid through PrizeInfoAdapter. The confirm button looks at the
 * activity on top: a lottery screen is finished and the live list shown, while an audience screen
 * gets its gift panel. Show, close and confirm taps are sent to AnalyticsManager.
 */
package com.melnodex.oldboy.live.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.audience.AudienceActivity;
import com.melnodex.oldboy.live.lottery.LotteryActivity;
import com.melnodex.oldboy.live.lottery.LotteryActivityXcoin;
import com.melnodex.oldboy.live.roomutil.commondef.LotteryPrizeInfo;
import com.melnodex.oldboy.live.roomutil.frg.LivebcListFrg;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.PrizeInfoAdapter;
import com.melnodex.oldboy.ui.utils.NavigationUtils;

import java.util.ArrayList;

/**
 * 多个奖品的中奖弹窗
 */
public class MutiLotteryResultDialog extends DialogFragment implements View.OnClickListener {
  private View rootView;
  /**
   * Filled from the "prize_list" argument in onCreateView; the adapter is built over this list.
   */
  private ArrayList<LotteryPrizeInfo> prizeList;
  private RecyclerView recyclerView;

  public static MutiLotteryResultDialog newInstance(ArrayList<LotteryPrizeInfo> prizeList) {
    MutiLotteryResultDialog dialog = new MutiLotteryResultDialog();
    Bundle bundle = new Bundle();
    bundle.putParcelableArrayList("prize_list", prizeList);
    dialog.setArguments(bundle);
    return dialog;
  }

  private void initView() {
    recyclerView = rootView.findViewById(R.id.rv_prize);
    // Three prizes per row, so a fourth prize starts a second row.
    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
    recyclerView.setLayoutManager(layoutManager);
    PrizeInfoAdapter infoAdapter = new PrizeInfoAdapter(prizeList);
    recyclerView.setAdapter(infoAdapter);
    rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
    rootView.findViewById(R.id.tv_yes).setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_cancel:
        dismiss();
        AnalyticsManager.Ins_Analytics.sendEvent("MULTI_WHEEL_GAME_RESULT_DIALOG", "关闭");
        break;
      case R.id.tv_yes:
          Activity activity = App.getApp().getCurrentActivity();
          // Finishing the lottery screen first keeps it from staying beneath the live list.
          if(activity instanceof LotteryActivity || activity instanceof LotteryActivityXcoin) {
            activity.finish();
            NavigationUtils.showMainFragment(LivebcListFrg.getTitleOpenFirstIns(true), "LivebcListFrg");
          }
          // The two checks are independent ifs; for any other activity, the tap only logs the
          // event.
          if(activity instanceof AudienceActivity) {
            dismiss();
            ((AudienceActivity) activity).showGiftDialog();
          }
        AnalyticsManager.Ins_Analytics.sendEvent("MULTI_WHEEL_GAME_RESULT_DIALOG", "去看看");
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
    rootView = inflater.inflate(R.layout.dialog_win_prise_multi, container);
    // Read before initView, which hands the list to the adapter.
    prizeList = getArguments().getParcelableArrayList("prize_list");
    // An empty prize list requests dismissal, since there is nothing to show.
    if(CollectionUtils.isEmpty(prizeList)) {
      dismiss();
    }
    initView();

    AnalyticsManager.Ins_Analytics.sendEvent("MULTI_WHEEL_GAME_RESULT_DIALOG", "展示");
    return rootView;
  }

  @Override public void onStart() {
    super.onStart();
    // The window exists by onStart, so here it is sized to its content and centred, and back is
    // allowed to close it.
    Window dialogWindow = getDialog().getWindow();
    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.CENTER;
    dialogWindow.setAttributes(layoutParams); // 加载layoutParams
    setCancelable(true);
  }
}
