/*
 * Takes the tapped album from the fragment's albumAdapter and the enclosing collection from the
 * fragment's arguments, links the two, opens the album page and logs the click.
 */
package com.melnodex.oldboy.ui.view.frg;

import android.support.v4.app.Fragment;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.ui.utils.NavigationUtils;

/**
 * Opens the tapped album's home page, with this collection as its parent, as
 * GCWAllAlbumFrg does.
 */
class AllAlbumItemClickListener implements BaseQuickAdapter.OnItemClickListener {
    final AllAlbumFrg frg;

    AllAlbumItemClickListener(AllAlbumFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CommonBean item = frg.albumAdapter.getItem(position);
        CommonBean collection = CommonBean.getBeanFmBundle(frg.getArguments());
        // Nothing happens when the row is missing or the arguments hold no bean.
        if (item != null && collection != null) {
            // The album's mPid and mPname are set from the collection before toBundle, so the new
            // page receives them in its arguments.
            item.mPid = collection.mRid;
            item.mPname = collection.mPname;
            Fragment albumHomeFrg = new AlbumHomeFrg();
            albumHomeFrg.setArguments(item.toBundle());
            NavigationUtils.showMainFragment(albumHomeFrg, "AlbumHomeFrg");
            EventLogger.logAlbumClick("" + item.mRid);
        }
    }
}
