/*
 * Keeps the byte count and clock of the previous call, so each call measures the span since the
 * last one. When per-uid counts are unsupported it falls back to the device-wide total.
 */
package com.melnodex.oldboy.utils.netspeed;

import android.net.TrafficStats;
import android.os.SystemClock;

import com.melnodex.oldboy.data.global.AppState;

import java.util.Locale;

/**
 * Measures the download speed of one uid from the bytes it received between two calls. While the
 * VIP speed-up is on, the text ends with "(会员加速中)", which the screens colour from its "(".
 */
public class NetSpeedHelper {

    /**
     * -1 marks that no sample has been taken yet.
     */
    private long lastBytes = -1;
    private long lastTime;

    /**
     * Speed since the previous call as "12.3KB/s" or "1.2MB/s"; the first call gives "0KB/s".
     */
    public String getNetSpeed(int uid) {
        long bytes = TrafficStats.getUidRxBytes(uid);
        if (bytes == TrafficStats.UNSUPPORTED) {
            bytes = TrafficStats.getTotalRxBytes();
        }
        long now = SystemClock.elapsedRealtime();
        long speed = 0; // bytes per second
        // No rate is computed on the first call, when no time has passed, or when the counter went
        // down, so speed stays 0 in those cases.
        if (lastBytes >= 0 && now > lastTime && bytes >= lastBytes) {
            // Bytes times 1000 over elapsed milliseconds gives bytes per second. For example,
            // 51200 bytes over 500 ms is 102400 B/s, shown as 100.0KB/s.
            speed = (bytes - lastBytes) * 1000 / (now - lastTime);
        }
        lastBytes = bytes;
        lastTime = now;

        String text;
        if (speed >= 1024 * 1024) {
            text = String.format(Locale.US, "%.1fMB/s", speed / (1024f * 1024f));
        } else if (speed >= 1024) {
            text = String.format(Locale.US, "%.1fKB/s", speed / 1024f);
        } else {
            // Below 1024 the byte count is shown as is, with B/s and no decimal.
            text = speed + "B/s";
        }
        if (AppState.VIP_SPEED) {
            text += "(会员加速中)";
        }
        return text;
    }

    public String getSpeedText(int uid) {
        return getNetSpeed(uid);
    }
}
