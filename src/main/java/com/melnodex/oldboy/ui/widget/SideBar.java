/*
 * A vertical A-to-Z index, plus "#", that turns a touch's height into one of its letters. The
 * letter currently marked lives in one field that both the touch handler and setChoose write.
 * Every touch event is handled in dispatchTouchEvent. It tells the listener about a letter change,
 * fills and shows the dialog TextView, and redraws. On lift or cancel it only hides the dialog
 * again.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index down the side of a list. Touching or sliding over a letter tells the listener
 * and shows the letter big in the text view set by setTextView; the letter of the list's
 * position can be marked with setChoose.
 */
public class SideBar extends View {

    /**
     * There are 27 entries, drawn top to bottom in this order, and their positions are the values
     * that choose holds.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    /**
     * Index into LETTERS of the marked letter, or -1 when none is marked.
     */
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Marks this letter, or nothing when it is not in the index.
     */
    public void setChoose(String letter) {
        // The match ignores case, so "b" marks B. A null or unknown letter leaves index at -1 and
        // clears the mark.
        int index = -1;
        for (int i = 0; i < LETTERS.length; i++) {
            if (LETTERS[i].equalsIgnoreCase(letter)) {
                index = i;
                break;
            }
        }
        // The view redraws only when the mark really moves, so repeated calls with the same letter
        // cost nothing.
        if (index != choose) {
            choose = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice of the height, and its baseline sits three quarters down
        // the slice. With a height of 270, cell is 10 and letter 2 is drawn at y 27.5.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.RED : Color.GRAY);
            paint.setFakeBoldText(i == choose);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.75f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With a height of 270, y 95 gives 95 / 270 * 27 = 9.5, which truncates to 9, "J". The
        // cast truncates toward zero, so a y just above the top still gives 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the dialog is hidden here; choose keeps the last touched letter, so it
                // stays marked.
                if (textDialog != null) {
                    textDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // The listener fires only when the finger enters a different slice, not on every
                // move inside one. Because choose is also set by setChoose, touching the letter
                // already marked there fires nothing.
                if (index >= 0 && index < LETTERS.length && index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textDialog != null) {
                        textDialog.setText(LETTERS[index]);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true for every action keeps the whole gesture here, so the moves and the final
        // up all arrive.
        return true;
    }
}
