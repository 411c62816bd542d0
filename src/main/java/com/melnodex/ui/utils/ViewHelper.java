/*
 * Null-tolerant shortcuts for finding and binding views, plus in-place refresh of visible ListView
 * rows. The find methods return null when the parent or the view is missing, and they cast the
 * result, so a view of another type throws ClassCastException. The refresh methods rebind existing
 * row views through the adapter's getView.
 */
package com.melnodex.ui.utils;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.base.log.AppLog;

import com.melnodex.common.util.StringUtils;

/**
 * View操作封装类
 */
public class ViewHelper {
	public static Button findButton(Activity activity, int id, View.OnClickListener listener) {
		if (activity != null) {
			return toButton(activity.findViewById(id), listener);
		}
		return null;
	}

	public static Button findButton(View parent, int id, View.OnClickListener listener) {
		if (parent != null) {
			return toButton(parent.findViewById(id), listener);
		}
		return null;
	}

	public static TextView findTextView(View parent, int textViewResId) {
		return findTextViewAndBind(parent, textViewResId, "", null);
	}

	public static TextView findTextViewWithText(View parent, int textViewResId, String text) {
		return findTextViewAndBind(parent, textViewResId, text, null);
	}

	public static TextView findTextViewAndBind(View parent, int textViewResId, String text, View.OnClickListener listener) {
		if (parent != null) {
			View txtView = parent.findViewById(textViewResId);
			if (txtView != null) {
				TextView txt = (TextView) txtView;
				// Text is set only when StringUtils.isEmpty rejects it; otherwise the existing
				// label is kept.
				if (!StringUtils.isEmpty(text)) {
					txt.setText(text);
				}
				if (listener != null) {
					txt.setOnClickListener(listener);
				}
				return txt;
			}
		}

		return null;
	}

	private static Button toButton(View v, View.OnClickListener listener) {
		if (v != null) {
			Button btn = (Button) v;
			if (listener != null) {
				btn.setOnClickListener(listener);
			}
			return btn;
		}
		return null;
	}

    public static void setText(TextView view , String text){
        if(view != null){
            view.setText(text);
        }
    }
    public static void refreshVisibleItems(ListView listView , BaseAdapter adapter){
        if(listView == null || adapter == null){
            return ;
        }
        // Child i shows list position first + i, and subtracting the header count gives the
        // adapter position: with first 3 and one header, child 0 is adapter position 2.
        int first = listView.getFirstVisiblePosition();
        int visibleCount = listView.getChildCount();
        int headerCount = listView.getHeaderViewsCount();
        for (int i = 0; i < visibleCount; i++) {
            try {
                View childView = listView.getChildAt(i);
                if(childView == null){
                    continue;
                }
                // The returned view is discarded, so a row updates only if the adapter binds into
                // the convertView passed in; a failure on one row is printed and the loop moves
                // on.
                adapter.getView(first + i -headerCount, childView, listView);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    public static void refreshItem(ListView listView , BaseAdapter adapter , int position){
        if(listView == null || adapter == null){
            return ;
        }
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();

        int headerCount = listView.getHeaderViewsCount();
        // position is an adapter position; adding the headers gives the list position that the
        // visible range uses.
        int listPosition = position + headerCount;

        if(listPosition < first || listPosition > last){
            return ;
        }

        // For example, position 5 with 2 headers is list position 7; with first 4 and last 10 it
        // is child 3.
        int childPosition = listPosition - first;

        try {
            View childView = listView.getChildAt(childPosition);
            if(childView == null){
                return;
            }
            adapter.getView(position, childView, listView);
        }catch (Exception e){
            AppLog.warn("initUI","更新进度失败");

        }
    }
}
