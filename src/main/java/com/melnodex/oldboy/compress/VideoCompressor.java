/*
 * Compresses a video through CompressService and reports to the caller's Handler rather than to a
 * listener. A null path sends MSG_FAILED at once, a connection sends MSG_BEGIN, and the result
 * code later becomes MSG_SUCCESS or MSG_FAILED. Analytics events mark the start and the result.
 * release stops further messages by clearing the handler's queue and the connection that callback
 * checks.
 */
package com.melnodex.oldboy.compress;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.ICompressVideo;
import com.melnodex.oldboy.ICompressVideoState;
import com.melnodex.oldboy.service.CompressService;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

/**
 * 绑定压缩服务压缩视频，并通过Handler通知开始和结果
 */
public class VideoCompressor {

    public static final int MSG_NEXT = 1112;
    public static final int MSG_SUCCESS = 1113;
    public static final int MSG_FAILED = 1114;
    public static final int MSG_BEGIN = 9012;

    private static final String TAG = "b";

    private ICompressVideo service;
    private Intent serviceIntent;
    /**
     * Volatile because callback reads it on whatever thread delivers results, while release may
     * clear it from another thread.
     */
    private volatile ServiceConnection connection;
    private Handler handler;

    public VideoCompressor(Handler handler) {
        this.handler = handler;
    }

    public void compress(final String path) {

        if (path == null) {
            handler.obtainMessage(MSG_FAILED).sendToTarget();
            return;
        }

        // 绑定压缩服务前稍作等待
        SystemClock.sleep(200);

        serviceIntent = new Intent(App.getContext(), CompressService.class);
        final ServiceConnection previous = connection;
        connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                VideoCompressor.this.service = ICompressVideo.ICompressVideoStub.asInterface(service);
                try {
                    if (VideoCompressor.this.handler != null) {
                        VideoCompressor.this.handler.obtainMessage(MSG_BEGIN).sendToTarget();
                    }
                    // Registered before compressFile so the result of this job is not missed.
                    VideoCompressor.this.service.registerCallback(callback);
                    Log.i(TAG, "handle onBegin...");
                    AnalyticsManager.Ins_Analytics.sendEvent("event_compress_start");
                    VideoCompressor.this.service.compressFile(path);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        // The new connection is bound before the previous one is unbound, so the service stays
        // bound while a repeated compress call swaps connections.
        App.getApp().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        if (previous != null) {
            App.getApp().unbindService(previous);
        }

    }

    public void release() {
        if (handler != null) {
            // A null token removes every pending message and posted callback, including a queued
            // MSG_BEGIN or result.
            handler.removeCallbacksAndMessages(null);
        }
        try {
            if (connection != null) {
                App.getApp().unbindService(connection);
                // Nulling the connection is what makes callback drop later results; an unbind
                // failure is printed and ignored.
                connection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    ICompressVideoState callback = new ICompressVideoState.ICompressVideoStateStub() {
        @Override
        public void onProgress(int code) throws RemoteException {
            if (handler != null && connection != null) {
                Log.i(TAG, "handle onEnd...");
                AnalyticsManager.Ins_Analytics.sendEvent("event_compress_result", code + "");
                // Code 0 is the only success; every other code, e.g. 1 or -1, sends MSG_FAILED.
                if (code == 0) {
                    handler.obtainMessage(MSG_SUCCESS).sendToTarget();
                } else
                    handler.obtainMessage(MSG_FAILED).sendToTarget();
            }
        }
    };


}
