/*
 * Lets a selectable list read and set the tick state stored on the item itself.
 */
package com.melnodex.oldboy.ui.base.adapter;

/**
 * An item that can be ticked in a SelectableAdapter's select mode.
 */
public interface CheckState {

    boolean isChecked();

    void setChecked(boolean checked);
}
