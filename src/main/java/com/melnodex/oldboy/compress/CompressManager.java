/*
 * Runs compression jobs through CompressService from one shared instance. compress blocks the
 * caller for 200 ms and binds the service. Once connected, it calls onBegin, registers callback
 * and starts compressFile. Progress codes then come back through callback to whatever listener is
 * stored in the field.
 */
package com.melnodex.oldboy.compress;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.ICompressVideo;
import com.melnodex.oldboy.ICompressVideoState;
import com.melnodex.oldboy.service.CompressService;

public class CompressManager {


    private static CompressManager instance;
    private ICompressVideo service;
    private CompressListener listener;
    private Intent serviceIntent;
    private ServiceConnection connection;
    private static AsyncTask asyncTask;
    private static final int FLAG_NONE = 0;
    private static final int BIND_FLAG = Context.BIND_AUTO_CREATE;

    private CompressManager() {

    }

    public static CompressManager getInstance() {
        if (instance == null) {
            instance = new CompressManager();
        }

        return instance;
    }

    public void compress(final String path, final CompressListener compressListener) {

        // 绑定压缩服务前稍作等待
        SystemClock.sleep(200);

        // Progress is routed through this field, so a later compress call sends progress from an
        // earlier job to the newer listener.
        listener = compressListener;
        serviceIntent = new Intent(App.getContext(), CompressService.class);
        final ServiceConnection previous = connection;
        connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                CompressManager.this.service = ICompressVideo.ICompressVideoStub.asInterface(service);
                try {
                    if (compressListener != null) {
                        compressListener.onBegin();
                    }
                    // Registered before compressFile so no progress for this job is missed; a
                    // RemoteException is only printed and the listener is not told.
                    CompressManager.this.service.registerCallback(callback);
                    CompressManager.this.service.compressFile(path);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        // The new connection is bound before the previous one is unbound, so the service keeps a
        // bound client while connections are swapped.
        App.getApp().bindService(serviceIntent, connection, BIND_FLAG);
        if (previous != null) {
            App.getApp().unbindService(previous);
        }

    }

    public void cancel() {
        try {
            // Does nothing until a connection has supplied a proxy; any exception from the remote
            // cancel is printed and swallowed.
            if (service != null) {
                service.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    ICompressVideoState callback = new ICompressVideoState.ICompressVideoStateStub() {
        @Override
        public void onProgress(int code) throws RemoteException {
            if (listener != null) {
                listener.onResult(code, "");
            }
        }
    };


}
