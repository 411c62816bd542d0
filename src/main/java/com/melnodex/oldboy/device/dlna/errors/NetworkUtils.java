/*
 * Reports the device's connectivity and addresses. Every type check goes through getActiveNetwork,
 * which asks ConnectivityManager for the active network and records its kind in the public static
 * networkType; the boolean and string helpers read that field right after. Variants without a
 * Context use App.getContext(). getMacAddress formats an interface's hardware address obtained
 * through NetworkProxy, and getLocalInetAddress turns the wifi connection's IP into an
 * InetAddress.
 */
package com.melnodex.oldboy.device.dlna.errors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melnodex.oldboy.App;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

public class NetworkUtils {
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;
	
	public static final String WLAN0 = "wlan0";

	/** The type (NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE) seen by the last check. */
	public static int networkType = NETWORK_NONE;

	/**
	 * The active network, or null when there is none. Each lookup also refreshes networkType.
	 */
	private static NetworkInfo getActiveNetwork(Context context) {
		NetworkInfo info = null;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				info = cm.getActiveNetworkInfo();
			}
		}
		// A network that exists but is not connected counts as none; every connected type other
		// than wifi, such as cellular or ethernet, is recorded as mobile.
		if (info == null || !info.isConnected()) {
			networkType = NETWORK_NONE;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			networkType = NETWORK_WIFI;
		} else {
			networkType = NETWORK_MOBILE;
		}
		return info;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable() {
		return isNetworkAvailable(App.getContext());
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isConnected() {
		return isNetworkAvailable();
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isNetworkConnected() {
		return isNetworkAvailable();
	}

	public static boolean isOffline() {
		return !isNetworkAvailable();
	}

	/** Connected over wifi. */
	public static boolean isWifi(Context context) {
		// The return value is ignored; only the networkType it refreshes is read.
		getActiveNetwork(context);
		return networkType == NETWORK_WIFI;
	}

	public static boolean isWifiConnected() {
		return isWifi(App.getContext());
	}

	public static boolean isWifiConnected(Context context) {
		return isWifi(context);
	}

	/** Connected, and not over wifi (cellular data). */
	public static boolean isMobileNetwork(Context context) {
		getActiveNetwork(context);
		return networkType == NETWORK_MOBILE;
	}

	public static boolean isMobileNetwork() {
		return isMobileNetwork(App.getContext());
	}

	public static boolean isMobileConnected() {
		return isMobileNetwork();
	}

	/** "wifi", "mobile" or "none", as sent in the play log. */
	public static String getNetType() {
		return getNetworkType(App.getContext());
	}

	/** "wifi", "mobile" or "none", as getNetType() gives it. */
	public static String getNetworkType(Context context) {
		getActiveNetwork(context);
		switch (networkType) {
			case NETWORK_WIFI:
				return "wifi";
			case NETWORK_MOBILE:
				return "mobile";
			default:
				return "none";
		}
	}

	/**
	 * Formats the first interface whose name matches infName, ignoring case, or the first
	 * interface at all when infName is null, as uppercase hex pairs joined by colons; six bytes
	 * give 17 characters. An empty string means no match, no address or an error.
	 */
	public static String getMacAddress(String infName) {
		try {
			final List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (final NetworkInterface intf : interfaces) {
				if (infName != null && !intf.getName().equalsIgnoreCase(infName)) {
					continue;
				}
				final byte[] mac = NetworkProxy.getHardwareAddress(intf);
				if (mac == null) {
					return "";
				}
				final StringBuilder buf = new StringBuilder();
				for (int idx = 0; idx < mac.length; idx++) {
					// %02X prints a negative byte as its unsigned value, so -1 becomes FF.
					buf.append(String.format("%02X:", mac[idx]));
				}
				// Drops the trailing colon; an empty array, returned when consent is missing or
				// the request is rate-limited, leaves an empty string.
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				return buf.toString();
			}
		} catch(Exception e) {
			
		}
		return "";
		
	}

	public static InetAddress getLocalInetAddress(Context c) {
		WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		// getConnectionInfo may return null before privacy consent; no address is known then.
		WifiInfo wifiInfo = NetworkProxy.getConnectionInfo(wifiManager);
		if (wifiInfo == null) {
			return null;
		}
		int ipAddress = wifiInfo.getIpAddress();
		InetAddress inetAddress = null;
		try {
			// A dotted numeric literal is parsed without a DNS lookup; if parsing fails, null is
			// returned.
			inetAddress = InetAddress.getByName(String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff)));
		} catch (UnknownHostException e) {
		}
		return inetAddress;
	}

	/**
	 * Makes two separate lookups, availability first and then wifi, and returns one of the
	 * NETWORK_ constants.
	 */
	public static int getNetworkType() {
		if (!com.melnodex.oldboy.device.dlna.errors.NetworkUtils.isNetworkAvailable()) {
			return NETWORK_NONE;

		} else if (com.melnodex.oldboy.device.dlna.errors.NetworkUtils.isWifiConnected()) {
			return NETWORK_WIFI;

		} else {
			return NETWORK_MOBILE;
		}
	}

}
