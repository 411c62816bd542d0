/*
 * Reports the result of an asynchronous chat operation back to its caller.
 */
package com.tencent.qcloud.tim.uikit.base;

/**
 * Result of a chat operation: data on success, or the module, error code and message.
 */
public interface IUIKitCallBack {

    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
