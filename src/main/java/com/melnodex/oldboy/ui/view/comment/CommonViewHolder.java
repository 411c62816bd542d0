/*
 * A RecyclerView holder that finds child views by id, caches them, and offers setters that each
 * fetch a view through getView and return this, so calls can be chained. The static factories
 * either wrap an existing view or inflate a layout. Each setter casts the view to the type it
 * needs, so the id must name a view of that type.
 */
package com.melnodex.oldboy.ui.view.comment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    /**
     * Used only to resolve color resources in setTextColorRes.
     */
    private Context context;
    /**
     * Holds the same root view that is passed to super.
     */
    View itemView;
    /**
     * Lookup cache from view id to child view, filled lazily by getView.
     */
    private SparseArray<View> views;

    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        views = new SparseArray<>();

    }

    public static CommonViewHolder from(Context context, View view) {
        return new CommonViewHolder(context, view);
    }
    public static CommonViewHolder inflate2(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false, so the parent only supplies layout params and RecyclerView
        // attaches the view later.
        View convertView = LayoutInflater.from(context).inflate(layoutId,
                parent, false);

        return new CommonViewHolder(context, convertView);
    }

    public static CommonViewHolder fromView(Context context, View view) {
        return from(context, view);
    }

    public static CommonViewHolder inflate3(Context context, ViewGroup parent, int layoutId) {
        return inflate2(context, parent, layoutId);
    }

    /**
     * Paint flag TextView设置字体样式
     */
    public CommonViewHolder setTypefaces(Typeface typeface, int... viewIds) {
        for (int viewId : viewIds) {
            TextView view = getView(viewId);
            view.setTypeface(typeface);
            // ORs the subpixel flag into the flags the view already has, so existing flags are
            // kept.
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        return this;
    }

    /**
     * 设置显现与隐藏
     */
    public CommonViewHolder setVisible(int viewId, boolean isVisible) {
        View view = getView(viewId);
        // A hidden view uses GONE, so it also gives up its layout space.
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return this;
    }


    public CommonViewHolder linkify(int viewId) {
        TextView view = getView(viewId);
        // Linkify.ALL links web addresses, email addresses, phone numbers and map addresses found
        // in the text.
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    public CommonViewHolder setLayoutSize(int viewId, float w, float h) {
        View view = getView(viewId);
        ViewGroup.LayoutParams para = view.getLayoutParams();
        // A view with no layout params is left unchanged. The sizes are rounded to whole pixels,
        // so 12.5f becomes 13.
        if (para != null) {
            para.width = Math.round(w);
            para.height = Math.round(h);
            view.setLayoutParams(para);
        }
        return this;
    }

    @SuppressLint("ObsoleteSdkInt")
    public CommonViewHolder setItemAlpha(int viewId, float value) {
        // On API 11 and later alpha is set directly. On older versions a zero-length animation
        // with fillAfter keeps the view drawn at that alpha.
        if (Build.VERSION.SDK_INT >= 11) {
            getView(viewId).setAlpha(value);
        } else {
            // Pre-honeycomb hack to set Alpha value
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            getView(viewId).startAnimation(alpha);
        }
        return this;
    }


    public CommonViewHolder setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public CommonViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        View view = getView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public View getConvertView() {
        return itemView;
    }

    /**
     * @param viewId View的资源ID
     *
     * @return View
     */
    public <T extends View> T getView(int viewId) {
        // A cache miss searches the item view and stores the result. A null result is stored too,
        // but it reads back as null, so the search repeats on the next call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }

        // The cast is unchecked, so a wrong view type fails with ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public CommonViewHolder setChecked(int viewId, boolean checked) {
        // Throws ClassCastException if the view does not implement Checkable.
        Checkable view = (Checkable) getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public CommonViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public CommonViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public CommonViewHolder setImageResource2(int viewId, int resourceId) {
        ImageView view = getView(viewId);
        view.setImageResource(resourceId);
        return this;
    }

    public CommonViewHolder setImageLevel(int viewId, int level) {
        ImageView view = getView(viewId);
        Drawable drawable = view.getDrawable();
        // The level is applied only when the image already has a drawable.
        if (drawable != null) {
            drawable.setLevel(level);
        }
        return this;
    }

    public CommonViewHolder setMax(int viewId, int max) {
        ProgressBar view = getView(viewId);
        view.setMax(max);
        return this;
    }


    public CommonViewHolder setOnClickListener2(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }


    public CommonViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener longClickListener) {
        getView(viewId).setOnLongClickListener(longClickListener);
        return this;
    }

    public CommonViewHolder setOnTouchListener(int viewId, View.OnTouchListener touchListener) {
        getView(viewId).setOnTouchListener(touchListener);
        return this;
    }

    public CommonViewHolder setProgress(int viewId, int progress) {
        ProgressBar view = getView(viewId);
        view.setProgress(progress);
        return this;
    }

    public CommonViewHolder setProgressAndMax(int viewId, int progress, int max) {
        ProgressBar view = getView(viewId);
        // Max is set before progress so the progress is clamped against the new max. Example: with
        // an old max of 100, setting progress 150 first would clamp it to 100.
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    public CommonViewHolder setRating(int viewId, float rating) {
        RatingBar view = getView(viewId);
        view.setRating(rating);
        return this;
    }

    public CommonViewHolder setRatingAndMax(int viewId, float rating, int max) {
        RatingBar view = getView(viewId);
        // Max is set first, for the same clamping reason as setProgressAndMax.
        view.setMax(max);
        view.setRating(rating);
        return this;
    }

    public CommonViewHolder setSelected(int viewId, boolean selected) {
        View view = getView(viewId);
        view.setSelected(selected);
        return this;
    }

    public CommonViewHolder setTagWithKey(int viewId, int key, Object tag) {
        View view = getView(viewId);
        // View.setTag(int, Object) requires the key to be an application resource id and rejects
        // other keys with IllegalArgumentException.
        view.setTag(key, tag);
        return this;
    }

    public CommonViewHolder setTag(int viewId, Object tag) {
        View view = getView(viewId);
        view.setTag(tag);
        return this;
    }


    public CommonViewHolder setText2(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public CommonViewHolder setText3(int viewId, String value) {
        return setText2(viewId, value);
    }

    public CommonViewHolder setImageResource3(int viewId, int resourceId) {
        return setImageResource2(viewId, resourceId);
    }

    public CommonViewHolder setOnClickListener3(int viewId, View.OnClickListener listener) {
        return setOnClickListener2(viewId, listener);
    }

    public CommonViewHolder setTextColor(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public CommonViewHolder setTextColorRes(int viewId, int textColorRes) {
        TextView view = getView(viewId);
        // Resolves the color resource through the context's resources without applying a theme.
        view.setTextColor(context.getResources().getColor(textColorRes));
        return this;
    }


}
