/*
 * Lays out a dialog-looking panel inside the host layout and shows or hides it by switching its
 * own visibility. The constructor inflates the template, caches its child views in bindViews, then
 * applies any XML title, content, button mask and panel size. The two fixed buttons report to
 * onClick, which calls okListener or cancelListener, while setBtn fills btnPanel with generated
 * buttons, each followed by a divider view. Every button hides the dialog first and then calls its
 * listener.
 */
package com.melnodex.ui.widget.duodialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.lib.R;

public class DuoDialog extends RelativeLayout implements View.OnClickListener {

	/**
	 * Bit flags read by setBtnType, so a type of 3 keeps both fixed buttons.
	 */
	public static final int CANCEL_TYPE = 2;
	public static final int OK_TYPE = 1;
	private TextView titleView, contentView, checkPrompt;
	private CheckBox checkBox;
	private LinearLayout checkBoxPanel, btnPanel;
	private RelativeLayout contentPanel;
	private Button btnSure, btnCancel;
	private OnClickListener okListener, cancelListener;

	/** The DuoDialog under dialogId in the activity, shown through DuoDialogBuilder. */
	public static DuoDialogBuilder with(Context context, int dialogId) {
		return DuoDialogBuilder.with(context, dialogId);
	}

	public static DuoDialogBuilder create(Context context, int dialogId) {
		return DuoDialogBuilder.with(context, dialogId);
	}

	public DuoDialog(Context context) {
		this(context, null);
	}

	public DuoDialog(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating must come before bindViews, because findViewById only finds the template's
		// children once they are attached to this view.
		inflater.inflate(R.layout.dialog_temple, this);
		bindViews();
		if (attr != null) {
			TypedArray array = context.obtainStyledAttributes(attr,
					R.styleable.DuoDialog);
			String title = array.getString(R.styleable.DuoDialog_dd_title);
			String msg = array.getString(R.styleable.DuoDialog_content_);
			// The defaults are -1, which setPanelSize turns into MATCH_PARENT width and
			// WRAP_CONTENT height. A buttons value of -1 makes setBtnType leave both fixed buttons
			// as they are.
			float cwidth = array.getDimension(R.styleable.DuoDialog_cwidth,
					ViewGroup.LayoutParams.MATCH_PARENT);
			float cheight = array.getDimension(R.styleable.DuoDialog_cheight,
					-1);
			int btnType = array.getInt(R.styleable.DuoDialog_buttons, -1);
			// All values are read before the recycle, since the TypedArray must not be used after
			// it.
			array.recycle();
			setTitle(title);
			setContent(msg);
			setBtnType(btnType);
			setPanelSize(cheight, cwidth);
		}
	}

	/**
	 * Appends one equally weighted button and then a 1-pixel grey divider. btnPanel therefore
	 * grows in button/divider pairs, and setBtn relies on that when it treats even child indexes
	 * as buttons. A null db adds nothing.
	 */
	private void addButton(final DialogButton db) {
		if (db == null) {
			return;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		Button btn = new Button(getContext());
		btn.setLayoutParams(lp);
		btn.setBackgroundResource(R.drawable.btn_bg_selector);
		btn.setSingleLine();
		btn.setTextColor(Color.BLACK);
		btn.setTextSize(15);
		btnPanel.addView(btn);
		bindButton(btn, db);
		{
			View view = new View(getContext());
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(1,
					LinearLayout.LayoutParams.MATCH_PARENT);
			int color = Color.argb(255, 221, 221, 221);
			view.setBackgroundColor(color);
			view.setLayoutParams(lp2);
			btnPanel.addView(view);
		}
	}

	/**
	 * Reuses an existing button for db. It makes the button visible again, in case setBtn had
	 * hidden it, and replaces its text and click handler.
	 */
	private void bindButton(Button btn, final DialogButton db) {
		if (btn == null || db == null) {
			return;
		}
		btn.setVisibility(View.VISIBLE);
		btn.setText(db.text);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is hidden before the listener runs, so a listener that calls show()
				// leaves it visible.
				hide();
				if (db.listener != null) {
					db.listener.onClick(v);
				}
			}
		});
	}

	/**
	 * The two fixed buttons get this view as their click listener only if the template has them.
	 */
	private void bindViews() {
		btnSure = (Button) findViewById(R.id.dialog_btn_sure);
		if (btnSure != null) {
			btnSure.setOnClickListener(this);
		}
		btnCancel = (Button) findViewById(R.id.dialog_btn_cancel);
		if (btnCancel != null) {
			btnCancel.setOnClickListener(this);
		}
		btnPanel = (LinearLayout) findViewById(R.id.dialog_btn_panel);
		titleView = (TextView) findViewById(R.id.dialog_title);
		contentView = (TextView) findViewById(R.id.dialog_content);
		contentPanel = (RelativeLayout) findViewById(R.id.dialog_content_panel);
		checkBox = (CheckBox) findViewById(R.id.check_box);
		checkPrompt = (TextView) findViewById(R.id.check_box_tv);
		checkBoxPanel = (LinearLayout) findViewById(R.id.check_box_ll);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public boolean isChecked() {
		return checkBox != null ? checkBox.isChecked() : false;
	}

	/**
	 * INVISIBLE and GONE both count as not showing.
	 */
	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * Handles only the two fixed buttons. Buttons from setBtn carry their own listener from
	 * bindButton.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dialog_btn_sure) {
			hide();
			if (okListener != null) {
				okListener.onClick(v);
			}
		} else if (id == R.id.dialog_btn_cancel) {
			hide();
			if (cancelListener != null) {
				cancelListener.onClick(v);
			}
		}
	}

	/**
	 * Binds one button per DialogButton, reusing existing buttons before adding new ones. Example:
	 * with 3 buttons (6 children) and 2 dbs, buttons 0 and 1 are rebound and the loop below hides
	 * child 4. The divider at child 5 stays visible. A null array only applies OK_TYPE through
	 * setBtnType.
	 */
	public void setBtn(final DialogButton... dbs) {
		if (dbs == null) {
			setBtnType(OK_TYPE);
			return;
		}
		int currentBtnCount = btnPanel.getChildCount() / 2;
		int i = 0;
		for (i = 0; i < dbs.length; i++) {
			if (i < currentBtnCount) {
				bindButton((Button) btnPanel.getChildAt(i * 2), dbs[i]);
			} else {
				addButton(dbs[i]);
			}
		}
		// After the first loop i equals dbs.length, so this hides each leftover button from
		// earlier calls.
		for (int j = i * 2; j < btnPanel.getChildCount(); j += 2) {
			btnPanel.getChildAt(j).setVisibility(View.GONE);
		}
	}

	/**
	 * Only hides buttons and never shows them again. Type 1 hides cancel, 2 hides OK, 0 hides
	 * both, and -1 changes nothing.
	 */
	public void setBtnType(int type) {
		if (type == -1) {
			return;
		}
		if ((type & OK_TYPE) == 0) {
			btnSure.setVisibility(View.GONE);
		}
		if ((type & CANCEL_TYPE) == 0) {
			btnCancel.setVisibility(View.GONE);
		}
	}

	public void setCheckBoxVisible(boolean visible) {
		if (checkBoxPanel != null) {
			checkBoxPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setCheckPrompt(String prompt) {
		if (checkPrompt != null) {
			checkPrompt.setText(prompt);
		}
	}

	public void setChecked(boolean checked) {
		if (checkBox != null) {
			checkBox.setChecked(checked);
		}
	}

	public void setContent(String content) {
		if (contentView != null) {
			contentView.setText(content);
		}
	}

	public void setOnCancelClickListener(OnClickListener l) {
		this.cancelListener = l;
	}

	public void setOnOKClickListener(OnClickListener l) {
		this.okListener = l;
	}

	/**
	 * Takes height before width. A negative width becomes MATCH_PARENT and a negative height
	 * WRAP_CONTENT. Other values are cut to whole pixels. The new LayoutParams replace the panel's
	 * existing ones and keep only the centering rule.
	 */
	public void setPanelSize(float cheight, float cwidth) {
		if (contentPanel == null) {
			return;
		}
		int w, h;
		if (cwidth < 0) {
			w = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			w = (int) cwidth;
		}
		if (cheight < 0) {
			h = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			h = (int) cheight;
		}
		LayoutParams lp = new LayoutParams(w, h);
		// RelativeLayout reads -1 as TRUE for verb rules such as CENTER_IN_PARENT.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		contentPanel.setLayoutParams(lp);
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}
}
