package com.melnodex.ui.widget;

import android.view.View;

/** What a dialog button does when clicked. */
public interface OnButtonClickListener extends View.OnClickListener {
}
