/*
 * Builds and shows a general-purpose alert dialog from a fluent Builder. The setters only record
 * the title, message, button texts, colors, listeners and flags. create() then inflates one
 * layout, shows or hides its parts from those values, wires the clicks and returns the dialog. The
 * style value picks one of two button layouts: an evenly split pair with a divider, or a lighter
 * pair whose lone button is narrowed. Every button, close and dismiss callback receives the
 * CommonDialog, and a button with no listener simply dismisses it. The dialog keeps its Builder so
 * callers can read the checkbox state after showing it.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.R;

/**
 * 通用的对话框
 */
public class CommonDialog extends Dialog {
    /**
     * Values for setStyle: 1 selects the evenly split button pair and 2 the light pair. Any other
     * value binds neither, leaving the inflated layout's buttons as they are.
     */
    public static final int BUTTON_STYLE_EQUITY = 1;
    public static final int BUTTON_STYLE_LIGNT = 2;

    /**
     * Builder that produced this dialog. It holds the checkbox view, so checkbox state is read
     * through it.
     */
    private Builder builder;

    protected CommonDialog(Context context, int theme, Builder builder) {
        super(context, theme);
        this.builder = builder;
    }

    /**
     * False when there is no builder or when create() bound no checkbox, which happens whenever no
     * message was set.
     */
    public boolean isChecked() {
        return builder != null && builder.isChecked();
    }

    /**
     * Setters only store values and return the builder. No view is touched until create() inflates
     * the layout.
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private String leftButtonText;
        private String rightButtonText;

        /**
         * Bound by create() only when a message is set. It stays null otherwise, which makes
         * isChecked() false.
         */
        private CheckBox checkBox;
        private String checkBoxText;
        private boolean checkBoxChecked;

        /**
         * Zero means not set, so the button keeps the layout's text color. Only the evenly split
         * style applies these colors.
         */
        private int leftButtonColor;
        private int rightButtonColor;

        private CompoundButton.OnCheckedChangeListener checkedChangeListener;
        private DialogClickListener rightListener;
        private DialogClickListener leftListener;
        private DialogClickListener closeListener;
        private DismissListener dismissListener;

        /**
         * Defaults to the evenly split pair.
         */
        private int style = BUTTON_STYLE_EQUITY;

        private boolean cancelable = true;     // 默认为true
        private boolean canceledOnTouchOutside = true;    // 默认为true
        /**
         * Turned on only by setCloseListener, which reveals the close icon.
         */
        private boolean showClose = false;
        /**
         * Used only when no message is set; a message always takes its place.
         */
        private View contentView;


        public Builder(Context context) {
            this.context = context;
        }


        /**
         * 给按钮添加 listener
         */
        private void onRightClick(final CommonDialog dialog, View v) {
            // Shared by the light buttons: run the listener if there is one, otherwise dismiss. A
            // button set with a null listener therefore still closes the dialog.
            if (rightListener != null) {
                rightListener.onClick(dialog);
            } else {
                dialog.dismiss();
            }
        }

        private void onLeftClick(final CommonDialog dialog, View v) {
            if (leftListener != null) {
                leftListener.onClick(dialog);
            } else {
                dialog.dismiss();
            }
        }

        private void onCloseClick(CommonDialog dialog, View v) {
            if (closeListener != null) {
                closeListener.onClick(dialog);
            } else {
                dialog.dismiss();
            }
        }

        /**
         * Adapts the platform dismiss callback into one that receives the CommonDialog. It is
         * registered only when a dismiss listener exists.
         */
        private void onDismiss(CommonDialog dialog, DialogInterface d) {
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }


        /**
         * Shows the equal-width pair and its divider and hides the light pair. Each button appears
         * only if its text was set, and a non-zero color is applied before the text.
         */
        private void bindEquityButtons(View layout, final CommonDialog dialog) {
            View equityButtonLL = layout.findViewById(R.id.equity_button_ll);
            View line1 = layout.findViewById(R.id.line1);
            View lightButton = layout.findViewById(R.id.light_button_ll);

            equityButtonLL.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            lightButton.setVisibility(View.GONE);

            TextView leftButton = layout.findViewById(R.id.leftButton);
            if (leftButtonText != null) {
                if (leftButtonColor != 0) {
                    leftButton.setTextColor(leftButtonColor);
                }
                leftButton.setText(leftButtonText);
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (leftListener != null) {
                            leftListener.onClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

            } else {
                // No text means no button, whatever listener was given.
                leftButton.setVisibility(View.GONE);
            }


            TextView rightButton = layout.findViewById(R.id.rightButton);
            if (rightButtonText != null) {
                if (rightButtonColor != 0) {
                    rightButton.setTextColor(rightButtonColor);
                }

                rightButton.setText(rightButtonText);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rightListener != null) {
                            rightListener.onClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

            } else {
                rightButton.setVisibility(View.GONE);
            }
        }

        /**
         * Light style hides the equal pair and divider, then sets texts and click handlers only,
         * without colors. It counts the visible buttons so a lone one can be resized.
         */
        private void bindLightButtons(View layout, final CommonDialog dialog) {
            View equityButtonLL = layout.findViewById(R.id.equity_button_ll);
            View line1 = layout.findViewById(R.id.line1);
            View lightButton = layout.findViewById(R.id.light_button_ll);

            equityButtonLL.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            lightButton.setVisibility(View.VISIBLE);

            int count = 0;

            TextView leftButton = layout.findViewById(R.id.light_leftButton);
            if (leftButtonText != null) {
                count++;
                leftButton.setText(leftButtonText);
                leftButton.setOnClickListener(v -> onLeftClick(dialog, v));
            } else {
                leftButton.setVisibility(View.GONE);
                // Nulled so that lastButton stays null when the left button is absent; only the
                // right button can then become the last.
                leftButton = null;
            }

            // Tracks the single visible button for the one-button case. It starts as the left
            // button and is replaced by the right one whenever right text is set.
            View lastButton = leftButton;

            TextView rightButton = layout.findViewById(R.id.light_rightButton);
            if (rightButtonText != null) {
                count++;
                rightButton.setText(rightButtonText);
                rightButton.setOnClickListener(v -> onRightClick(dialog, v));

                lastButton = rightButton;
            } else {
                rightButton.setVisibility(View.GONE);
            }

            //设置一个按钮横向平铺的时候
            if (count == 1) {
                // With only the right text set, count is 1 and lastButton is the right button,
                // which loses its weight share and gets a fixed 120dp width instead of stretching.
                // With both set, count is 2 and sizes stay as laid out. With none set, nothing is
                // resized.
                ViewGroup.LayoutParams l = lastButton.getLayoutParams();
                if (l instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) l).weight = 0;
                    l.width = com.melnodex.common.util.DensityUtils2.dpToPx(context, 120.0F);
                    lastButton.setLayoutParams(l);
                } else {
                    // Parent params of any other type are replaced by new LinearLayout params of
                    // 120dp by 36dp.
                    lastButton.setLayoutParams(new LinearLayout.LayoutParams(com.melnodex.common.util.DensityUtils2.dpToPx(context, 120.0F), com.melnodex.common.util.DensityUtils2.dpToPx(context, 36.0F)));
                }
            }
        }

        /**
         * Resolves the string resource immediately, so the builder's context must be able to
         * resolve it.
         */
        public Builder setRightButton(int rightButtonTextId,
                                      DialogClickListener listener) {
            this.rightButtonText = context.getString(rightButtonTextId);
            this.rightListener = listener;
            return this;
        }

        public Builder setRightButton(String rightButtonText,
                                      DialogClickListener listener) {
            this.rightButtonText = rightButtonText;
            this.rightListener = listener;
            return this;
        }

        public Builder setRightButtonColor(int color) {
            this.rightButtonColor = color;
            return this;
        }

        /** The positive (confirm) button is the right one. */
        public Builder setPositiveButton(String text, DialogClickListener listener) {
            return setRightButton(text, listener);
        }

        public Builder setPositiveTextColor(int color) {
            return setRightButtonColor(color);
        }

        /** The negative (cancel) button is the left one. */
        public Builder setNegativeButton(String text, DialogClickListener listener) {
            return setLeftButton(text, listener);
        }

        public Builder setNegativeTextColor(int color) {
            return setLeftButtonColor(color);
        }

        public Builder setTitleRes(int titleId) {
            this.title = context.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Creates and shows in one step. Any exception from either step is swallowed and null is
         * returned, so callers must null-check the result.
         */
        public CommonDialog show() {
            try {
                CommonDialog dialog = create();
                dialog.show();
                return dialog;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Builds a new dialog from the current builder fields on each call. The order is: inflate
         * and attach the layout, then title, buttons by style, close icon, message or custom
         * content, dismiss hook, and finally the cancel flags and content view.
         */
        public CommonDialog create() {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme

            final CommonDialog dialog = new CommonDialog(context,
                    R.style.DDDialog, this);
            // Inflated without a parent. Its MATCH_PARENT width by WRAP_CONTENT height params are
            // supplied when it is added.
            View layout = inflater.inflate(R.layout.dialog_ddalert, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView titleTxv = layout.findViewById(R.id.name);
            if (title != null) {
                titleTxv.setVisibility(View.VISIBLE);
                titleTxv.setText(title);
                // The title is drawn with fake bold through its paint rather than with a bold
                // typeface.
                titleTxv.getPaint().setFakeBoldText(true);
            } else {
                titleTxv.setVisibility(View.GONE);
            }

            // Only the two known style values bind buttons.
            if (style == BUTTON_STYLE_EQUITY) {
                bindEquityButtons(layout, dialog);
            } else if (style == BUTTON_STYLE_LIGNT) {
                bindLightButtons(layout, dialog);
            }

            // close
            if (showClose) {
                View close = layout.findViewById(R.id.close_iv);
                close.setVisibility(View.VISIBLE);
                close.setOnClickListener(v -> onCloseClick(dialog, v));
            }

            LinearLayout contentLL = layout.findViewById(R.id.content);

            // A message takes priority: when one is set, any custom content view is ignored.
            if (message != null) {
                contentLL.setVisibility(View.VISIBLE);
                TextView messageTxv = layout.findViewById(R.id.message);
                messageTxv.setText(message);
                // Without a title the message is enlarged to 18sp and moved down by a 30dp top
                // margin. The cast requires the message's parent in the layout to be a
                // LinearLayout.
                if (title == null) {
                    messageTxv.setTextSize(18.0f);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) messageTxv.getLayoutParams();
                    layoutParams.topMargin = DensityUtils2.dpToPx(30.0f);
                    messageTxv.setLayoutParams(layoutParams);
                }
                // Lets link spans inside the message respond to taps.
                messageTxv.setMovementMethod(LinkMovementMethod.getInstance());

                // The checkbox is looked up only on this branch, so its state exists only for
                // message dialogs. It is shown when its text is non-null and non-empty, with the
                // stored initial state and listener.
                checkBox = layout.findViewById(R.id.check_cb);
                if (checkBoxText != null && !checkBoxText.equalsIgnoreCase("")) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(checkBoxChecked);
                    checkBox.setText(checkBoxText);
                    checkBox.setOnCheckedChangeListener(checkedChangeListener);
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            } else {
                if (contentView != null) {
                    // if no message set
                    // add the contentView to the dialog body
                    contentLL.setVisibility(View.VISIBLE);
                    // Clears the container's own children before adding the custom view at full
                    // size.
                    contentLL.removeAllViews();
                    contentLL.addView(contentView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }

            if (dismissListener != null) {
                dialog.setOnDismissListener(d -> onDismiss(dialog, d));
            }


            // Both flags default to true, so back and outside taps dismiss the dialog unless the
            // caller turns them off.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(layout);

            return dialog;
        }

        /**
         * Reads the checkbox bound by the latest create(), or returns false if none was bound.
         */
        public boolean isChecked() {
            return checkBox != null && checkBox.isChecked();
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceled) {
            this.canceledOnTouchOutside = canceled;
            return this;
        }

        public Builder setCheckBox(String text, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
            this.checkBoxText = text;
            this.checkBoxChecked = checked;
            this.checkedChangeListener = listener;
            return this;
        }

        /**
         * Setting a close listener also makes the close icon visible. Passing null still shows the
         * icon, and a tap then just dismisses.
         */
        public Builder setCloseListener(DialogClickListener listener) {
            this.showClose = true;
            this.closeListener = listener;
            return this;
        }

        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        public Builder setLeftButton(int leftButtonTextId,
                                     DialogClickListener listener) {
            this.leftButtonText = context.getString(leftButtonTextId);
            this.leftListener = listener;
            return this;
        }

        public Builder setLeftButton(String leftButtonText,
                                     DialogClickListener listener) {
            this.leftButtonText = leftButtonText;
            this.leftListener = listener;
            return this;
        }

        public Builder setLeftButtonColor(int color) {
            this.leftButtonColor = color;
            return this;
        }

        public Builder setMessageRes(int messageId) {
            this.message = context.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setOnDismissListener(DismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }
    }

    /**
     * Receives the dialog, so a handler can dismiss it or read isChecked(). Supplying one replaces
     * the default dismiss.
     */
    public interface DialogClickListener {
        void onClick(CommonDialog dialog);
    }

    public interface DismissListener {
        void onDismiss(CommonDialog dialog);
    }
}
