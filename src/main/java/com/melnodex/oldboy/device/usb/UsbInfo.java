/*
 * Read-only data the USB copy dialog shows for one file, including its size in bytes.
 */
package com.melnodex.oldboy.device.usb;

/**
 * What the copy dialog shows of one copy to the USB drive.
 */
public interface UsbInfo {

    /** The copied file's name on the drive. */
    String getTitle();

    /** The folder on the drive that receives the file. */
    String getSubtitle();

    String getFileName();

    /** The file's size in bytes. */
    long getTotalCount();
}
