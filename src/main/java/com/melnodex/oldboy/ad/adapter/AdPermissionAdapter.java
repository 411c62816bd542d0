/*
 * Binds each string in the list to one row inflated from item_ad_permission, writing the string
 * into the tv_sentence text view; nothing else on the row changes.
 */
package com.melnodex.oldboy.ad.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;

import java.util.List;

public class AdPermissionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public AdPermissionAdapter(@Nullable List<String> data) {
        super(R.layout.item_ad_permission, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item, int position) {
        helper.setText(R.id.tv_sentence, item);
    }
}
