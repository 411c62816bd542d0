/*
 * MessageObserver that receives the locked, enabled and shown flags through three separate
 * setters.
 */
package com.melnodex.oldboy.callback;

import com.melnodex.oldboy.base.messagemgr.MessageObserver;

public interface SwitchCallback extends MessageObserver {

    void setLocked(boolean locked);

    void setEnabled(boolean enabled);

    void setShown(boolean shown);
}
