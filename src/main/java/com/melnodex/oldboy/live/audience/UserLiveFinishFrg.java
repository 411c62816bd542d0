/*
 * Fragment shown when a live stream has ended. It displays the room background blurred, the
 * streamer's circular avatar, name and follower count, and embeds a LivebcListFrg for recommended
 * lives. newInstance stores the streamer info and background URL as arguments, and
 * createContentView2 reads them back to build the view. The back button closes the host activity.
 */
package com.melnodex.oldboy.live.audience;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.common.util.ImageLoader;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.live.roomutil.frg.LivebcListFrg;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

public class UserLiveFinishFrg extends LoadableFrg implements OnClickListener {
    /**
     * 新建一个fragment实例
     *
     */
    public static UserLiveFinishFrg newInstance(SimpleUserInfo info, String roomBgUrl) {
        // createContentView2 reads these two argument keys, so instances should be made through
        // this method.
        UserLiveFinishFrg frg = new UserLiveFinishFrg();
        Bundle args = new Bundle();
        args.putParcelable("streamer_info", info);
        args.putString("room_bg_url", roomBgUrl);
        frg.setArguments(args);
        return frg;
    }

    @Override
    protected void resetData() {
    }

    /**
     * 获得Fragment最外层背景色
     * @return 最外层颜色
     */
    @Override
    protected int getBackgroundColor() {
        return getResources().getColor(R.color.dialog_bg_color);
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        Bundle args = getArguments();
        final SimpleUserInfo streamerInfo = args.getParcelable("streamer_info");
        // Without streamer info the host activity is finished and no content view is returned.
        if (streamerInfo == null) {
            getAct().finish();
            return null;
        }
        final String roomBgUrl = args.getString("room_bg_url");

        View view = getInflater().inflate(R.layout.user_dialog_publish_detail, container, false);
        ImageView mAuthorIcon = view.findViewById(R.id.iv_author);
        ImageView mLiveBgImg = view.findViewById(R.id.iv_bg_bluser);
        // The background is loaded at a reduced size of 500 by 500 and blurred, so it serves only
        // as a backdrop.
        ImageLoader.loadWithOptions(getAct(), roomBgUrl, mLiveBgImg,
                ImageLoader.ImageOptions
                        .create()
                        .blur(8, 5)
                        .override(500, 500));

        ImageView backView = view.findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        ImageLoader2.loadCircle(getAct(), streamerInfo.upic, mAuthorIcon, R.drawable.icon_author);

        TextView nameView = view.findViewById(R.id.tv_name);
        nameView.setText(streamerInfo.name);

        TextView fansView = view.findViewById(R.id.tv_fans);
        // Concatenating with an empty string turns the numeric count into text for setText.
        fansView.setText(streamerInfo.followers + "");
        // The recommendation list is added as a child fragment. commitAllowingStateLoss lets the
        // add go through even if state has already been saved, at the cost of it possibly not
        // being restored.
        getChildFragmentManager().beginTransaction().add(R.id.fl_recommend_live, LivebcListFrg.getInstance(-1))
                .commitAllowingStateLoss();

        return view;
    }

    @Override
    protected void initData() {
        setState(2);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            // Finishes the whole host activity, not just this fragment.
            getActivity().finish();
        }
    }
}
