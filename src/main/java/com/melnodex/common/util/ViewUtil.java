/*
 * Helpers for custom views: measuring a view without parent limits, and storing a string and a
 * click listener under keyed view tags so later calls can read them back. setStringTag and hasTag
 * share TAG_DATA, and getOrCreateListener alone uses TAG_LISTENER.
 */
package com.melnodex.common.util;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * 自定义View相关的工具类
 */
public class ViewUtil {
    private static final int TAG_LISTENER = 0x7FFFFFFE;
    private static final int TAG_DATA = 0x7FFFFFFD;

    private ViewUtil() {
    }

    /**
     * 强制测量自定义View
     */
    public static void forceMeasure(View view) {
        // (1 << 30) - 1 is the largest size a MeasureSpec can carry, so AT_MOST lets the view take
        // the size it wants.
        int widthSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
    }

    public static boolean hasTag(@NonNull View view, String data) {
        // Compared with equals, so a null data argument or an unset tag gives false.
        return view.getTag(TAG_DATA) != null && view.getTag(TAG_DATA).equals(data);
    }


    /**
     * 获取或创建监听器，然后放到View的tag上
     *
     * @param view     View
     * @param listener 要获取的监听器类，使用的是ClassName.class
     * @return 返回的类型为ClassName
     */

    @SuppressWarnings("unchecked")
    public static <T extends View.OnClickListener> T getOrCreateListener(@NonNull View view, @NonNull Class<T> listener) {
        if (view == null) {
            return null;
        }
        //因为setOnClickListener(lis)会替换原有的监听器，所以用户指定的监听器无法通过getOnClickListener()获取。
        //目前也没有办法获取View的所有点击事件监听器，所以用tag来记录之前创建的事件监听器
        Object object = view.getTag(TAG_LISTENER);
        // A stored listener is reused only on an exact class match; a subclass or any other class
        // is replaced by a new instance.
        if (object != null && object.getClass().equals(listener)) {
            return (T) object;
        }
        try {
            // Needs an accessible no-argument constructor; reflection failures are printed and
            // give null.
            T result = listener.newInstance();
            view.setOnClickListener(result);
            view.setTag(TAG_LISTENER, result);
            return result;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 给View添加字符串数据
     */
    public static void setStringTag(@NonNull View view, String data) {
        view.setTag(TAG_DATA, data);
    }


}
