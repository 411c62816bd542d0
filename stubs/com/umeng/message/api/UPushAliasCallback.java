/*
 * Stand-in for com.umeng.message.api.UPushAliasCallback (umeng push 6.4+, not in the served push
 * 6.0.1): the alias result callback, joined to the served push's UTrack.ICallBack
 * (onMessage(boolean, String)), so the served PushAgent's alias calls take it.
 */
package com.umeng.message.api;

import com.umeng.message.UTrack;

public interface UPushAliasCallback extends UTrack.ICallBack {
}
