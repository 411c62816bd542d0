/*
 * Draws text with an outline by stacking a second, internal TextView whose paint strokes the glyph
 * edges. Each constructor builds that shadow view with the same arguments and configures its
 * stroke; the measure, layout, layout-params and draw overrides mirror this view onto the shadow
 * so both render the same text in the same box. The stroke is drawn first and the normal fill on
 * top.
 */
package com.youku.player2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.oneplayer.core.R;

public class StrokeTextView extends TextView {
    private TextView shadowView = null;

    @SuppressWarnings("deprecation")
    public void configureShadow() {
        TextPaint paint = shadowView.getPaint(); // 获取指定TextView的paint
        paint.setStrokeWidth(getResources().getDimension(R.dimen.subtitle_stroke_width)); // 设置画笔宽度
        paint.setStyle(Paint.Style.STROKE); // 设置只有边缘，空心的形式

        shadowView.setTextColor(getResources().getColor(R.color.watermark_border_text)); // 重新设置TextView
        // 的字体颜色
        shadowView.setGravity(getGravity());
    }

    /**
     * Replaces the resource defaults; gravity is copied again here, so a later gravity change is
     * not mirrored until this or configureShadow runs.
     */
    public void setStrokeStyle(float strokeWidth, int color) {
        if (shadowView != null) {
            TextPaint paint = shadowView.getPaint(); // 获取指定TextView的paint
            paint.setStrokeWidth(strokeWidth); // 设置画笔宽度
            paint.setStyle(Paint.Style.STROKE); // 设置只有边缘，空心的形式

            shadowView.setTextColor(color); // 重新设置TextView
            // 的字体颜色
            shadowView.setGravity(getGravity());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing the stroke before super.onDraw puts the filled text over it, leaving the outer
        // part of the stroke visible as an outline.
        shadowView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        shadowView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence stringShadow = shadowView.getText();
        CharSequence stringRaw = getText();
        // Text is synced here because setText is not overridden; a change also triggers a redraw.
        if (stringShadow == null || !stringShadow.equals(stringRaw)) {
            shadowView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        shadowView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        shadowView.setLayoutParams(params);
    }

    public StrokeTextView(Context context) {
        super(context);
        shadowView = new TextView(context);
        configureShadow();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowView = new TextView(context, attrs);
        configureShadow();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shadowView = new TextView(context, attrs, defStyle);
        configureShadow();
    }

}
