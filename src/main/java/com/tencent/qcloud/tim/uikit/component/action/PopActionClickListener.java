/*
 * Called when a popup menu entry is clicked, with that entry's position.
 */
package com.tencent.qcloud.tim.uikit.component.action;

public interface PopActionClickListener {

    /**
     * data is the item the menu was opened for.
     */
    void onActionClick(int position, Object data);
}
