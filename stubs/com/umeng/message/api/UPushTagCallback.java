/*
 * Stand-in for com.umeng.message.api.UPushTagCallback (umeng push 6.4+, not in the served push
 * 6.0.1): the tag result callback, joined to the served push's TagManager.TCallBack
 * (onMessage(boolean, ITagManager.Result)), so the served TagManager's addTags/deleteTags take it.
 */
package com.umeng.message.api;

import com.umeng.message.tag.TagManager;

public interface UPushTagCallback<T> extends TagManager.TCallBack {
}
