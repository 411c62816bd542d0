package com.melnodex.oldboy.device.usb;

import com.melnodex.oldboy.data.CommonBean;

/**
 * The download screens' view of the USB drive: connection, drive space (GB) and copying, all done
 * by UsbMgr. The space fields are read from UsbMgr each time the instance is fetched.
 */
public class UsbCopyManager {

    private static UsbCopyManager instance;

    /** Free space of the drive in GB. */
    public float copiedSize;
    public float freeSpace;
    /** Capacity of the drive in GB. */
    public float totalSize;
    public float totalSpace;

    private UsbCopyManager() {
    }

    public static synchronized UsbCopyManager getInstance() {
        if (instance == null) {
            instance = new UsbCopyManager();
        }
        UsbMgr mgr = UsbMgr.getInstance();
        instance.copiedSize = instance.freeSpace = mgr.freeSize;
        instance.totalSize = instance.totalSpace = mgr.totalSize;
        return instance;
    }

    public boolean isConnected() {
        return UsbMgr.getInstance().isConnected();
    }

    public boolean isUsbConnected() {
        return isConnected();
    }

    public void copyFile(String filePath, CommonBean bean) {
        UsbMgr.getInstance().copyFile(filePath, bean);
    }

    /** Ends copying and releases the drive. */
    public void close() {
        UsbMgr.getInstance().close();
    }

    public void cancelCopy() {
        close();
    }
}
