/*
 * Reports device and hardware facts from two sources. One is a set of private native methods, each
 * exposed through exactly one public wrapper. The other is Java code that reads Build constants,
 * secure settings, two filesystem paths and the default display. The static initializer calls
 * class_.if__3 once, when the class is initialized, before any instance method can run. Instances
 * hold no fields, so the methods can be called in any order. getPixel is the only method that
 * branches: it chooses the fullest screen size the running SDK level offers and formats it as
 * "width*height".
 */
package com.youku.uplayer;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.youku.do_.if_.class_;

import java.io.File;
import java.lang.reflect.Method;

public class GetSysInfo {
	public static final String TAG = "GetSysInfo";
	
	
	static {
		// Runs a single time per class initialization, ahead of every native call below.
		class_.if__3("GetSystemInfo");
	}

	private native String getPhoneSerialNo(); // 机身串号

	private native String getPhoneDevModel(); // 设备型号

	private native String getCpuName(); // CPU名称

	private native int getCpuCoresNum(); // CPU内核数

	private native int getCoresMinFreq(int id); // CPU最小频率

	private native int getCoresMaxFreq(int id); // CPU最大频率

	private native long getMemTotalSize(); // 内存大小

	private native long getMemFreeSize(); // 空闲内存大小

	private native String getCpuArchitecture(); // 获取CPU架构

	private native String getPhoneVersionRelease(); // 获取手机版本

	private native String getPhoneSdkVersion(); // 获取Android版本号

	private native boolean isCpuSurpportNeon(); // CPU是否是支持NEON指令集

	private native boolean isCpuSurpportArch64(); // 是否是64位CPU

	private native String getGpuVendor(); // GPU供应商

	private native String getGpuRenderer(); // GPU渲染器

	private native String getGpuVersion(); // GPU版本

	private native long getExternalStroageFreeSize(); // 剩余容量

	private native long getExternalStorageTotalSize(); // 总容量

	public String getPhoneSerialNumber() {
		return getPhoneSerialNo();
	}

	public String getPhoneDeviceModel() {
		return getPhoneDevModel();
	}

	public String getCPUVendor() {
		return getCpuName();
	}

	public int getCpuCoresNumber() {
		return getCpuCoresNum();
	}

	/**
	 * The id is passed to native code unchanged; no range check is done on the Java side.
	 */
	public int getCoresMinFrequence(int id) {
		return getCoresMinFreq(id);
	}

	public int getCoresMaxFrequence(int id) {
		return getCoresMaxFreq(id);
	}

	public long getMemoryTotalSize() {
		return getMemTotalSize();
	}

	public long getMemoryFreeSize() {
		return getMemFreeSize();
	}

	public String getArchitectureName() {
		return getCpuArchitecture();
	}

	public String getPhoneAndroidVersion() {
		return getPhoneVersionRelease();
	}

	public String getPhoneAndroidSdkVersion() {
		return getPhoneSdkVersion();
	}

	public boolean isSurpportNeon() {
		return isCpuSurpportNeon();
	}

	public boolean isSurpportArch64() {
		return isCpuSurpportArch64();
	}

	public String getGraphicsVendor() {
		return getGpuVendor();
	}

	public String getGraphicsRenderer() {
		return getGpuRenderer();
	}

	public String getGraphicsVersion() {
		return getGpuVersion();
	}

	public long getExternFreeSize() {
		return getExternalStroageFreeSize();
	}

	public long getExternTotalSize() {
		return getExternalStorageTotalSize();
	}

	// ////////////////////////支持JavaAPI////////////////////////////////

	public String getUnknown() {
		// Build.UNKNOWN is the constant the platform uses for build properties whose value is not
		// available.
		return Build.UNKNOWN;
	}


	public String getDeViceId(Context context) {

		// Reads ANDROID_ID from the secure settings through the caller's content resolver.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidId;
	}

	/**
	 * Returns true only if a file named su exists at one of two fixed paths. /system/bin is
	 * checked first, and /system/xbin only when the first is absent. Any exception leaves the
	 * result false.
	 */
	public boolean isDeviceRooted() {
		boolean rooted = false;
		try {
			File file = new File("/system/bin/su");
			if (file.exists()) {
				rooted = true;
			} else {
				file = new File("/system/xbin/su");
				if (file.exists()) {
					rooted = true;
				}
			}
		} catch (Exception e) {

		}
		return rooted;
	}

	public String getBoard() {
		return Build.BOARD;
	}

	public String getBootLoader() {
		return Build.BOOTLOADER;
	}

	public String getCpuAbi() {
		return Build.CPU_ABI;
	}

	public String getCpuAbi2() {
		return Build.CPU_ABI2;
	}

	public String getDisplay() {
		return Build.DISPLAY;
	}

	public String getFingerprint() {
		return Build.FINGERPRINT;
	}

	public String getHardWare() {
		return Build.HARDWARE;
	}

	public String getHost() {
		return Build.HOST;
	}

	public String getID() {
		return Build.ID;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getUA() {
		return Build.MODEL;
	}

	public String getProduct() {
		return Build.PRODUCT;
	}

	public String getRadio() {
		return Build.RADIO;
	}

	public String getSerial() {
		return Build.SERIAL;
	}

	public String getDevice() {
		return Build.DEVICE;
	}

	public String getType() {
		return Build.TYPE;
	}

	public String getUser() {
		return Build.USER;
	}

	public String getanufacturer() {
		return Build.MANUFACTURER;
	}

	public String getPixel(Context context) {
		try {
			String result = "";
			Display mDisplay;
			WindowManager mWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mDisplay = mWM.getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			mDisplay.getMetrics(displayMetrics);
			// Starts from the DisplayMetrics size, which can leave out areas taken by system
			// decorations. The branches below replace it with the full physical size where the SDK
			// allows.
			int screenWidth = displayMetrics.widthPixels;
			int screenHeight = displayMetrics.heightPixels;

			if (Build.VERSION.SDK_INT >= 17) {
				Point realSize = new Point();
				// getRealSize is public from API 17, so that level and above use it directly.
				mDisplay.getRealSize(realSize);
				screenWidth = realSize.x;
				screenHeight = realSize.y;
			} else if (Build.VERSION.SDK_INT < 17 && Build.VERSION.SDK_INT >= 14) {
				// On API 14 to 16 the raw size getters are looked up by reflection. If lookup or
				// invoke fails, control jumps to the catch and "" is returned.
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				screenWidth = (Integer) mGetRawW.invoke(mDisplay);
				screenHeight = (Integer) mGetRawH.invoke(mDisplay);
			}

			// Gives, for example, width 1080 and height 2340 as "1080*2340". Below API 14 the
			// DisplayMetrics values are used as they are.
			result += screenWidth;
			result += "*" + screenHeight;

			return result;
		} catch (Exception e) {
			e.printStackTrace();

			// Any failure yields an empty string, never a partial size.
			return "";
		}
	}
}
