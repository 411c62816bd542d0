/*
 * Outcome of a sent chat message: a result object, or action, code and text.
 */
package com.melnodex.componentbase.chat.c;

public interface ChatRequestCallback {
  void onSuccess(Object result);

  void onError(String action, int errorCode, String errorMsg);
}
