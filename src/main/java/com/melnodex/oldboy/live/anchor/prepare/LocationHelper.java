/*
 * Gets a position for the live setup without asking for a fresh fix: getMyLocation takes the
 * newest last-known location among the enabled network, GPS and passive providers. It then looks
 * up the address on a new thread and posts the result to the main thread. checkLocationPermission
 * comes first; when it returns false the system permission prompt is shown, and the caller has to
 * try again after the result for request code 1.
 */
package com.melnodex.oldboy.live.anchor.prepare;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * 直播定位：取最近一次的网络或 GPS 位置，在后台线程反查地址，结果在主线程回调。
 * Permission is asked for with request code 1.
 */
public class LocationHelper {
    public static final int REQUEST_CODE_LOCATION = 1;

    /**
     * Called once per lookup that started, always on the main thread; status is 0 only when an
     * address was found and -1 otherwise, and the coordinates are passed in both cases.
     */
    public interface LocationListener2 {
        /** status 0 with the position and its address; any other status means no position. */
        void onLocationResult(int status, double latitude, double longitude, String address);
    }

    /** True when location may be read; otherwise asks for it (request code 1) and returns false. */
    public static boolean checkLocationPermission(Activity activity) {
        if (activity == null) return false;
        // Before Android 6.0 permissions are granted at install, so nothing is asked; after that
        // only the coarse permission is checked, although coarse and fine are both requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
        return false;
    }

    /**
     * Starts looking up the position; false when no provider has a position to give (the
     * listener is then not called).
     */
    @SuppressWarnings("MissingPermission")
    public static boolean getMyLocation(Activity activity, final LocationListener2 listener) {
        if (activity == null || listener == null) return false;
        final Context context = activity.getApplicationContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return false;
        Location location = null;
        try {
            // The enabled providers' last fixes are compared by time and the newest wins; for
            // example a network fix from 10 s ago beats a GPS fix from 5 min ago.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                if (!manager.isProviderEnabled(provider)) continue;
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) location = last;
            }
        } catch (SecurityException e) {
            // A SecurityException here means no position, and the listener is then never called.
            return false;
        }
        if (location == null) return false;
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = null;
                try {
                    // An address lookup can block on the network, which is why it runs off the
                    // main thread; only the first match is requested.
                    List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (list != null && !list.isEmpty()) {
                        Address a = list.get(0);
                        StringBuilder sb = new StringBuilder();
                        if (a.getLocality() != null) sb.append(a.getLocality());
                        if (a.getSubLocality() != null) sb.append(a.getSubLocality());
                        // Locality and sub-locality are joined with no separator; when both are
                        // missing the first address line is used instead.
                        address = sb.length() > 0 ? sb.toString() : a.getAddressLine(0);
                    }
                } catch (Exception ignored) {
                    // no address for this position
                }
                final String result = address;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) listener.onLocationResult(-1, latitude, longitude, null);
                        else listener.onLocationResult(0, latitude, longitude, result);
                    }
                });
            }
        }).start();
        // true only means the lookup started; the result arrives later through the listener.
        return true;
    }
}
