/*
 * Tells the user they did not win a red packet and offers a link to the full winner list.
 * newInstance stores the packet id, and initView reads it and wires the buttons. The see-all
 * button swaps this dialog for AllRedpocketWinnerDialog with the same id.
 */
package com.melnodex.oldboy.live.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.oldboy.R;

public class NotWinRedpocketDialog extends DialogFragment implements View.OnClickListener {
  private View rootView;
  private TextView seeAllView;
  /**
   * Read from the "id_redevlp" argument; it is 0 when that argument is absent.
   */
  private int redpocketId;

  public static NotWinRedpocketDialog newInstance(int redpocketId) {
    NotWinRedpocketDialog dialog = new NotWinRedpocketDialog();
    Bundle bundle = new Bundle();
    bundle.putInt("id_redevlp", redpocketId);
    dialog.setArguments(bundle);
    return dialog;
  }

  private void initView() {
    redpocketId = getArguments().getInt("id_redevlp", 0);
    seeAllView = rootView.findViewById(R.id.tv_see_all);
    seeAllView.setOnClickListener(this);
    rootView.findViewById(R.id.tv_close).setOnClickListener(this);
    rootView.findViewById(R.id.iv_close).setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_close:
        dismiss();
        break;
      case R.id.tv_close:
        dismiss();
        break;
      // Closes first, then shows the winner list through this fragment's FragmentManager, passing
      // on the same packet id.
      case R.id.tv_see_all:
        dismiss();
        AllRedpocketWinnerDialog.newInstance(redpocketId).show(getFragmentManager(),"AllWinRedpocketUserDialog");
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
    rootView = inflater.inflate(R.layout.not_win_redpocket_dialog, container);
    initView();
    return rootView;
  }

  /**
   * Sized to its content and centred. setCancelable(false) keeps back from closing it, so only the
   * two close buttons and see-all end it.
   */
  @Override public void onStart() {
    super.onStart();
    Window dialogWindow = getDialog().getWindow();
    WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.CENTER;
    dialogWindow.setAttributes(layoutParams); // 加载layoutParams
    setCancelable(false);
    initView();
  }
}
