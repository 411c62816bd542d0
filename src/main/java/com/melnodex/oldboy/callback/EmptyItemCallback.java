/*
 * ItemCallback whose click and long-click handlers both ignore the given bean.
 */
package com.melnodex.oldboy.callback;

import com.melnodex.oldboy.data.CommonBean;

public class EmptyItemCallback implements ItemCallback {

    @Override
    public void onItemClick(CommonBean bean) {

    }

    @Override
    public void onItemLongClick(CommonBean bean) {

    }
}
