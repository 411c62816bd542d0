/*
 * A ListView with only the two standard constructors and no behavior of its own, usable from code
 * or from layout XML.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DuoListView extends ListView {

    public DuoListView(Context context) {
        super(context);
    }

    public DuoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
