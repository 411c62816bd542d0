/*
 * MessageObserver with a single argument-free onEvent call for plain signals.
 */
package com.melnodex.oldboy.callback;

import com.melnodex.oldboy.base.messagemgr.MessageObserver;

public interface SimpleCallback extends MessageObserver {

    void onEvent();

}
