/*
 * Plain holder that pairs a menu label with the listener a click on it calls; both start null and
 * nothing here checks them.
 */
package com.tencent.qcloud.tim.uikit.component.action;

/**
 * One entry of a popup menu: its label and what a click does.
 */
public class PopMenuAction {

    private String actionName;
    private PopActionClickListener actionClickListener;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    /**
     * Null when no listener was set.
     */
    public PopActionClickListener getActionClickListener() {
        return actionClickListener;
    }

    public void setActionClickListener(PopActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
    }
}
