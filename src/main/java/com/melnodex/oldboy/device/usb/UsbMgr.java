/*
 * Singleton that tracks one USB mass-storage drive through libaums and copies downloaded files
 * onto it. A broadcast receiver, added with registerReceiver, handles attach, detach and
 * permission results. Attach rescans the drives, a permission grant opens the first partition and
 * fills rootFile, totalSize and freeSize, and detach releases everything. Each of these posts a
 * UsbEvent of 0, 1 or -1. copyFile checks the source, drive, permission, root, space and name in
 * that order. When permission is missing, it stores the request so the receiver can resume it
 * after a grant. FileCopyTask does the byte transfer.
 */
package com.melnodex.oldboy.device.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.UsbEvent;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

import com.github.mjdev.libaums.fs.UsbFile;

import com.melnodex.common.util.FileUtils2;
import com.melnodex.common.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Pattern;

public class UsbMgr {
    private static final String TAG = UsbMgr.class.getSimpleName();
    /**
     * The same string is used for the permission PendingIntent and the receiver filter; if the two
     * differed, permission results would never arrive.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Folder created under the drive root to hold every copy; its value is read once when the
     * class loads.
     */
    public static final String USB_COPY_DIRECTORY_NAME = AccountManager.getAppName();

    /**
     * 文件名非法字符正则：\ / : * ? " ' < > { } | [ ]
     */
    private static Pattern ILLEGAL_CHARS_PATTERN = Pattern.compile("[\\\\/:*?\"'<>{}|\\[\\]]");

    /**
     * 清理文件名中的非法字符
     * @param fileName 原始文件名
     * @return 清理后的文件名
     */
    private static String sanitizeFileName(String fileName) {
        // Null or empty names are returned unchanged. Otherwise each listed character is removed,
        // for example "a/b:c.mp4" becomes "abc.mp4". Dots are kept, so the extension survives.
        if (StringUtils.isEmpty(fileName)) {
            return fileName;
        }
        return ILLEGAL_CHARS_PATTERN.matcher(fileName).replaceAll("");
    }

    public UsbFile rootFile;
    /**
     * Both sizes are in GB rounded to two decimals, and resetState sets them back to 0.
     */
    public float totalSize = 0;
    public float freeSize = 0;

    /**
     * Static but assigned in the constructor; checkPermission fetches it again if it is still
     * null.
     */
    private static UsbManager usbManager;
    private com.github.mjdev.libaums.UsbMassStorageDevice currentDevice;
    private com.github.mjdev.libaums.fs.FileSystem currentFs;

    /**
     * Holds at most one deferred copy, waiting for a permission grant. A later denied request
     * overwrites it, and any permission result clears it.
     */
    private CommonBean pendingBean;
    private String pendingFilePath;
    private BroadcastReceiver usbReceiver;

    /**
     * USB事件广播接受者
     */
    private class UsbEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Absent when the broadcast carries no device, so each branch checks for null itself.
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            switch (action) {
                // 请求授权结果
                case ACTION_USB_PERMISSION:
                    boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (granted) {
                        AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "\u5df2\u6388\u6743U\u76d8\u6743\u9650");
                        if (usbDevice != null) {
                            // The granted UsbDevice is matched to its libaums wrapper before the
                            // file system is opened.
                            initDevice(findMassStorageDevice(usbDevice));
                            logDeviceInfo(usbDevice);

                            CustomToast.showMessage("\u5df2\u6388\u6743\uff0c\u53ef\u4ee5\u5f00\u59cb\u62f7\u8d1d\u89c6\u9891\u4e86");
                            EventBus.post(new UsbEvent(1));
                            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "\u5df2\u6388\u6743\u6709U\u76d8");

                            // The deferred copy resumes only if both its path and its bean were
                            // stored; copyFile clears them again before running.
                            if (!StringUtils.isEmpty(pendingFilePath) && pendingBean != null) {
                                copyFile(pendingFilePath, pendingBean);
                            }
                        } else {
                            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "\u5df2\u6388\u6743\u6ca1\u6709u\u76d8");
                            CustomToast.showMessage("\u6ca1\u6709\u63d2\u5165U\u76d8");
                        }
                    } else {
                        AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "\u672a\u6388\u6743U\u76d8\u6743\u9650");
                        CustomToast.showMessage("\u672a\u83b7\u53d6\u5230U\u76d8\u6743\u9650");
                    }
                    // Cleared on grant and on denial alike, so an old request is never replayed by
                    // a later grant.
                    pendingFilePath = "";
                    pendingBean = null;
                    break;

                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    // Drops the old reference before rescanning; scanDevices then picks a device
                    // from the current list.
                    currentDevice = null;
                    AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "U\u76d8\u63d2\u5165");
                    if (usbDevice != null) {
                        scanDevices();
                        EventBus.post(new UsbEvent(0));
                    }
                    break;

                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    // Sizes and root are cleared before the device closes, so readers never see a
                    // root on a closed device.
                    resetState();
                    if (currentDevice != null) {
                        currentDevice.close();
                        currentDevice = null;
                    }
                    AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "U\u76d8\u62d4\u51fa");
                    EventBus.post(new UsbEvent(-1));
                    break;

            }
        }
    }

    private UsbMgr() {
        usbManager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
    }

    private static UsbMgr instance;
    /**
     * Lazy creation under the class lock, so concurrent first calls still share one instance.
     */
    public static synchronized UsbMgr getInstance() {
        if (instance == null) {
            instance = new UsbMgr();
        }
        return instance;
    }

    /**
     * 根据系统USB设备信息查找对应的存储设备
     * @param usbDevice 系统USB设备信息
     * @return USB存储设备
     */
    private com.github.mjdev.libaums.UsbMassStorageDevice findMassStorageDevice(UsbDevice usbDevice) {
        // Matches by UsbDevice equality against every drive libaums can see, and returns null when
        // none matches.
        com.github.mjdev.libaums.UsbMassStorageDevice[] storageDevices = com.github.mjdev.libaums.UsbMassStorageDevice.getMassStorageDevices(App.getContext());
        for (com.github.mjdev.libaums.UsbMassStorageDevice storageDevice : storageDevices) {
            if (usbDevice.equals(storageDevice.getUsbDevice())) {
                return storageDevice;
            }
        }
        return null;
    }

    /**
     * 记录并上报USB设备信息
     * @param usbDevice 系统USB设备信息
     */
    private void logDeviceInfo(UsbDevice usbDevice) {
        if (usbDevice != null) {
            Logger.log(TAG, "DeviceID: " + usbDevice.getDeviceId() + "\n" +
                    "DeviceName: " + usbDevice.getDeviceName() + "\n" +
                    "VendorID: " + usbDevice.getVendorId() + "\n" + // 供应商ID
                    "ProductID: " + usbDevice.getProductId()); // 产品ID

            // The analytics label carries only the vendor and product IDs.
            String label = "VendorID: " + usbDevice.getVendorId() + " ProductID: " + usbDevice.getProductId();
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_device", label);
        }
    }

    /**
     * 初始化USB存储设备
     * @param storageDevice USB存储设备
     */
    private void initDevice(com.github.mjdev.libaums.UsbMassStorageDevice storageDevice) {
        // currentDevice is assigned before init(), so it stays set even when init or reading the
        // partition throws. Any such failure is only printed, leaving rootFile and the sizes at
        // their old values.
        try {
            currentDevice = storageDevice;
            currentDevice.init();

            // 获取第一个分区的文件系统
            com.github.mjdev.libaums.partition.Partition partition =
                    (com.github.mjdev.libaums.partition.Partition) currentDevice.getPartitions().get(0);
            // Only the first partition is used; on a drive with no partitions, get(0) throws into
            // the catch below.
            currentFs = partition.getFileSystem();

            // 计算总容量和剩余空间（GB单位，保留两位小数）
            totalSize = Math.round(currentFs.getCapacity() * 1.0f / 1024 / 1024 / 1024 * 100) / 100f;
            freeSize = Math.round(currentFs.getFreeSpace() * 1.0f / 1024 / 1024 / 1024 * 100) / 100f;

            currentFs.getVolumeLabel();
            rootFile = currentFs.getRootDirectory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 扫描所有已连接的USB设备并初始化已授权的设备
     */
    private void scanDevices() {
        // currentDevice is set to every listed drive in turn, so after the loop it holds the last
        // one whatever its permission. Only drives that already have permission are initialized.
        // With no drives attached, currentDevice is left unchanged.
        com.github.mjdev.libaums.UsbMassStorageDevice[] storageDevices = com.github.mjdev.libaums.UsbMassStorageDevice.getMassStorageDevices(App.getContext());
        for (com.github.mjdev.libaums.UsbMassStorageDevice storageDevice : storageDevices) {
            currentDevice = storageDevice;
            if (usbManager.hasPermission(storageDevice.getUsbDevice())) {
                initDevice(storageDevice);
            }
        }
    }

    /**
     * 请求USB设备权限
     * @param storageDevice USB存储设备
     */
    private void requestPermission(com.github.mjdev.libaums.UsbMassStorageDevice storageDevice) {
        if (usbManager == null) {
            return;
        }
        PendingIntent permissionIntent = PendingIntent.getBroadcast(App.getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
        // The answer comes back later as an ACTION_USB_PERMISSION broadcast, handled by
        // UsbEventReceiver.
        usbManager.requestPermission(storageDevice.getUsbDevice(), permissionIntent);
    }

    /**
     * 重置USB设备相关数据
     */
    private void resetState() {
        // Leaves currentDevice and currentFs alone; callers that release the drive close and clear
        // currentDevice themselves.
        this.totalSize = 0;
        this.freeSize = 0;
        this.rootFile = null;
    }

    /**
     * 检查USB权限，无权限则发起请求
     * @return 是否有权限
     */
    public boolean checkPermission() {
        // Returns false both when no drive exists and when a permission request has just been
        // sent. A later grant is reported through UsbEvent(1).
        if (usbManager == null) {
            usbManager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
        }
        if (!isDeviceReady()) {
            return false;
        }
        if (!usbManager.hasPermission(currentDevice.getUsbDevice())) {
            requestPermission(currentDevice);
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "\u6ca1\u6709USB\u6743\u9650");
            return false;
        }
        return true;
    }

    /** Same as isDeviceReady: a USB drive is attached and ready. */
    public boolean isConnected() {
        return isDeviceReady();
    }

    /** Same as finishCopy: ends copying and releases the drive. */
    public void close() {
        finishCopy();
    }

    /** Same as copyFile. */
    public void copyToUsb(String downFilePath, CommonBean bean) {
        copyFile(downFilePath, bean);
    }

    /**
     * 结束拷贝，重置状态并释放设备
     */
    public void finishCopy() {
        // Posts the same -1 event as a detach, so listeners treat it like an unplugged drive.
        resetState();
        if (currentDevice != null) {
            currentDevice.close();
            currentDevice = null;
        }
        EventBus.post(new UsbEvent(-1));
        CustomToast.showMessage("\u62f7\u8d1d\u5df2\u7ed3\u675f\uff0c\u8bf7\u4ece\u7cfb\u7edf\u5b89\u5168\u5f39\u51faU\u76d8");
    }

    /**
     * 获取当前U盘空闲空间大小（GB）
     * @return 空闲空间
     */
    public float getAvailableSpace() {
        if (currentDevice == null) {
            return 0;
        }
        // Holds hundredths of a GB, for example 250 for 2.5 GB. It stays 0 if reading the
        // partition fails. The value is read fresh each time rather than taken from freeSize.
        int freeSizeFloat = 0;
        try {
            com.github.mjdev.libaums.fs.FileSystem fileSystem =
                    ((com.github.mjdev.libaums.partition.Partition) currentDevice.getPartitions().get(0)).getFileSystem();
            freeSizeFloat = Math.round(fileSystem.getFreeSpace() * 1.0f / 1024 / 1024 / 1024 * 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return freeSizeFloat / 100f;
    }

    /**
     * 检查USB设备是否就绪
     * @return 设备是否存在
     */
    public boolean isDeviceReady() {
        // May rescan and set currentDevice as a side effect. A true result only means a device
        // object exists, not that it has permission or an open file system.
        if (currentDevice == null) {
            scanDevices();
            if (currentDevice == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 注册USB广播接收器
     * @param context 上下文
     */
    public void registerReceiver(Context context) {
        // Reuses the existing receiver object, so unregisterReceiver can later find and remove it.
        if (usbReceiver == null) {
            usbReceiver = new UsbEventReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(usbReceiver, filter);
    }

    /**
     * 拷贝文件到U盘
     * @param downFilePath 源文件路径
     * @param bean 文件相关信息
     */
    public void copyFile(String downFilePath, CommonBean bean) {
        Logger.log(TAG, "downFilePath == " + downFilePath);
        AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "\u51c6\u5907\u62f7\u8d1d");

        // 1、源文件是否存在
        if (!FileUtils2.exists(downFilePath)) {
            CustomToast.showMessage("\u8981\u62f7\u8d1d\u7684\u6587\u4ef6\u4e0d\u5b58\u5728");
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "\u62f7\u8d1d\u6587\u4ef6\u4e0d\u5b58\u5728");
            return;
        }
        File file = new File(downFilePath);

        // 2、usb是否连接
        if (currentDevice == null) {
            // With no drive, the method returns silently and leaves any pending request untouched.
            return;
        }
        // An earlier pending request is dropped before the permission check decides whether to
        // store this one.
        pendingFilePath = "";
        pendingBean = null;

        // 3、有没有权限
        if (!usbManager.hasPermission(currentDevice.getUsbDevice())) {
            // Stored for UsbEventReceiver, which calls copyFile again once permission is granted.
            pendingFilePath = downFilePath;
            pendingBean = bean;
            requestPermission(currentDevice);
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "\u6ca1\u6709USB\u6743\u9650");
            return;
        }

        // rootFile is set only when initDevice fully succeeds, so a null here means the file
        // system never opened.
        if (rootFile == null) {
            CustomToast.showMessage("\u8fde\u63a5\u597d\u50cf\u51fa\u4e86\u70b9\u95ee\u9898, \u8bf7\u91cd\u65b0\u8fde\u63a5\u8bd5\u8bd5");
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "\u8fde\u63a5\u9519\u8bef");
            return;
        }

        // 4、空间够不够
        boolean isEnough = true;
        // Without a file system the space check is skipped. The test is strict, so a file exactly
        // the size of the free space is refused.
        if (currentFs != null) {
            isEnough = currentFs.getFreeSpace() > file.length();
        }
        if (!isEnough) {
            CustomToast.showMessage("U\u76d8\u5269\u4f59\u5b58\u50a8\u7a7a\u95f4\u4e0d\u591f");
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "\u7a7a\u95f4\u4e0d\u8db3");
            return;
        }

        // 重命名规则：视频名称_rid.suffix
        String uFileName = "";
        // For example, mName "Movie", mRid 42 and "/d/a.mp4" give "Movie_42.mp4". If reading the
        // extension throws, the name stays empty and the check below ends the copy.
        if (bean == null || StringUtils.isEmpty(bean.mName)) {
            uFileName = file.getName();
        } else {
            try {
                uFileName = bean.mName + "_" + bean.mRid + "." + FileUtils2.getFileExtension(downFilePath);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
        // 清理文件名中的非法字符，但保留 UTF-8 字符
        uFileName = sanitizeFileName(uFileName);
        
        // Also catches names made only of removed characters, for example "???" becomes "".
        if (StringUtils.isEmpty(uFileName)) {
            return;
        }
        Logger.log(TAG, "uFileName == " + uFileName);

        try {
            UsbFile coUsbFile;
            // Creates the copy folder on first use and otherwise reuses the existing one.
            if (rootFile.search(USB_COPY_DIRECTORY_NAME) == null) {
                coUsbFile = rootFile.createDirectory(USB_COPY_DIRECTORY_NAME);
            } else {
                coUsbFile = rootFile.search(USB_COPY_DIRECTORY_NAME);
            }

            if (coUsbFile == null) {
                return;
            }

            // Matches by name only; a file of equal length is treated as already copied.
            UsbFile destFile = coUsbFile.search(uFileName);
            // 5、U盘中已经存在该文件
            if (destFile != null) {
                if (destFile.getLength() == file.length()) {
                    CustomToast.showMessage("U\u76d8\u4e2d\u5df2\u5b58\u5728\u8be5\u89c6\u9891");
                    AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "\u5df2\u62f7\u8d1d\u8fc7");
                    return;
                }
                final UsbFile finalDestFile = destFile;
                // Renamed first so the name is free for the new file, and the delete finishes
                // before the copy starts so the two never change the file system at once.
                finalDestFile.setName(uFileName + "_delete");
                Thread deleteThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            finalDestFile.delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                deleteThread.start();
                // An interrupt while waiting lands in the outer catch, which ends this copy as a
                // failure.
                deleteThread.join();
            }

            UsbFile usbFile = coUsbFile.createFile(uFileName);

            CopyTaskInfo taskInfo = new CopyTaskInfo();
            taskInfo.setFileName(uFileName);
            taskInfo.setFileSize(file.length());
            // The speed field receives the drive's free space in GB.
            taskInfo.setSpeed(freeSize);
            taskInfo.setParentPath(usbFile.getParent().getName());
            // The transfer is only started here; copyFile returns right away, and the outcome is
            // not reported through this method.
            new FileCopyTask(file, usbFile, currentFs, taskInfo).execute();
        } catch (final Exception e) {
            e.printStackTrace();
            // isDeviceReady may rescan, and its result chooses between the plain failure message
            // and the one saying the drive disconnected.
            if (isDeviceReady()) {
                CustomToast.showError("\u62f7\u8d1d\u5931\u8d25");
            } else {
                CustomToast.showError("\u62f7\u8d1d\u5931\u8d25: U\u76d8\u5df2\u65ad\u5f00\u8fde\u63a5");
            }
            HashMap<String, String> params = new HashMap<>();
            // The exception message is sent as the get_ufile parameter of the error event.
            params.put("get_ufile", e.getMessage());
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy_error", params);
            AnalyticsManager.Ins_Analytics.sendEvent("event_usb_copy", "\u51c6\u5907\u5931\u8d25");
        }
    }

    /**
     * 取消注册USB广播接收器
     * @param context 上下文
     */
    public void unregisterReceiver(Context context) {
        // Unregisters only a receiver this class registered, then forgets the device and the
        // cached sizes.
        if (usbReceiver != null) {
            context.unregisterReceiver(usbReceiver);
            usbReceiver = null;
            currentDevice = null;
            resetState();
        }
    }
}
