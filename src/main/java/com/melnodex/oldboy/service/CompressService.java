/*
 * Runs a native media command line for a client in another component, reached through the binder
 * returned by onBind. compressFile loads three native libraries from the app's private "libs"
 * directory, then calls handle on a new thread and passes its result code to the single registered
 * callback. If a library fails to load, the callback gets -1 and onDestroy ends the whole process,
 * as cancel also does.
 */
package com.melnodex.oldboy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.melnodex.oldboy.ICompressVideo;
import com.melnodex.oldboy.ICompressVideoState;

import java.io.File;

public class CompressService extends Service {

    public static final String TAG="CompressService";
    /**
     * Holds at most one listener: registerCallback replaces any earlier one.
     */
    public ICompressVideoState callback=null;

    private String currentCommand;

    ICompressVideo.ICompressVideoStub binder = new ICompressVideo.ICompressVideoStub() {
        @Override
        public void compressFile(final String cmd) throws RemoteException {
            currentCommand=cmd;
            // Mode 0 is Context.MODE_PRIVATE, so this is the app-private directory the libraries
            // are expected in.
            File dir = getDir("libs", 0);
            try {
                // Each load takes an absolute path; a missing or unloadable file throws an Error,
                // which the catch below handles.
                System.load(dir.getAbsolutePath() + "/libmp3lame.so");
                System.load(dir.getAbsolutePath() + "/libffmpeg.so");
                System.load(dir.getAbsolutePath() + "/libmedia-handle.so");
            } catch (Throwable e) {
                // Read into a local once so that an unregister between the null check and the call
                // cannot null it.
                final ICompressVideoState back = callback;
                if (back != null)
                    back.onProgress(-1);
                // onDestroy kills the process, so the worker thread below does not start after a
                // failed load.
                onDestroy();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Splits on single spaces, so "-i a.mp4 b.mp4" gives three arguments, and
                        // two spaces in a row give an empty argument.
                        int ret = handle(cmd.split(" "));
                        final ICompressVideoState back = callback;
                        if (back != null)
                            back.onProgress(ret);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }).start();
            Log.d(TAG,"开始压缩");
        }

        @Override
        public void cancel() throws RemoteException {
            // Stops native work in progress by ending the process, not by signalling the thread.
            onDestroy();
        }

        @Override
        public void registerCallback(ICompressVideoState b)
                throws RemoteException {
            callback=b;
        }

        @Override
        public void unregisterCallback(ICompressVideoState b)
                throws RemoteException {
            // Clears the listener whatever object is passed.
            callback=null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG,"onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        Log.d(TAG,"onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy");
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG,"onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG,"onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Runs the split command line in the loaded native media library and returns its result code.
     */
    private static native int handle(String... commands);

}
