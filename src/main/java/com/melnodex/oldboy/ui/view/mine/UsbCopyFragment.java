/*
 * The whole body is one TextView, built once and reading UsbCopyManager only at creation. Its text
 * therefore stays the same if a drive is plugged in or out while the page is open.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.oldboy.device.usb.UsbCopyManager;
import com.melnodex.oldboy.ui.base.BaseTitleFrg;

import java.util.Locale;

/**
 * The mine page's USB entry: whether a drive is in, and its free space and capacity.
 */
public class UsbCopyFragment extends BaseTitleFrg {

    @Override
    protected View createContentView(ViewGroup body) {
        TextView stateText = new TextView(body.getContext());
        UsbCopyManager usb = UsbCopyManager.getInstance();
        if (!usb.isUsbConnected()) {
            stateText.setText("没有插入U盘");
        } else {
            // Printed with two decimals in the default locale: 3.5 and 14.9 become 3.50 and 14.90.
            stateText.setText(String.format(Locale.getDefault(), "可用 %.2fGB / 共 %.2fGB",
                    usb.freeSpace, usb.totalSpace));
        }
        return stateText;
    }
}
