package com.melnodex.oldboy.device.usb;

import android.app.Activity;

/**
 * The dialog the download screens show when a copy is asked for and no USB drive is attached: the
 * USB connect dialog (buy a drive, help page, close).
 */
public class NoUsbDialog extends UsbConnectDialog {

    public NoUsbDialog(Activity activity) {
        super(activity);
    }
}
