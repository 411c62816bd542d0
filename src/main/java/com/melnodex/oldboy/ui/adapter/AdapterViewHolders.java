/*
 * Groups three plain holder types whose public image and text view fields are filled in and read
 * by callers; nothing here inflates or binds them.
 */
package com.melnodex.oldboy.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class AdapterViewHolders {
    public static class ItemViewHolder {
        public ImageView iconView;
        public ImageView badgeIcon;
        public TextView titleText;
        public TextView valueText;
        public TextView detailText;
    }

    public static class ImageViewHolder {
        public ImageView iconView;
    }

    public static class TextViewHolder {
        public TextView titleText;
        public TextView subtitleText;
    }
}
