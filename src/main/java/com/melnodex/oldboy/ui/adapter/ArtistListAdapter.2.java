package com.melnodex.oldboy.ui.adapter;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.bean.ArtistBean;
import com.melnodex.oldboy.ui.base.adapter.AdapterHolder;
import com.melnodex.oldboy.ui.base.adapter.BaseArrayAdapter;

/**
 * Artist list using the list_more_data layout. All binding is left to the base class.
 */
public class ArtistListAdapter extends BaseArrayAdapter<ArtistBean> {
    public ArtistListAdapter() {
        super(R.layout.list_more_data);
    }

    @Override
    protected void convertItem(AdapterHolder holder, ArtistBean item, int position) {
        super.convertItem(holder, item, position);

    }
}
