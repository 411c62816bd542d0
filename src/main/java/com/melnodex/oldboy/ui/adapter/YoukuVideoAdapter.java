/*
 * Multi-type list adapter for video and ad items: getViewType maps each bean's resource type to a
 * view type, and registerItemProvider adds a video provider and an ad provider, both given the
 * same autoPlay flag and start position.
 */
package com.melnodex.oldboy.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.type.ResType;

import java.util.List;

public class YoukuVideoAdapter extends MultipleItemRvAdapter<CommonBean, BaseViewHolder> {

    public final static int TYPE_VIDEO = 100;
    public final static int TYPE_AD = 200;

    private boolean autoPlay = true;
    private int position = 0;

    public YoukuVideoAdapter(@Nullable List<CommonBean> data, boolean autoPlay, int pos) {
        super(data);
        this.autoPlay = autoPlay;
        this.position = pos;
        // Comes after the fields are assigned, because it leads to registerItemProvider, whose
        // providers read autoPlay and position.
        finishInitialize();
    }

    public YoukuVideoAdapter(@Nullable List<CommonBean> data, boolean autoPlay) {
        this(data, autoPlay, 0);
    }

    @Override
    protected int getViewType(CommonBean bean) {

        ResType type = bean.mResType;
        if (type == ResType.Video) {
            return TYPE_VIDEO;
        }
        if (type == ResType.AD) {
            return TYPE_AD;
        }
        // Any other resource type, null included, maps to 0.
        return 0;
    }

    @Override
    public void registerItemProvider() {

        mProviderDelegate.registerProvider(new VideoProvider(autoPlay, position));
        mProviderDelegate.registerProvider(new AdProvider(autoPlay, position));
    }
}
