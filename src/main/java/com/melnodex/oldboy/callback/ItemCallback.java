/*
 * MessageObserver for an item's click and long click, each handed the item's CommonBean.
 */
package com.melnodex.oldboy.callback;

import com.melnodex.oldboy.base.messagemgr.MessageObserver;
import com.melnodex.oldboy.data.CommonBean;

public interface ItemCallback extends MessageObserver {

    void onItemClick(CommonBean bean);

    void onItemLongClick(CommonBean bean);
}
