/*
 * Shows the streamer's avatar and offers to follow them before the viewer leaves the room. The
 * streamer comes in through newInstance as arguments and is read back in onCreateView, which
 * either closes everything when it is missing or wires the view in initView. Each button can
 * follow through FollowController, and the two exit buttons finish the host activity and reset
 * AppState.enterStreamerSuid to -1. onStart then sizes the window to its content and centers it.
 */
package com.melnodex.oldboy.live.dialog;

import android.app.Dialog;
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
import android.widget.ImageView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.ui.controller.FollowController;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

public class RecommendAttentionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Filled from the arguments in onCreateView; initView reads its upic and the follow clicks
     * read its suid.
     */
    private SimpleUserInfo streamerInfo;

    private View rootView;

    /**
     * Kept as a field so a follow tap can hide it; an invisible view gets no further taps in this
     * dialog.
     */
    private ImageView attentionView;

    /**
     * The streamer travels in the arguments bundle under "streamer_info", so it is still there
     * when the framework re-creates the fragment.
     */
    public static RecommendAttentionDialog newInstance(SimpleUserInfo streamerInfo) {
        RecommendAttentionDialog dialog = new RecommendAttentionDialog();
        Bundle args = new Bundle();
        args.putParcelable("streamer_info", streamerInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which is why it sits in onCreate rather
        // than in onCreateView.
        setStyle(STYLE_NORMAL, R.style.DDDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recommend_attention_dialog, container);
        streamerInfo = getArguments().getParcelable("streamer_info");
        // With no streamer info the dialog and its activity are closed, and initView is skipped
        // since it reads streamerInfo.upic.
        if (streamerInfo == null) {
            dismiss();
            getActivity().finish();
            return rootView;
        }
        initView();
        return rootView;
    }

    private void initView() {
        attentionView = rootView.findViewById(R.id.iv_attention);
        attentionView.setOnClickListener(this);
        rootView.findViewById(R.id.tv_attention_exit).setOnClickListener(this);
        rootView.findViewById(R.id.tv_exit).setOnClickListener(this);
        ImageView iv_author = rootView.findViewById(R.id.iv_author);
        ImageLoader2.loadImage(getActivity(), streamerInfo.upic, iv_author, R.drawable.icon_author);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_attention:
                // Follows but keeps the dialog open, so the user can still pick one of the exit
                // buttons.
                FollowController.follow(new UserBean(streamerInfo.suid), true);
                attentionView.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_attention_exit:
                // Follows and leaves in one step: the activity is finished and the entered
                // streamer id goes back to -1.
                FollowController.follow(new UserBean(streamerInfo.suid), true);
                getActivity().finish();
                AppState.enterStreamerSuid = -1;
                break;
            case R.id.tv_exit:
                getActivity().finish();
                AppState.enterStreamerSuid = -1;
                break;

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window exists once onStart runs, so the size and gravity set here apply to the shown
        // dialog.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Lets the back key cancel the dialog alone, without finishing the activity.
        setCancelable(true);
    }
}
