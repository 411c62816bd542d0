/*
 * A full-screen view added over the activity's content. onDraw fills it with translucent black,
 * then clears a rounded rectangle so the view being pointed at shows through. The static showing
 * field holds the one mask on screen. show returns early while that field is set, and the mask's
 * click handler removes the mask and clears the field.
 */
package com.melnodex.opera.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

/**
 * First-run guide: dims the whole screen except one rectangle (the view to point at). A tap
 * anywhere closes it. Only one mask shows at a time.
 */
public class GuideMask extends View {

    /**
     * Null when no mask is shown; only dismiss clears it.
     */
    private static GuideMask showing;

    private final RectF hole;
    private final Paint dimPaint = new Paint();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GuideMask(Context context, int[] rect) {
        super(context);
        // The array must hold at least four values, and they are used as pixels without scaling.
        hole = new RectF(rect[0], rect[1], rect[2], rect[3]);
        // Alpha 0xB0 is 176 of 255, roughly two thirds opaque.
        dimPaint.setColor(Color.argb(0xB0, 0, 0, 0));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // A software layer lets CLEAR cut a transparent hole into the dimmed layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        // The corner radii are 12 pixels, not dp.
        canvas.drawRoundRect(hole, 12, 12, clearPaint);
    }

    public static boolean isShowing() {
        return showing != null;
    }

    /**
     * rect is left, top, right, bottom in the content area's coordinates.
     */
    public static void show(Activity activity, int[] rect) {
        if (showing != null) {
            return;
        }
        // Added last to the content frame, so it lies over the activity's views and takes their
        // touches.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        showing = new GuideMask(activity, rect);
        content.addView(showing, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        showing = null;
    }
}
