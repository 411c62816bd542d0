/*
 * Gathers device identity and build facts once, in a singleton created when the class loads, and
 * grades the device's performance. The constructor takes the app version from the package manager.
 * It takes the device id from the first usable of the telephony id, a hashed Wi-Fi MAC, or a hash
 * of build fields. Static helpers read the core count, peak CPU frequency and total memory from
 * /sys and /proc. initMachineVideoLever combines these into a MachineLever and stores it in
 * AudioDelayUtil, and getMachineVideoLever reads it back from there.
 */
package com.gallavia.ksing.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.gallavia.ksing.AppContext;
import com.gallavia.ksing.utils.AudioDelayUtil;
import com.melnodex.common.util.HashUtil;
import com.melnodex.oldboy.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class SystemDevice {

    public static SystemDevice getInstance() {
        return instance;
    }

    /**
     * Built during class initialization, so AppContext must already hold a context the first time
     * this class is used.
     */
    private static SystemDevice instance = new SystemDevice(AppContext.getContext());

    /**
     * Ordered from the weakest device grade to the strongest.
     */
    public static enum MachineLever {
        Low, Mid, High, Super
    }

    /**
     * Instance field initializers, including the Build values, run before this body even though
     * they are declared further down, so BRAND and MODEL are already set here.
     */
    private SystemDevice(Context context) {
        if (!TextUtils.isEmpty(BRAND)) {
            if(BRAND.equalsIgnoreCase("meizu")) {
                isMeizu3 = false;
            }
        }
        if (!TextUtils.isEmpty(BRAND)) {
            if(BRAND.equalsIgnoreCase("vivo")) {
                if(!TextUtils.isEmpty(MODEL)) {
                    if(MODEL.indexOf("vivo X5") >= 0) {
                        isVivoX5 = true;
                    }
                }
            }
        }

        // VERSION_CODE holds the package versionName; if the lookup fails, all three version
        // fields stay null.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            VERSION_CODE = pi.versionName;
            VERSION_NAME = "歌神_" + VERSION_CODE;
            INSTALL_SOURCE = VERSION_NAME + INST_SRC_SUFFIX;
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }

        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            deviceId = tm.getDeviceId();

        } catch (Exception ex) {
            System.out.print("=================无法获取该手机的devicesId=====================");
        }

        // Falls back in order: the telephony id, then the hashed Wi-Fi MAC, then an MD5 of the
        // build fields.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = readMACID(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = readDeviceId();
            }
        }
        DEVICE_ID = deviceId;

    }

    /**
     * Returns one of two fixed suffixes, chosen by whether MODEL contains the longer model string,
     * or an empty string when isVivoX5 is false.
     */
    public String getVivoWeiboTail() {
        if(isVivoX5) {
            if(MODEL.indexOf("vivo X5Max") >= 0) {
                return " (通过#纤薄王者X5Max#录制)";
            } else {
                return " (通过#K歌之王X5#录制)";
            }
        } else {
            return "";
        }
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"DEVICE_ID\":\"" + DEVICE_ID + "\",");
        sb.append("\"BRAND\":\"" + BRAND + "\",");
        sb.append("\"MANUFACTURER\":\"" + MANUFACTURER + "\",");
        sb.append("\"HARDWARE\":\"" + HARDWARE + "\",");
        sb.append("\"CPU_ABI\":\"" + CPU_ABI + "\",");
        sb.append("\"CPU_ABI2\":\"" + CPU_ABI2 + "\",");
        sb.append("\"PRODUCT\":\"" + PRODUCT + "\",");
        sb.append("\"ID\":\"" + ID + "\",");
        sb.append("\"FINGERPRINT\":\"" + FINGERPRINT + "\",");
        sb.append("\"RADIO\":\"" + RADIO + "\",");
        sb.append("\"BOOTLOADER\":\"" + BOOTLOADER + "\",");
        sb.append("\"SDK_VERSION\":\"" + SDK_VERSION + "\",");
        sb.append("\"VERSION_CODE\":\"" + VERSION_CODE + "\",");
        sb.append("\"VERSION_NAME\":\"" + VERSION_NAME + "\",");
        sb.append("\"BOOTLOADER\":\"" + BOOTLOADER + "\",");
        sb.append("\"INSTALL_SOURCE\":\"" + INSTALL_SOURCE + "\",");
        sb.append("\"MODEL\":\"" + MODEL + "\"}");
        return sb.toString();
    }

    /**
     * Joins model, device id, SDK number and release with hyphens; a model X with SDK 23 and
     * release 6.0 gives X-<id>-23-6.0.
     */
    public String getSystemMachine() {
        return MODEL + "-" + DEVICE_ID + "-" + SDK_VERSION + "-" + SDK_RELEASE;
    }

    private String readDeviceId() {
        // The id depends only on these build values, so it stays the same across app reinstalls on
        // one device.
        String deviceId = BRAND + MANUFACTURER + HARDWARE + CPU_ABI + CPU_ABI2 + PRODUCT + SDK_VERSION + RADIO
                + ID;
        deviceId = HashUtil.md5Hex(deviceId);
        return deviceId;
    }

    private String readMACID(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macID = info.getMacAddress();

        // An empty MAC, or the one fixed address checked here, counts as unavailable and returns
        // null, so the constructor falls back to readDeviceId.
        if (TextUtils.isEmpty(macID) || "02:00:00:00:00:00".equals(macID)) {
            return null;
        }
        macID = HashUtil.md5Hex(macID);
        return macID;
    }

    public String RADIO = Build.RADIO;
    public String BOOTLOADER = Build.BOOTLOADER;
    public String MANUFACTURER = Build.MANUFACTURER;
    public String BRAND = Build.BRAND;
    public String SERIAL;
    public String HARDWARE = Build.HARDWARE;
    public String PRODUCT = Build.PRODUCT;
    public String ID = Build.ID;
    public String FINGERPRINT = Build.FINGERPRINT;
    public String SDK_VERSION = Build.VERSION.SDK;
    public String SDK_RELEASE = Build.VERSION.RELEASE;

    public String DEVICE_ID;
    public String VERSION_NAME;
    public String VERSION_CODE;
    public String INSTALL_SOURCE;
    public String CPU_ABI = Build.CPU_ABI, CPU_ABI2 = Build.CPU_ABI2;
    public String MODEL = Build.MODEL;

    private final static String INST_SRC_SUFFIX = "_kshare.apk";
    private final static int DEVICEINFO_UNKNOWN = -1;

    public boolean isMeizu3 = false;
    public boolean isVivoX5 = false;


    /**
     * Cached /proc/meminfo total in kB; 0 means it has not been read yet or the read failed, so
     * the next call tries again.
     */
    public static long total_memory = 0;

    /**
     * 手机高配标准
     */
    private static final long Low_Cores = 2, Mid_Cores = 4;
    /**
     * Memory limits are in kB to match /proc/meminfo; High_Mem is 1792 * 1024 = 1835008 kB.
     */
    private static final long Low_Mem = 512 * 1024, Mid_Mem = 1024 * 1024, High_Mem = 1792 * 1024;
    /**
     * Frequency limits are in kHz, the unit of cpuinfo_max_freq.
     */
    private static final int MID_FRAQ = 1500000, HIGH_FRAQ = 2000000;

    private static String getAvailMemory(Context context) {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return Formatter.formatFileSize(context, mi.availMem);// 将获取的内存大小规格化
    }


    /**
     * Takes the highest cpuinfo_max_freq over cores 0 to getNumCores() - 1. Cores without the file
     * or with unparsable content are skipped, so -1 is returned when none can be read; an I/O
     * error also gives -1.
     */
    public static int getCPUMaxFreqKHz() {
        int maxFreq = -1;
        try {
            int numCores = getNumCores();
            for (int i = 0; i < numCores; i++) {
                String filename = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);

                if (cpuInfoMaxFreqFile.exists()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        stream.read(buffer);
                        int endIndex = 0;
                        // Trim the first number out of the byte buffer.
                        while (buffer[endIndex] >= '0' && buffer[endIndex] <= '9' && endIndex < buffer.length)
                            endIndex++;
                        // Only the leading digits are kept, so a value of 1800000 followed by a
                        // newline parses as 1800000.
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(str);
                        if (freqBound > maxFreq)
                            maxFreq = freqBound;
                    } catch (NumberFormatException e) {
                    } finally {
                        stream.close();
                    }
                }
            }
            return maxFreq;

        } catch (IOException e) {
        }
        return DEVICEINFO_UNKNOWN;
    }

    /**
     * Counts entries in the sysfs cpu directory named cpu plus exactly one digit, so cpu0 to cpu9
     * match but cpufreq does not; any failure, such as a null listing, returns 1.
     */
    public static int getNumCores() {
        try {
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Check if filename is "cpu", followed by a single digit
                    // number
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());

            Logger.debug("cpuinfo", "cores: " + files.length);
            return files.length;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("cpuinfo", "cores: 1");
            // Return default: 1
            return 1;
        }
    }

    public static long getTotalMemory() {
        if (total_memory > 0) {
            return total_memory;
        }
        long totalmem = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String readLine = br.readLine();
            // The first line looks like "MemTotal: 3891212 kB", so splitting on whitespace puts
            // the number at index 1.
            String[] meminfos = readLine.split("\\s+");

            for (int i = 0; i < meminfos.length; i++) {
                Logger.verbose(readLine, meminfos[i] + "\t");
            }
            totalmem = Long.valueOf(meminfos[1]).intValue();
            br.close();
        } catch (Exception e) {
        }
        total_memory = totalmem;
        return totalmem;
    }

    /**
     * Cores set the base grade: 2 or fewer is Low, 3 is Mid, 4 or more is High. Only High is
     * refined by frequency: 2000000 kHz or more becomes Super, 1500000 or more stays High, and
     * anything lower, including -1, drops to Mid. Mid is then raised to High when memory exceeds
     * 1835008 kB. For example, 8 cores at 1200000 kHz with 2097152 kB become Mid, then High. Low
     * is never raised.
     */
    public static void initMachineVideoLever() {
        // Returns without grading again whenever AudioDelayUtil reports that it is initialized.
        if (AudioDelayUtil.isInitialized()) {
            return;
        }
        MachineLever level = MachineLever.High;
        final long cores = SystemDevice.getNumCores();
        if (cores <= Low_Cores) {
            level = MachineLever.Low;
        } else if (cores < Mid_Cores) {
            level = MachineLever.Mid;
        } else {
            level = MachineLever.High;
        }
        if (level == MachineLever.High) {
            int max_fraq = SystemDevice.getCPUMaxFreqKHz();
            if (max_fraq >= HIGH_FRAQ) {
                level = MachineLever.Super;
            } else if (max_fraq >= MID_FRAQ) {
                level = MachineLever.High;
            } else {
                level = MachineLever.Mid;
            }
        }
        final long totalMem = SystemDevice.getTotalMemory();
        if (level == MachineLever.Mid && totalMem > High_Mem) {
            level = MachineLever.High;
        }
        AudioDelayUtil.setMachineLever(level);
    }

    /**
     * Runs the grading first if needed, then returns whatever level AudioDelayUtil holds.
     */
    public static MachineLever getMachineVideoLever() {
        initMachineVideoLever();
        return AudioDelayUtil.getMachineLever();
    }
}
