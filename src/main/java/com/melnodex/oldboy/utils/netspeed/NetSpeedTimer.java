/*
 * Holds one java.util.Timer at a time. start cancels any earlier timer and schedules a task that
 * asks the NetSpeedHelper for this app's uid speed and posts the result through the handler, and
 * stop cancels it. setDelay and setPeriod take milliseconds and only take effect at the next
 * start. The task runs on the timer's own thread, while the message is handled on the handler's
 * thread.
 */
package com.melnodex.oldboy.utils.netspeed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Every period, measures this app's download speed and sends it to the handler as a message
 * with what 101010 and the speed text as obj, starting after the delay.
 */
public class NetSpeedTimer {

    public static final int MSG_NET_SPEED = 101010;

    private final Context context;
    private final NetSpeedHelper helper;
    private final Handler handler;
    private long delay;
    /**
     * One second unless setPeriod changes it; delay starts at 0.
     */
    private long period = 1000L;
    private Timer timer;

    public NetSpeedTimer(Context context, NetSpeedHelper helper, Handler handler) {
        // Only the application context is kept, so an activity passed in is not held.
        this.context = context.getApplicationContext();
        this.helper = helper;
        this.handler = handler;
    }

    public NetSpeedTimer setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public NetSpeedTimer setPeriod(long period) {
        this.period = period;
        return this;
    }

    public NetSpeedTimer setDelayTime(long delay) {
        return setDelay(delay);
    }

    public NetSpeedTimer setPeriodTime(long period) {
        return setPeriod(period);
    }

    public void start() {
        // Cancelling first means a second start never leaves two timers sending.
        stop();
        // The uid is read once per start and reused on every tick.
        final int uid = context.getApplicationInfo().uid;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With a null handler the timer still runs, but nothing is measured or sent.
                if (handler != null) {
                    Message msg = handler.obtainMessage(MSG_NET_SPEED, helper.getNetSpeed(uid));
                    handler.sendMessage(msg);
                }
            }
        }, delay, period);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field makes a later stop, or a stop before any start, do nothing.
            timer = null;
        }
    }
}
