/*
 * Fills the item_upload_video layout into image holders for a SimpleListAdapter list. Each holder
 * keeps only the content image view.
 */
package com.melnodex.oldboy.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.adapter.AdapterViewHolders.ImageViewHolder;
import com.melnodex.oldboy.ui.base.adapter.SimpleListAdapter;

public class UploadVideoAdapter extends SimpleListAdapter<ImageViewHolder> {
    public UploadVideoAdapter(Context context){
        super(context);
    }
    public UploadVideoAdapter(Context context, int layoutId){
        super(context,layoutId);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.item_upload_video;
    }

    @Override
    protected void bindViewHolder(ImageViewHolder holder, int position) {
        int n = dataList == null ? 0 : dataList.size();
    }

    @Override
    protected ImageViewHolder createViewHolder(View view) {
        ImageViewHolder holder = new ImageViewHolder();
        holder.iconView = (ImageView) view.findViewById(R.id.content_iv);
        view.setTag(holder);
        return (ImageViewHolder) view.getTag();
    }
}
