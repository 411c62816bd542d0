/*
 * Inserts full-width native ad rows into the portrait video list. Placement is read from server
 * config, and the starting index comes from the video controller's current item. Each bind looks
 * up the cached or fresh stream ad for its position and collapses the row if none exists or the
 * user closed it. Otherwise it fills the cover, badge, text and click targets.
 */
package com.melnodex.oldboy.ad.adapter;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.ad.callback.AdLoadListener;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.utils.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class PortraitVideoAdAdapter extends BaseAdAdapter{

    /**
     * Holds positions the user dismissed; entries are only ever added, so a closed slot stays
     * collapsed on every rebind.
     */
    private ArrayList<Integer> closedPositions = new ArrayList<>();

    @Override
    public int adFromPosition() {
        // Taken from the video controller's current index instead of being fixed at 0.
        return PlayerManager.getVideoController().getCurrentIndex();
    }

    @Override
    public void convert(final BaseViewHolder holder, final int position) {

        if (closedPositions.contains(position)) {
            setItemVisible(holder.getView(R.id.rl_content), false);
            return;
        }

        // The same lookup as getStreamAd: the cached ad with its slot counter, then a fresh fetch,
        // then the backup ad.
        AdBean ad = getAd(position, AdUnitName.STREAM_AD);
        if (ad == null) {
            setItemVisible(holder.getView(R.id.rl_content), false);
            return;
        } else {
            setItemVisible(holder.getView(R.id.rl_content), true);
        }

        holder.getView(R.id.iv_close_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission dialog runs first, and the row is collapsed whether or not the
                // dialog actually appears.
                showPermissionDialog();
                setItemVisible(holder.getView(R.id.rl_content), false);
                closedPositions.add(position);
            }
        });

        // Only a type 2 ad from "tx" shows the video container; all others show the cover image.
        if (ad.getPatternType() == 2 && "tx".equals(ad.getPlatform())) {
            holder.setGone(R.id.item_big_img, false);
            holder.setGone(R.id.item_video, true);
        } else {
            holder.setGone(R.id.item_big_img, true);
            holder.setGone(R.id.item_video, false);
        }

        // Covers always load through AvatarLoader here, with no Glide option.
        AvatarLoader.displayCover(ad.getImageUrl(), (ImageView) holder.getView(R.id.item_big_img));

        // Unknown or null platform codes get the generic icon.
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

        // A non-empty description is shown; otherwise the title.
        holder.setText(R.id.item_title, StringUtils.isEmpty(ad.getDescription()) ? ad.getTitle() : ad.getDescription());
        holder.setText(R.id.gdt_ad_detail_tv, ad.isAppAd() ? "点击下载" : "查看详情");

        View itemView = holder.getView(R.id.rl_content);
        List<View> adClickViews = new ArrayList<>();
        // Outside button-only mode, the row, the inner real-ad container and the image are all
        // clickable; the detail button always is.
        if (!AdManager.getInstance().isOnlyButtonClickable()) {
            adClickViews.add(itemView);
            adClickViews.add(holder.getView(R.id.ll_real_ad_content));
            adClickViews.add(holder.getView(R.id.item_big_img));
        }
        adClickViews.add(holder.getView(R.id.gdt_ad_detail_tv));
        ad.registerView(itemView, adClickViews);
        // Requires a StaggeredGridLayoutManager, or the cast throws ClassCastException.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
    }

    @Override
    public int getAdFirstPosition() {
        // Parsed from a config string, so a non-integer value throws NumberFormatException.
        return Integer.parseInt(ServerConfig.getInstance().getValue("portrait_video_list_ad_start_pos").toString());
    }

    @Override
    public int getAdInterval() {
        return Integer.parseInt(ServerConfig.getInstance().getValue("portrait_video_list_ad_interval").toString());
    }

    @Override
    public int getLayoutId() {
        // Always the compact ad layout.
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
        // True only when ads are globally enabled and stream or backup ads are on.
        return (AdManager.getInstance().isStreamAdEnabled() || AdManager.getInstance().isBackupAdEnabled()) && AdManager.getInstance().isAdEnabled();
    }
}
