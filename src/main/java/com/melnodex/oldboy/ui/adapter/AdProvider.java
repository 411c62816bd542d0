/*
 * Binds an ad item of the multi-type video list. The provider registers under the adapter's ad
 * view type, inflates the ad layout, and fills its image and title from the item's image URL and
 * name.
 */
package com.melnodex.oldboy.ui.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.utils.AvatarLoader;

/**
 * A feed ad row of YoukuVideoAdapter: the ad's picture and title under an "ad" mark.
 */
public class AdProvider extends BaseItemProvider<CommonBean, BaseViewHolder> {

    private final boolean autoPlay;
    private final int startPosition;

    public AdProvider(boolean autoPlay, int startPosition) {
        this.autoPlay = autoPlay;
        this.startPosition = startPosition;
    }

    @Override
    public int viewType() {
        // The adapter picks this provider for items of this view type, so the constant must match
        // the one the adapter gives ad items.
        return YoukuVideoAdapter.TYPE_AD;
    }

    @Override
    public int layout() {
        return R.layout.item_youku_ad;
    }

    @Override
    public void convert(BaseViewHolder helper, CommonBean data, int position) {
        AvatarLoader.displayCover(data.mImgUrl, helper.getView(R.id.yk_ad_iv));
        helper.setText(R.id.yk_ad_title_tv, data.mName);
    }
}
