/*
 * Shows one DLNA device as a row with a name text and an optional label icon. setDev fills both
 * children from the device and from the DLNA API state, marking the row selected when a projection
 * to that device is active. onFinishInflate binds the two children by position, and setDev and
 * onMeasure depend on that binding. onMeasure caps the name's width so the label still fits beside
 * it.
 */
package com.youku.player2.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.multiscreen.Client;
import com.youku.oneplayer.core.R;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.bridge.UiBridgeDef.DlnaDevLabel;
import com.yunos.tvhelper.ui.bridge.devs.DevsSort;
import com.yunos.tvhelper.utils.cfg.AppCfgs;
import com.yunos.tvhelper.youku.dlna.api.DlnaApiBu;
import com.yunos.tvhelper.youku.dlna.api.DlnaPublic.DlnaProjStat;

import java.util.LinkedList;
import java.util.List;

public class DlnaPopupItemView extends LinearLayout {
    private boolean initialized;
    private TextView nameView;
    private ImageView labelView;

    public DlnaPopupItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public DlnaPopupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public DlnaPopupItemView(Context context) {
        super(context);
        initLayout();
    }

    private String logTag() {
        return LogEx.tag(this);
    }

    public void setDev(Client dev) {
        // In dev mode the text lists name, manufacturer, model, source and bucket joined by '|',
        // plus the branding description when it is valid, and may wrap; otherwise only the name is
        // shown on one line.
        final boolean devToolMode = AppCfgs.getInst().isDevMode();

        final boolean singleLine;
        final String devDesc;
        if (devToolMode) {
            final String brandingDesc = DlnaApiBu.api().branding().getBrandingDesc(dev);
            singleLine = false;

            final List<String> fields = new LinkedList<String>();

            fields.add(dev.getName());
            fields.add(dev.getManufacturer());
            fields.add(dev.getModel());
            fields.add(dev.getDevFrom());
            fields.add(String.valueOf(dev.getBucket()));

            if (StrUtil.isValidStr(brandingDesc)) {
                fields.add(brandingDesc);
            }

            devDesc = TextUtils.join("|", fields);
        } else {
            singleLine = true;
            devDesc = dev.getName();
        }

        boolean selected = false;

        // A device missing from the API's current device list is shown through the not-available
        // string and gets no label.
        final boolean notAvailable = !DlnaApiBu.api().devs().devs().contains(dev);

        final String textToSet;
        if (notAvailable) {
            textToSet = LegoApp.ctx().getString(R.string.dlna_devs_not_available, devDesc);
        } else {
            textToSet = devDesc;
        }
        nameView.setText(textToSet);
        nameView.setSingleLine(singleLine);

        // Selection is set in both branches so a reused row does not keep an earlier device's
        // state; it is true only while projection is not idle and its request targets this device.
        if (DlnaApiBu.api().proj().stat() != DlnaProjStat.IDLE) {
            selected = dev.equals(DlnaApiBu.api().proj().req().mDev);
            nameView.setSelected(selected);
        } else {
            nameView.setSelected(false);
        }

        DlnaDevLabel label = DlnaDevLabel.NONE;
        if (!notAvailable) {
            label = DevsSort.getInst().getDevLabel(dev);
        }

        // The label icon is shown for NEW, RECOMMEND or USED and hidden for NONE.
        if (label != DlnaDevLabel.NONE) {
            if (label == DlnaDevLabel.NEW) {
                labelView.setImageResource(R.drawable.dlna_dev_lable_new);
            } else if (label == DlnaDevLabel.RECOMMEND) {
                labelView.setImageResource(R.drawable.dlna_dev_lable_recommend);
            } else if (label == DlnaDevLabel.USED) {
                labelView.setImageResource(R.drawable.dlna_dev_lable_used);
            }
            labelView.setVisibility(View.VISIBLE);
        } else {
            labelView.setVisibility(View.GONE);
        }
    }

    private void initLayout() {
        this.setGravity(Gravity.CENTER);
        this.setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are taken by index, so the inflated layout must put the TextView first and the
        // ImageView second.
        if (!this.initialized) {
            this.initialized = true;

            int idx = 0;
            // TextView项
            this.nameView = (TextView) this.getChildAt(idx++);
            // ImageView项
            this.labelView = (ImageView) this.getChildAt(idx++);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean available = false;
        final int specMode = MeasureSpec.getMode(widthMeasureSpec);

        // 只处理EXACTLY的情况
        if (specMode == MeasureSpec.EXACTLY) {
            final int specSize = MeasureSpec.getSize(widthMeasureSpec);

            // A zero size sets no cap and is logged below.
            if (specSize > 0) {

                if (this.labelView.getVisibility() == View.VISIBLE) {
                    // The label is measured with an unspecified spec so its natural width is known
                    // before the name's cap is computed.
                    this.labelView.measure(0, 0);

                    final ViewGroup.MarginLayoutParams lp = ViewGroup.MarginLayoutParams.class
                            .cast(this.labelView.getLayoutParams());
                    // 有效参考值
                    if (lp != null) {
                        // Example: a 600 px spec, 20 px padding on each side, an 80 px label and a
                        // 10 px left margin cap the name at 470 px.
                        this.nameView.setMaxWidth(specSize - this.getPaddingLeft()
                                - this.getPaddingRight() - this.labelView.getMeasuredWidth()
                                - lp.leftMargin);
                        available = true;
                    }

                } else {
                    this.nameView.setMaxWidth(specSize - this.getPaddingLeft()
                            - this.getPaddingRight());
                    available = true;
                }
            }
        }

        // When no cap was set the name keeps its previous max width; measuring still goes ahead.
        if (!available) {
            LogEx.w(this.logTag(), "invalid width spec: " + MeasureSpec.toString(widthMeasureSpec));
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
