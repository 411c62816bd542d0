/*
 * SimpleCallback whose single onEvent handler does nothing when fired.
 */
package com.melnodex.oldboy.callback;

public class EmptySimpleCallback implements SimpleCallback {
    @Override
    public void onEvent() {

    }
}
