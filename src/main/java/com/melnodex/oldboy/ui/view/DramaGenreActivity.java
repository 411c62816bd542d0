/*
 * Opens either a genre page or a subscription target in fl_data, depending on which Parcelable
 * extra the caller supplied through the two start methods. If both extras are present, the
 * CommonBean extra wins and shows a standalone DramaGenrePageFrg. A SubscribeBean extra is mapped
 * by its type to either an album subscription page or an artist video list. With neither extra,
 * nothing is placed in the container.
 */
package com.melnodex.oldboy.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.ArtistBean;
import com.melnodex.oldboy.data.bean.SubscribeBean;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.base.LoadableFrg;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.frg.AlbumSubHomeFrg;
import com.melnodex.oldboy.ui.view.frg.DramaGenrePageFrg;
import com.melnodex.oldboy.ui.view.frg.VideoListFrg;

public class DramaGenreActivity extends BaseActivity {
    public static void startWithBean(Context context, CommonBean bean) {
        Intent intent = new Intent(context, DramaGenreActivity.class);
        intent.putExtra("common_bean", bean);
        context.startActivity(intent);
    }

    public static void startWithSubscribe(Context context, SubscribeBean bean) {
        Intent intent = new Intent(context, DramaGenreActivity.class);
        intent.putExtra("subscribe_bean", bean);
        context.startActivity(intent);
    }

    protected boolean isSlidingEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void preCreate() {
        // The status bar is tinted here in preCreate, whereas the download screens tint it in
        // initViews.
        StatusBarUtils.setColor(this, getResources().getColor(R.color.theme_color), 0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        CommonBean bean = getIntent().getParcelableExtra("common_bean");
        SubscribeBean subscribeBean = getIntent().getParcelableExtra("subscribe_bean");
        if (bean != null) {
            final LoadableFrg frg = DramaGenrePageFrg.newInstanceWithTitle(bean, true);
            frg.setStandalone(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_data, frg).commitAllowingStateLoss();
        } else if (subscribeBean != null) {
            Fragment fragment = null;
            // Only the exact type "repertory" goes to the album page. Any other type, including
            // null, is treated as an artist id, since equals is called on the literal.
            if ("repertory".equals(subscribeBean.type)) {
                CommonBean cb = new CommonBean();
                cb.mRid = subscribeBean.to;
                cb.mImgUrl = subscribeBean.pic;
                cb.mName = subscribeBean.name;
                fragment = AlbumSubHomeFrg.newInstance(cb, true);
            } else {
                CommonBean cb = new CommonBean();
                cb.mFrPath = "订阅列表";
                cb.mName = "订阅列表";

                ArtistBean ab = new ArtistBean();
                ab.setArtistid(subscribeBean.to);
                ab.setIcon(subscribeBean.pic);
                ab.setName(subscribeBean.name);
                // The string is built from the subscription target, for example to = 57 gives
                // "104:1:57", and is passed to the video list along with the artist.
                String sc = "104:1:" + subscribeBean.to;

                fragment = VideoListFrg.newArtistInstance(cb, ab, true, subscribeBean.name, sc);

            }
            // Committing with state loss allowed means the fragment can be lost if the activity's
            // state was already saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_data, fragment).commitAllowingStateLoss();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_drama_genre;
    }

}
