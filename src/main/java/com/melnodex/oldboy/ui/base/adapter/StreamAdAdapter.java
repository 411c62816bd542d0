/*
 * Interleaves ad rows with data rows in a ListView. The first ad goes at adStartPos and another
 * follows after every adInterval data rows. getCount adds the ad count to the data size,
 * getItemViewType marks ad rows, and getView either binds an ad or maps the row back to a data
 * index for the subclass's getNormalView. The ad for each row is cached by row position and reused
 * while its slot count lasts. Rows whose ad the user closed stay collapsed until resetState clears
 * both records. When stream ads are off, adInterval stays 0, so every counting method treats the
 * list as having no ads.
 */
package com.melnodex.oldboy.ui.base.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.ui.dialog.VipRecommendDialog;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.utils.ServerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 按间隔在列表中插入信息流广告的adapter
 *
 * @param <T>
 */
public abstract class StreamAdAdapter<T> extends BaseListAdapter<T> {
    /**
     * Two view types let ListView recycle ad rows only into ad rows, so the tag on a reused ad row
     * is always an AdViewHolder.
     */
    private static final int AD_TYPE = 0;
    private static final int NORMAL_TYPE = 1;


    /**
     * Built when the object is created, so MainActivity.Instance must be set before any subclass
     * is constructed.
     */
    protected final LayoutInflater activityInflater = LayoutInflater.from(MainActivity.Instance);
    private int adStartPos;
    private int adInterval;

    private SparseArray<AdBean> adCache = new SparseArray<>();
    /**
     * Row positions whose ad the user dismissed. Binding skips them until resetState.
     */
    private ArrayList<Integer> closedPositions = new ArrayList<>();

    protected boolean bigStyle = true;//广告和视频大格式，否则为头像格式


    protected StreamAdAdapter(boolean bigStyle) {
        if (AdManager.getInstance().isAdEnabled() || AdManager.getInstance().isBackupAdEnabled()) {
            if (AdManager.getInstance().isStreamAdEnabled()) {
                // Both values come from server config as strings. Text that is not a number makes
                // parseInt throw here.
                this.adStartPos = Integer.parseInt(ServerConfig.getInstance().getConfig("stream_ad_start_pos").toString());
                this.adInterval = Integer.parseInt(ServerConfig.getInstance().getConfig("stream_ad_interval").toString());
            } else {
                this.adStartPos = 99999999;
            }
        } else {
            this.adStartPos = 99999999;
        }

        this.bigStyle = bigStyle;
    }

    private void bindAdItem(final View itemView, AdViewHolder holder, final int position) {
        // A closed row is collapsed before any ad lookup, so no new ad is fetched for it.
        if (closedPositions.contains(position)) {
            setViewVisible(itemView, false);

            return;
        }

        final AdBean ad = getAdAt(position);
        if (null == ad) {
            setViewVisible(itemView, false);
            return;
        }

        setViewVisible(itemView, true);

        holder.closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the row at once and records its position so that later binds keep it
                // hidden.
                setViewVisible(itemView, false);
                closedPositions.add(position);
                showAdDialog();
            }
        });
        // Only this combination of pattern type and platform shows the video container instead of
        // the cover image.
        if (ad.getPatternType() == 2 && "tx".equals(ad.getPlatform())) {
            holder.coverImage.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.VISIBLE);
        } else {
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.videoLayout.setVisibility(View.GONE);
        }
        if (bigStyle) {
            ImageLoader2.loadRoundedBitmap(App.getContext(), ad.getImageUrl(), holder.coverImage, R.drawable.default_dance_square_cover);
        } else {
            AvatarLoader.displayCover(ad.getImageUrl(), holder.coverImage);
        }


        holder.titleText.setText(StringUtils.isEmpty(ad.getDescription()) ? ad.getTitle() : ad.getDescription());

        holder.actionButton.setText(ad.isAppAd() ? "点击下载" : "查看详情");

        // The platform code picks the logo drawable. Unknown codes fall back to the generic ad
        // icon.
        if ("bd".equals(ad.getPlatform())) {
            holder.logoImage.setImageResource(R.drawable.baidu_logo_1);
        } else if ("tx".equals(ad.getPlatform())) {
            holder.logoImage.setImageResource(R.drawable.gdt_ad_logo_1);
        } else if ("tt".equals(ad.getPlatform())) {
            holder.logoImage.setImageResource(R.drawable.toutiao_ad_logo);
        } else if ("ks".equals(ad.getPlatform())) {
            holder.logoImage.setImageResource(R.drawable.ks_ad_logo);
        } else {
            holder.logoImage.setImageResource(R.drawable.icon_ad);
        }

        List<View> clickableViews = new ArrayList<>();
        // The button is always clickable. The content area and the whole row are clickable only
        // when the manager does not restrict clicks to the button.
        if (!AdManager.getInstance().isOnlyButtonClickable()) {
            clickableViews.add(holder.contentLayout);
            clickableViews.add(itemView);
        }
        clickableViews.add(holder.actionButton);

        ad.registerView(itemView, clickableViews);
    }

    //取当前位置的广告，缓存中没有时从AdManager获取
    private AdBean getAdAt(int position) {
        AdBean ad = null;
        if (adCache.indexOfKey(position) >= 0) {
            // The slot type acts as a remaining reuse count. Each bind takes one use, and at 0 a
            // new ad is fetched.
            ad = adCache.get(position);
            if (null != ad) {
                if (ad.getSlotType() > 0) {
                    ad.setSlotType(ad.getSlotType() - 1);
                } else {
                    //剩余次数用完时换一个广告
                    ad = AdManager.getInstance().getAd(AdUnitName.STREAM_AD);
                }
            }
        } else {
            ad = AdManager.getInstance().getAd(AdUnitName.STREAM_AD);
        }

        // Falls back to a backup ad only when the primary fetch produced nothing.
        if (null == ad && AdManager.getInstance().isBackupAdEnabled()) {
            ad = AdManager.getInstance().getBackupAd();
        }


        if (null != ad) {
            // The result is cached under its row position, replacing any earlier ad there.
            adCache.put(position, ad);
        }

        return ad;
    }


    private int getAdLayoutRes() {
        return bigStyle ? R.layout.item_list_video_ad_big : R.layout.item_list_video_ad;
    }

    //列表中插入的广告数量
    private int countAds() {
        if (data == null) {
            return 0;
        }

        int size = data.size();
        if (size <= adStartPos || adInterval == 0) {
            return 0;
        }

        // Ceiling of (size - adStartPos) / adInterval. For example, 6 items with start 2 and
        // interval 3 gives 1 + 1 = 2 ads and 8 rows.
        return (size - adStartPos) / adInterval + ((size - adStartPos) % adInterval > 0 ? 1 : 0);
    }

    //pos之前插入的广告数量，用于换算数据下标
    private int adIndexOf(int pos) {
        if (pos < adStartPos || adInterval == 0) {
            return 0;
        }

        // Counts the ads at or before pos. With start 2 and interval 3, ads sit at rows 2, 6 and
        // 10, row 3 gives 0 / 4 + 1 = 1 (data index 2), and row 7 gives 2 (data index 5).
        return (pos - adStartPos - 1) / (adInterval + 1) + 1;
    }

    private boolean isAdPosition(int pos) {
        // An ad occupies every (adInterval + 1)-th row from adStartPos. A zero interval means no
        // ad rows.
        return adInterval != 0 && pos >= adStartPos && (pos - adStartPos) % (adInterval + 1) == 0;
    }

    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            // Expects the view to already have layout params. Hidden rows become GONE with a
            // height of 1.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (visible) {
                view.setVisibility(View.VISIBLE);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                view.setVisibility(View.GONE);
                params.height = 1;
            }
            view.setLayoutParams(params);
        }
    }

    // A new list (a new search) starts with no cached or closed ad slots.
    public void resetState() { adCache.clear(); closedPositions.clear(); }

    public void showAdDialog() {
        // Does nothing unless DataManager allows prompts and there is a current activity.
        if (!DataManager.canShowToast()) {
            return;
        }

        Activity activity = App.getApp().getCurrentActivity();
        if (null != activity) {
            new VipRecommendDialog(activity).show();
        }

    }

    @Override
    public int getCount() {
        return null != data ? data.size() + countAds() : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isAdPosition(position) ? AD_TYPE : NORMAL_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case NORMAL_TYPE:
                // The row index is shifted back by the ads before it, so the subclass sees plain
                // data indices.
                convertView = getNormalView(position - adIndexOf(position), convertView, parent);
                break;

            case AD_TYPE:
                AdViewHolder holder;
                if (null == convertView) {
                    holder = new AdViewHolder();
                    // Every ad row uses this one layout, whatever the bigStyle setting.
                    convertView = activityInflater.inflate(R.layout.item_list_video_ad_bigv2, parent, false);
                    holder.coverImage = (ImageView) convertView.findViewById(R.id.item_big_img);
                    holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
                    holder.actionButton = (Button) convertView.findViewById(R.id.gdt_ad_detail_tv);
                    holder.logoImage = (ImageView) convertView.findViewById(R.id.ad_logo_iv);
                    holder.contentLayout = convertView.findViewById(R.id.ll_real_ad_content);
                    holder.closeImage = (ImageView) convertView.findViewById(R.id.iv_close_ad);
                    holder.videoLayout = convertView.findViewById(R.id.item_video);
                    convertView.setTag(holder);
                } else {
                    holder = (AdViewHolder) convertView.getTag();
                }
                bindAdItem(convertView, holder, position);
                break;
        }
        return convertView;
    }

    protected abstract View getNormalView(int position, View convertView, ViewGroup parent);

    private static class AdViewHolder {
        private ImageView coverImage;
        private ImageView logoImage;
        private ImageView closeImage;
        private TextView titleText;
        private Button actionButton;
        private View contentLayout;
        private View videoLayout;
    }
}
