/*
 * Two renamed entry points over GiftManager: setup sets the layout and row limit and returns
 * GiftPanel for chaining, and show takes only a GiftMessage before handing it to loadGift. All
 * merging and timing stay in GiftManager.
 */
package com.melnodex.oldboy.thirdparty.gift;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The audience screen's gift banner, set up and fed under the names that screen uses.
 */
public class GiftPanel extends GiftManager {
    public GiftPanel(Context context) {
        super(context);
    }

    public GiftPanel setup(LinearLayout layout, int maxRows) {
        setGiftLayout(layout, maxRows);
        return this;
    }

    public void show(GiftMessage gift) {
        loadGift(gift);
    }
}
