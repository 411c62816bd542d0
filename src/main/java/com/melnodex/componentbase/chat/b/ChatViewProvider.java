/*
 * Supplies a chat screen's message area view and its input view.
 */
package com.melnodex.componentbase.chat.b;

import android.view.View;

public interface ChatViewProvider {
    View getContentView();

    View getInputView();
}
