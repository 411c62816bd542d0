/*
 * Stand-in for com.umeng.message.api.UPushRegisterCallback (umeng push 6.4+, not in the served push
 * 6.0.1): the device-token callback of PushAgent.register, joined to the served push's
 * IUmengRegisterCallback, which has the same onSuccess/onFailure, so the served PushAgent takes it.
 */
package com.umeng.message.api;

import com.umeng.message.IUmengRegisterCallback;

public interface UPushRegisterCallback extends IUmengRegisterCallback {
}
