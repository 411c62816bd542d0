/*
 * An immutable holder for one CommonBean that can only be made through from. It is passed to
 * PlayerController.loadAd.
 */
package com.melnodex.oldboy.ui.widget.video;

import com.melnodex.oldboy.data.CommonBean;

/**
 * What the controller needs to know about the item to play when it loads the ad before it.
 */
public class PlayerParams {

    public final CommonBean bean;

    private PlayerParams(CommonBean bean) {
        this.bean = bean;
    }

    public static PlayerParams from(CommonBean bean) {
        // A null bean is wrapped as it is; loadAd's "current item" case is a null PlayerParams,
        // not this.
        return new PlayerParams(bean);
    }
}
