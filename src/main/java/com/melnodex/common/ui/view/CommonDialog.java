/*
 * Builds a modal dialog from one inflated layout. A Builder collects a title, a message or a
 * custom view, an optional check box, an edit field, a close icon and up to two buttons. create()
 * then inflates the layout, shows or hides each part according to what was set, and wires the
 * clicks. The buttons use one of two rows, chosen by style. Any button or close icon that has no
 * listener of its own dismisses the dialog. The Builder keeps the check box and edit field found
 * by its latest create(), and the dialog asks the Builder for the check box state, so reusing one
 * Builder for a second dialog makes both dialogs read the newer check box.
 */
package com.melnodex.common.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.common.util.DensityUtils2;
import com.melnodex.componentbase.R;

/**
 * 基础对话框
 *
 */
public class CommonDialog extends Dialog
{
	/**
	 * Values for setStyle. EQUITY shows the equity row and its divider line; LIGNT shows the light
	 * row and narrows a lone button to a fixed width.
	 */
	public final static int BUTTON_STYLE_EQUITY = 1;
	public final static int BUTTON_STYLE_LIGNT = 2;

	/**
	 * The Builder that created this dialog; it is queried for the check box state.
	 */
	private Builder builder;

	protected CommonDialog(Context context, int themeResId, Builder builder)
	{
		super(context, themeResId);
		this.builder = builder;
	}

	/**
	 * Reads the CheckBox that the Builder found in its latest create(). Returns false when there
	 * is no Builder or no check box was looked up, which happens when no message was set.
	 */
	public boolean isCheckBoxChecked()
	{
		return builder != null && builder.isCheckBoxChecked();
	}

	/**
	 * 按钮点击监听
	 * @see Builder#setCloseListener(DialogClickListener)
	 */
	public interface DialogClickListener
	{
		/**
		 * Receives the dialog so the callback can close it. Setting a listener replaces the
		 * default dismiss-on-click, so the listener must dismiss the dialog itself if it should
		 * close.
		 */
		void onClick(CommonDialog dialog);
	}

	/**
	 * Called from the dialog's dismiss callback, but only if it was registered on the Builder
	 * before create().
	 */
	public interface DismissListener
	{
		void onDismiss(CommonDialog dialog);
	}
	
	/** Told when the user turns the dialog down. */
	public interface CancelListener
	{
		void onCancel(CommonDialog dialog);
	}

	/**
	 * Setters only store values and return this for chaining; no view is touched until create().
	 */
	public static class Builder
	{
		private Context context;
		private CharSequence title;
		private CharSequence message;
		
		private View customView;
		
		/**
		 * Defaults to the equity row. A value other than the two style constants configures
		 * neither row, so both keep the visibility declared in the layout.
		 */
		private int style = BUTTON_STYLE_EQUITY;
		private String leftButtonText;
		private String rightButtonText;
		private String editHint;

		private String checkBoxText;
		private boolean checkBoxChecked;
		private boolean cancelable = true;
		private boolean canceledOnTouchOutside = true;
		private boolean showClose = false;
		
		/**
		 * 0 means keep the layout's text color, so a color value of exactly 0 can never be
		 * applied.
		 */
		private int leftTextColor;
		private int rightTextColor;
		
		private DialogClickListener closeClickListener;
		private DialogClickListener leftClickListener;
		private DialogClickListener rightClickListener;

		private TextWatcher textWatcher;
		private DismissListener dismissListener;

		private CompoundButton.OnCheckedChangeListener checkedChangeListener;
		
		/**
		 * Looked up in create() from the inflated layout and overwritten by every later create().
		 */
		private CheckBox checkBox;
		private EditText editText;

		public Builder(Context context)
		{
			this.context = context;
		}

		/**
		 * Like the two button handlers below, this falls back to dismiss() when no listener is
		 * set.
		 */
		private void onCloseClicked(CommonDialog dialog, View v)
		{
			if (closeClickListener != null)
				closeClickListener.onClick(dialog);
			else
				dialog.dismiss();
		}

		private void onDismissed(CommonDialog dialog, DialogInterface dialogInterface)
		{
			if (dismissListener != null)
				dismissListener.onDismiss(dialog);
		}

		private void onLeftButtonClicked(CommonDialog dialog, View v)
		{
			if (leftClickListener != null)
				leftClickListener.onClick(dialog);
			else
				dialog.dismiss();
		}

		private void onRightButtonClicked(CommonDialog dialog, View v)
		{
			if (rightClickListener != null)
				rightClickListener.onClick(dialog);
			else
				dialog.dismiss();
		}

		/**
		 * Shows the equity row and divider and hides the light row. A button whose text is null is
		 * hidden; otherwise it gets its text, an optional color and a click that calls its
		 * listener or dismisses.
		 */
		private void applyEquityButtons(View layout, final CommonDialog dialog)
		{
			View equityButtons = layout.findViewById(R.id.equity_button_ll);
			View line = layout.findViewById(R.id.line1);
			View lightButtons = layout.findViewById(R.id.light_button_ll);

			equityButtons.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			lightButtons.setVisibility(View.GONE);

			// 左按钮文字
			TextView button = (TextView) layout.findViewById(R.id.leftButton);
			if (leftButtonText != null)
			{
				if(leftTextColor != 0)
					button.setTextColor(leftTextColor);

				button.setText(leftButtonText);
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (leftClickListener != null)
							leftClickListener.onClick(dialog);
						else
							dialog.dismiss();
					}
				});
			}
			else
			{
				button.setVisibility(View.GONE);
			}

			// 右按钮文字
			button = (TextView) layout.findViewById(R.id.rightButton);
			if (rightButtonText != null)
			{
				if(rightTextColor != 0)
					button.setTextColor(rightTextColor);

				button.setText(rightButtonText);
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if (rightClickListener != null)
							rightClickListener.onClick(dialog);
						else
							dialog.dismiss();
					}
				});
			}
			else
			{
				button.setVisibility(View.GONE);
			}
		}

		/**
		 * Follows the same null-text rule as the equity row, without text colors. secondButton
		 * ends up as the last visible button, which matters only when exactly one button is
		 * visible.
		 */
		private void applyLightButtons(View layout, final CommonDialog dialog)
		{
			View equityButtons = layout.findViewById(R.id.equity_button_ll);
			View line = layout.findViewById(R.id.line1);
			View lightButtons = layout.findViewById(R.id.light_button_ll);

			equityButtons.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			lightButtons.setVisibility(View.VISIBLE);

			int buttonCount = 0;
			TextView secondButton = null;
			TextView leftButton = (TextView) layout.findViewById(R.id.light_leftButton);
			if (leftButtonText != null)
			{
				++buttonCount;
				leftButton.setText(leftButtonText);
				leftButton.setOnClickListener(v -> onLeftButtonClicked(dialog, v));
				secondButton = leftButton;
			}
			else
			{
				leftButton.setVisibility(View.GONE);
			}

			TextView rightButton = (TextView) layout.findViewById(R.id.light_rightButton);
			if (rightButtonText != null)
			{
				++buttonCount;
				rightButton.setText(rightButtonText);
				rightButton.setOnClickListener(v -> onRightButtonClicked(dialog, v));
				secondButton = rightButton;
			}
			else
			{
				rightButton.setVisibility(View.GONE);
			}

			// 只有一个按钮时改为固定宽度
			if (buttonCount == 1)
			{
				// Example: with only the right text set, buttonCount is 1 and secondButton is the
				// right button. Its weight is cleared and its width pinned to 120dp, so it does
				// not stretch across the row.
				ViewGroup.LayoutParams layoutParams = secondButton.getLayoutParams();
				if (layoutParams instanceof LinearLayout.LayoutParams)
				{
					((LinearLayout.LayoutParams) layoutParams).weight = 0;
					layoutParams.width = DensityUtils2.dpToPx(120);
					secondButton.setLayoutParams(layoutParams);
				}
				else
				{
					// Params that are not LinearLayout params cannot take a weight, so they are
					// replaced by fresh 120dp by 36dp ones.
					layoutParams = new LinearLayout.LayoutParams(DensityUtils2.dpToPx(120), DensityUtils2.dpToPx(36));
					secondButton.setLayoutParams(layoutParams);
				}
			}
		}

		public Builder setDismissListener(DismissListener dismissListener)
		{
			this.dismissListener = dismissListener;
			return this;
		}

		/**
		 * Resolves the string resource immediately, using the Builder's context.
		 */
		public Builder setRightButton(int textRes, DialogClickListener rightClickListener)
		{
			this.rightButtonText = context.getString(textRes);
			this.rightClickListener = rightClickListener;
			return this;
		}

		/**
		 * 设置右按钮文字及点击事件
		 */
		public Builder setPositiveButton(String text, DialogClickListener listener)
		{
			return setRightButton(text, listener);
		}

		/**
		 * 设置左按钮文字及点击事件
		 */
		public Builder setNegativeButton(String text, DialogClickListener listener)
		{
			return setLeftButton(text, listener);
		}

		public Builder setRightButton(String rightButtonText, DialogClickListener rightClickListener)
		{
			this.rightButtonText = rightButtonText;
			this.rightClickListener = rightClickListener;
			return this;
		}

		public Builder setRightTextColor(int color)
		{
			this.rightTextColor = color;
			return this;
		}

		/**
		 * 设置弹窗标题
		 */
		public Builder setTitle(int titleId)
		{
			// getText keeps the styling spans of the resource, unlike the getString used for
			// button texts.
			this.title = context.getText(titleId);
			return this;
		}

		/**
		 * 设置弹窗标题
		 */
		public Builder setTitle(CharSequence title)
		{
			this.title = title;
			return this;
		}

		/**
		 * 显示弹窗
		 */
		public CommonDialog show()
		{
			// Any exception from create() or Dialog.show() is caught and null is returned, so
			// callers must check the result before using it.
			try
			{
				CommonDialog dialog = create();
				dialog.show();
				return dialog;
			}
			catch (Exception e)
			{
				return null;
			}
		}

		public CommonDialog create()
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dialog gets this Builder so that isCheckBoxChecked can reach the check box
			// looked up below.
			final CommonDialog dialog = new CommonDialog(context, R.style.common_Dialog, this);
			// 加载布局
			View layout = inflater.inflate(R.layout.common_dialog_ddalert, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// 标题文本
			TextView name = (TextView) layout.findViewById(R.id.name);
			if (title != null)
			{
				name.setVisibility(View.VISIBLE);
				name.setText(title);
			}
			else
			{
				name.setVisibility(View.GONE);
			}

			if (style == BUTTON_STYLE_EQUITY)
				applyEquityButtons(layout, dialog);
			else if(style == BUTTON_STYLE_LIGNT)
				applyLightButtons(layout, dialog);

			// The close icon appears only after setCloseListener, even when the listener given was
			// null; in that case a click dismisses.
			if (showClose)
			{
				View closeButton = layout.findViewById(R.id.close_iv);
				closeButton.setVisibility(View.VISIBLE);
				closeButton.setOnClickListener(v -> onCloseClicked(dialog, v));
			}

			// The content area's visibility is set only when a message or a custom view exists;
			// with neither, it keeps the layout's default. When both are set, the message wins and
			// the custom view is ignored.
			LinearLayout contentLayout = (LinearLayout) layout.findViewById(R.id.content);
			// 文字内容
			if (message != null)
			{
				contentLayout.setVisibility(View.VISIBLE);

				TextView textview = (TextView) layout.findViewById(R.id.message);
				textview.setText(message);
				// Lets link spans in the message respond to taps.
				textview.setMovementMethod(LinkMovementMethod.getInstance());

				checkBox = (CheckBox) layout.findViewById(R.id.check_cb);
				// The check box shows only when its text is non-empty, and only in this message
				// branch.
				if(checkBoxText != null && !checkBoxText.equalsIgnoreCase(""))
				{
					checkBox.setVisibility(View.VISIBLE);
					checkBox.setChecked(checkBoxChecked);
					checkBox.setText(checkBoxText);
					checkBox.setOnCheckedChangeListener(checkedChangeListener);
				}
				else
				{
					checkBox.setVisibility(View.GONE);
				}
			}
			// 或自定义内容
			else if(customView != null)
			{
				contentLayout.setVisibility(View.VISIBLE);

				// Removes the content area's children from the layout first, so the custom view is
				// its only child.
				contentLayout.removeAllViews();
				contentLayout.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}

			// Wired only when a listener was set before this call; setting one on the Builder
			// afterwards does not reach this dialog.
			if (dismissListener != null)
				dialog.setOnDismissListener(dialogInterface -> onDismissed(dialog, dialogInterface));

			editText = (EditText) layout.findViewById(R.id.text_et);
			// The edit field may be absent from the layout. When present, it shows only with a
			// non-empty hint, and only then is the watcher attached.
			if(editText != null)
			{
				if (!TextUtils.isEmpty(editHint))
				{
					editText.setVisibility(View.VISIBLE);
					editText.setHint(editHint);
					if(textWatcher != null)
						editText.addTextChangedListener(textWatcher);
				}
				else
				{
					editText.setVisibility(View.GONE);
				}
			}

			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Returns false before any create(), or when the latest create() looked up no check box.
		 */
		public boolean isCheckBoxChecked()
		{
			return checkBox != null && checkBox.isChecked();
		}

		public Builder setStyle(int style)
		{
			this.style = style;
			return this;
		}

		/**
		 * 设置对话框是否可以按返回键取消
		 */
		public Builder setCancelable(boolean cancelable)
		{
			this.cancelable = cancelable;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
		{
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		/**
		 * Takes effect only when a message is also set; empty or null text leaves the box hidden.
		 */
		public Builder setCheckBox(String text, boolean checked, CompoundButton.OnCheckedChangeListener listener)
		{
			this.checkBoxText = text;
			this.checkBoxChecked = checked;
			this.checkedChangeListener = listener;
			return this;
		}

		/**
		 * 添加关闭按钮及点击事件
		 */
		public Builder setCloseListener(DialogClickListener closeClickListener)
		{
			this.showClose = true;
			this.closeClickListener = closeClickListener;
			return this;
		}
		
		/**
		 * Ignored when a message is also set.
		 */
		public Builder setCustomView(View view)
		{
			customView = view;
			return this;
		}

		/**
		 * A null or empty hint keeps the edit field hidden and leaves the watcher unused.
		 */
		public Builder setEditText(String hint, TextWatcher textWatcher)
		{
			this.editHint = hint;
			this.textWatcher = textWatcher;
			return this;
		}

		public Builder setLeftButton(int textRes, DialogClickListener leftClickListener)
		{
			this.leftButtonText = context.getString(textRes);
			this.leftClickListener = leftClickListener;
			return this;
		}

		/**
		 * 设置左按钮文字及点击事件
		 */
		public Builder setLeftButton(String leftButtonText, DialogClickListener leftClickListener)
		{
			this.leftButtonText = leftButtonText;
			this.leftClickListener = leftClickListener;
			return this;
		}

		public Builder setLeftTextColor(int color)
		{
			this.leftTextColor = color;
			return this;
		}

		/**
		 * 设置内容文字
		 */
		public Builder setMessage(int messageId)
		{
			this.message = context.getText(messageId);
			return this;
		}

		/**
		 * 设置主要内容文字
		 */
		public Builder setMessage(CharSequence message)
		{
			this.message = message;
			return this;
		}
	}
}
