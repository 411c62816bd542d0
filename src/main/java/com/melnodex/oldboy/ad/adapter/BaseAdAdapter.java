/*
 * Shared base for list ad adapters. It keeps one ad per list position, decides when that ad is
 * reused or refetched, and falls back to a backup ad. It also offers helpers that collapse a row
 * and show a VIP dialog when an ad is closed. Subclasses call getStreamAd or getAd from their bind
 * code.
 */
package com.melnodex.oldboy.ad.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.IAdStyleAdapter;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.ad.callback.AdLoadListener;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.ui.dialog.VipRecommendDialog;

public abstract class BaseAdAdapter implements IAdStyleAdapter{

    /**
     * Keyed by list position; only non-null ads are stored, so a missing key always leads to a
     * fetch.
     */
    private SparseArray<AdBean> adCache = new SparseArray<>();

    protected AdBean getStreamAd(int position) {
        return getAd(position, AdUnitName.STREAM_AD);
    }

    protected AdBean getAd(int position, AdUnitName adUnitName) {
        AdBean ad;
        // A cached ad is reused while its counter lasts, then replaced by a freshly fetched one
        if (adCache.indexOfKey(position) >= 0) {
            ad = adCache.get(position);
            if (ad != null) {
                // For example, an ad cached with slot type 2 is returned on the next two binds (2
                // to 1, then 1 to 0) and is replaced on the third.
                if (ad.getSlotType() <= 0) {
                    ad = AdManager.getInstance().fetchAd(adUnitName);
                } else {
                    ad.setSlotType(ad.getSlotType() - 1);
                }
            }
        } else {
            ad = AdManager.getInstance().fetchAd(adUnitName);
        }

        // Covers a failed fetch on both a cache miss and an expired entry; the backup is tried
        // only when the manager enables it.
        if(ad == null) {
            if(AdManager.getInstance().isBackupAdEnabled()) {
                ad = AdManager.getInstance().getBackupAd();
            }
        }
        // A null result leaves any older cached ad in place but still returns null to the caller.
        if (ad != null) {
            adCache.put(position, ad);
        }
        return ad;
    }

    protected abstract AdLoadListener getAdProvider();

    public void showPermissionDialog() {
        // Nothing is shown when toasts are suppressed or no activity is current.
        if (!DataManager.canShowToast()) {
            return;
        }

        Activity activity = App.getApp().getCurrentActivity();
        if (activity != null) {
            VipRecommendDialog dialog = new VipRecommendDialog(activity);
            dialog.show();
        }
    }

    protected void setItemVisible(View view, boolean isVisible) {
        if (view == null) {
            return;
        }
        // Width and height are zeroed along with GONE so the row collapses to nothing; showing
        // restores match-parent width and wrapped height.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            view.setVisibility(View.GONE);
            layoutParams.width = 0;
            layoutParams.height = 0;
        }
        view.setLayoutParams(layoutParams);
    }

}
