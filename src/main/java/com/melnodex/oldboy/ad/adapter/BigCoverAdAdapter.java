/*
 * Renders one full-width native ad row with a big cover image in a staggered list, looking up each
 * slot's ad through the base class's position cache. Placement values are fixed in code rather
 * than read from config. The close button hides a slot for the adapter's lifetime, and isShowAd
 * ties display to the ad manager's switches.
 */
package com.melnodex.oldboy.ad.adapter;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.ad.callback.AdLoadListener;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class BigCoverAdAdapter extends BaseAdAdapter {

    private int cachedPosition;

    /**
     * No constructor sets these, so useGlide stays true and bigLayoutId stays -1 for every
     * instance.
     */
    private boolean useGlide = true;
    private int bigLayoutId = -1;

    /**
     * Positions closed by the user; checked at the top of convert before any ad is looked up.
     */
    private ArrayList<Integer> closedPositions = new ArrayList<>();

    @Override
    public void convert(final BaseViewHolder holder, final int position) {
        if (closedPositions.contains(position)) {
            setItemVisible(holder.getView(R.id.rl_content), false);
            return;
        }

        // Null when there is no cached, fresh or backup ad, and the row then collapses.
        AdBean ad = getStreamAd(position);
        if (ad == null) {
            setItemVisible(holder.getView(R.id.rl_content), false);
            return;
        } else {
            setItemVisible(holder.getView(R.id.rl_content), true);
        }

        holder.getView(R.id.iv_close_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog may not appear when toasts are suppressed or no activity is current,
                // but the row is hidden either way.
                showPermissionDialog();
                setItemVisible(holder.getView(R.id.rl_content), false);
                closedPositions.add(position);
            }
        });

        // A type 2 ad from the "tx" platform swaps the big image for the video container; every
        // other ad shows the image.
        if (ad.getPatternType() == 2 && "tx".equals(ad.getPlatform())) {
            holder.setGone(R.id.item_big_img, false);
            holder.setGone(R.id.item_video, true);
        } else {
            holder.setGone(R.id.item_big_img, true);
            holder.setGone(R.id.item_video, false);
        }

        // With useGlide fixed at true here, this takes the rounded-bitmap path with the default
        // cover placeholder.
        if (useGlide) {
            ImageLoader2.loadRoundedBitmap(App.getContext(), ad.getImageUrl(),
                    (ImageView) holder.getView(R.id.item_big_img), R.drawable.default_dance_square_cover);
        } else {
            AvatarLoader.displayCover(ad.getImageUrl(), (ImageView) holder.getView(R.id.item_big_img));
        }

        // Known platform codes map to their own badge, and anything else gets the generic icon.
        if ("bd".equals(ad.getPlatform())) {
            holder.setImageResource(R.id.ad_logo_iv, R.drawable.baidu_logo_1);
        } else if ("tx".equals(ad.getPlatform())) {
            holder.setImageResource(R.id.ad_logo_iv, R.drawable.gdt_ad_logo_1);
        } else if ("tt".equals(ad.getPlatform())) {
            holder.setImageResource(R.id.ad_logo_iv, R.drawable.toutiao_ad_logo);
        } else if ("ks".equals(ad.getPlatform())) {
            holder.setImageResource(R.id.ad_logo_iv, R.drawable.ks_ad_logo);
        } else {
            holder.setImageResource(R.id.ad_logo_iv, R.drawable.icon_ad);
        }

        // Falls back to the title when the description is empty.
        holder.setText(R.id.item_title, StringUtils.isEmpty(ad.getDescription()) ? ad.getTitle() : ad.getDescription());
        holder.setText(R.id.gdt_ad_detail_tv, ad.isAppAd() ? "点击下载" : "查看详情");

        View itemView = holder.getView(R.id.rl_content);
        List<View> adClickViews = new ArrayList<>();
        // The image and the whole row become clickable unless the manager limits clicks to the
        // button; the detail button is always registered.
        if (!AdManager.getInstance().isOnlyButtonClickable()) {
            adClickViews.add(holder.getView(R.id.item_big_img));
            adClickViews.add(itemView);
        }
        adClickViews.add(holder.getView(R.id.gdt_ad_detail_tv));
        ad.registerView(itemView, adClickViews);
        // The cast assumes a StaggeredGridLayoutManager, and full span stretches the row across
        // all columns.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
    }

    @Override
    public int getAdFirstPosition() {
        // Fixed at 10 rather than read from server config.
        return 10;
    }

    @Override
    public int getAdInterval() {
        // Fixed at 1000 rather than read from server config.
        return 1000;
    }

    @Override
    public int adFromPosition() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        // Given the field values above, this returns item_list_video_ad_big.
        if (useGlide) {
            return bigLayoutId > 0 ? bigLayoutId : R.layout.item_list_video_ad_big;
        }
        return R.layout.item_list_video_ad;
    }

    @Override
    public boolean isFullSpan() {
        return true;
    }

    @Override
    protected AdLoadListener getAdProvider() {
        return null;
    }

    @Override
    public boolean isShowAd() {
        // Ads need the global switch on plus either stream or backup ads enabled.
        return (AdManager.getInstance().isStreamAdEnabled() || AdManager.getInstance().isBackupAdEnabled()) && AdManager.getInstance().isAdEnabled();
    }
}
