/*
 * Holds the details of one file copy to a USB drive and exposes them through UsbInfo. The title is
 * the file name, the subtitle is the parent path and the total count is the file size; UsbMgr
 * fills these with the renamed file, its folder and the source length in bytes.
 */
package com.melnodex.oldboy.device.usb;

public class CopyTaskInfo implements UsbInfo {
    private float speed;
    /**
     * String fields start as empty strings, so the getters never return null unless a setter is
     * given null.
     */
    private String fileName = "";
    private long fileSize = 0;
    private String parentPath = "";
    private String targetPath = "";

    public CopyTaskInfo() {

    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public float getSpeed() {
        return speed;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setTargetPath(String path) {
        this.targetPath = path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setParentPath(String path) {
        this.parentPath = path;
    }

    @Override
    public String getTitle() {
        return fileName;
    }

    @Override
    public String getSubtitle() {
        return parentPath;
    }

    @Override
    public long getTotalCount() {
        return fileSize;
    }
}
