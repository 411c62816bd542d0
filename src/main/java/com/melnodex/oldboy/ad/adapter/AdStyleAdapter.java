/*
 * Renders a native ad as a full-width row in a staggered-grid list. For each slot, convert takes
 * an ad from the base class's per-position cache and hides the row if no ad is available or the
 * user closed it. Otherwise it fills the image, platform badge, title and button, then registers
 * the click views with the ad. Placement comes from server config, while the image loader and
 * layout follow the constructor flags. isShowAd gates the feature on the ad manager's switches.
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
import com.melnodex.oldboy.utils.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class AdStyleAdapter extends BaseAdAdapter {

    private int cachedPosition;

    /**
     * When true, images load as rounded bitmaps through ImageLoader2 and a big layout is used;
     * when false, AvatarLoader and the compact layout are used.
     */
    private boolean useGlide = true;
    /**
     * Only honoured when positive and useGlide is true, so -1 means the default big layout.
     */
    private int bigLayoutId = -1;

    /**
     * Positions the user dismissed; the shown code only adds to this list, so a closed slot stays
     * hidden for as long as this adapter lives.
     */
    private ArrayList<Integer> closedPositions = new ArrayList<>();

    public AdStyleAdapter(boolean useGlide) {
        this.useGlide = useGlide;
    }

    public AdStyleAdapter(boolean useGlide, int bigLayoutId) {
        this.useGlide = useGlide;
        this.bigLayoutId = bigLayoutId;
    }

    @Override
    public void convert(final BaseViewHolder holder, final int position) {

        // Checked before any lookup, so a dismissed slot never pulls an ad from the cache or the
        // manager.
        if (closedPositions.contains(position)) {
            setItemVisible(holder.getView(R.id.rl_content), false);
            return;
        }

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
                // The row is collapsed at once, and its position is remembered so that later
                // rebinds return early above.
                showPermissionDialog();
                setItemVisible(holder.getView(R.id.rl_content), false);
                closedPositions.add(position);
            }
        });

        // Only a pattern-type 2 ad from the "tx" platform shows the video container in place of
        // the big image.
        if (ad.getPatternType() == 2 && "tx".equals(ad.getPlatform())) {
            holder.setGone(R.id.item_big_img, false);
            holder.setGone(R.id.item_video, true);
        } else {
            holder.setGone(R.id.item_big_img, true);
            holder.setGone(R.id.item_video, false);
        }

        if (useGlide) {
            ImageLoader2.loadRoundedBitmap(App.getContext(), ad.getImageUrl(),
                    (ImageView) holder.getView(R.id.item_big_img), R.drawable.default_dance_square_cover);
        } else {
            AvatarLoader.displayCover(ad.getImageUrl(), (ImageView) holder.getView(R.id.item_big_img));
        }

        // Each known platform code gets its own badge; any other value, including null, falls back
        // to the generic ad icon.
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

        // A non-empty description wins over the title.
        holder.setText(R.id.item_title, StringUtils.isEmpty(ad.getDescription()) ? ad.getTitle() : ad.getDescription());
        holder.setText(R.id.gdt_ad_detail_tv, ad.isAppAd() ? "点击下载" : "查看详情");

        View itemView = holder.getView(R.id.rl_content);
        List<View> adClickViews = new ArrayList<>();
        // In button-only mode only the detail button is registered for clicks; otherwise the whole
        // row and the image are registered as well.
        if (!AdManager.getInstance().isOnlyButtonClickable()) {
            adClickViews.add(itemView);
            adClickViews.add(holder.getView(R.id.item_big_img));
        }
        adClickViews.add(holder.getView(R.id.gdt_ad_detail_tv));
        ad.registerView(itemView, adClickViews);
        // The cast requires the list to use a StaggeredGridLayoutManager; full span stretches the
        // ad across every column.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
    }

    @Override
    public int getAdFirstPosition() {
        // The config value is parsed as text, so a non-integer value throws NumberFormatException
        // here.
        return Integer.parseInt(ServerConfig.getInstance().getValue("stream_ad_start_pos").toString());
    }

    @Override
    public int getAdInterval() {
        return Integer.parseInt(ServerConfig.getInstance().getValue("stream_ad_interval").toString());
    }

    @Override
    public int adFromPosition() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        if (useGlide) {
            // For example, new AdStyleAdapter(true, 0) falls back to item_list_video_ad_big
            // because 0 is not positive.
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
        // True with stream ads off, backup ads on and ads enabled; false whenever the global
        // switch is off.
        return (AdManager.getInstance().isStreamAdEnabled() || AdManager.getInstance().isBackupAdEnabled()) && AdManager.getInstance().isAdEnabled();
    }
}
