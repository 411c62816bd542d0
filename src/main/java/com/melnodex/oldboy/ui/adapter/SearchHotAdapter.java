/*
 * Numbered list of hot search keywords, where each row shows its 1-based rank and the item's name.
 */
package com.melnodex.oldboy.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CommonBeanList;

public class SearchHotAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {
    public SearchHotAdapter(CommonBeanList data) {
        super(R.layout.item_search_hotkey, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean item, int position) {

        // The rank comes from the position, so position 0 shows "1".
        String mNumber = String.valueOf(position + 1);
        // A null item shows an empty name but still gets its number.
        String mContent = item != null ? item.mName : "";

        helper.setText(R.id.content_tv, mContent);
        helper.setText(R.id.number_tv, mNumber);
    }
}
