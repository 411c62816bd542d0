/*
 * Binds to a remote service, trying one intent action first and a second action if the first bind
 * fails. Whichever proxy connects carries the loopback requests, and oplusService is preferred
 * when both exist. isActived records whether the last request started loopback. When the binder
 * dies, the death recipient rebinds, disconnects the MediaApi client and passes it a callback that
 * re-requests loopback if it was active.
 */
package com.oplus.ocs.mediaunit.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.oplus.ocs.mediaunit.MediaApi;
import com.oplus.ocs.mediaunit.MediaUnitBackend;

import karaoke.oplus.service.aidl.IOplusKaraokeService;
import karaoke.oppo.service.aidl.IOppoKaraokeService;

public final class MediaUnitBackendImpl implements MediaUnitBackend {
    private final String TAG = "MediaUnitImpl";
    IOplusKaraokeService oplusService;
    String packageName;
    IOppoKaraokeService oppoService;

    /**
     * This is cleared by attach and set by each requestLoopback. It is read when the binder dies
     * to decide whether loopback must be restored.
     */
    boolean isActived = false;

    private ServiceConnection oplusConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            oplusService = IOplusKaraokeService.Stub.asInterface(iBinder);
            ServiceDeathRecipient recipient = new ServiceDeathRecipient();
            try {
                // With flag 0, a RemoteException here means the binder is already dead; it is only
                // logged, and no recipient is registered.
                oplusService.asBinder().linkToDeath(recipient, 0);
            } catch (RemoteException ex) {
                Log.w(TAG, "requestAudioLoopback() could not link to " + oplusService + " binder death");
            }
            Log.d(TAG, "onServiceConnected " + iBinder + ", " + oplusService + ", mIsActive:" + isActived);
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // A rebind happens only if a proxy had been received. The field is not cleared, so
            // requests keep going to the old proxy until a new connection replaces it.
            if (oplusService != null) {
                bindKaraokeService();
            }
        }
    };

    private ServiceConnection oppoConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            oppoService = IOppoKaraokeService.Stub.asInterface(iBinder);
            ServiceDeathRecipient recipient = new ServiceDeathRecipient();
            try {
                oppoService.asBinder().linkToDeath(recipient, 0);
            } catch (RemoteException ex) {
                Log.w(TAG, "requestAudioLoopback() could not link to " + oppoService + " binder death");
            }
            Log.d(TAG, "onServiceConnected " + iBinder + ", " + oppoService + ", mIsActive:" + isActived);
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            if (oppoService != null) {
                bindKaraokeService();
            }
        }
    };

    private Context context;
    /**
     * This is set by setClient and used only by the death recipient.
     */
    MediaApi client;

    public MediaUnitBackendImpl(Context context) {
        this.context = context;
    }

    @Override
    public final void unbind() {
        if (this.oplusConnection != null) {
            this.context.unbindService(this.oplusConnection);
        }
        // unbindService throws IllegalArgumentException for a connection that was never bound,
        // which is the normal case when the first action succeeded.
        try {
            // The oppo connection is bound only when the oplus action was not found.
            this.context.unbindService(this.oppoConnection);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "oppo connection was not bound");
        }
    }


    @Override
    public final void attach(Context context) {
        // The context given here replaces the constructor's context. Binding is asynchronous, so
        // both proxies stay null until onServiceConnected runs.
        this.context = context;
        this.packageName = context.getPackageName();
        this.isActived = false;
        bindKaraokeService();
    }

    @Override
    public final void setClient(MediaApi client) {
        this.client = client;
    }

    @Override
    public final int startLoopback() {
        // packageName is captured in attach; before attach it is null, which sends a stop instead
        // of a start.
        requestLoopback(packageName);
        return 0;
    }

    // A null package stops the loopback; the service receives the text "null" in that case
    final void requestLoopback(String pkg) {
        try {
            // For example, a start for "com.app" sends "com.app", while a stop sends the literal
            // text "null".
            String telStr = "null";
            if (pkg != null) {
                telStr = pkg;
            }
            // If neither proxy is connected yet, nothing is sent, but isActived is still updated
            // below.
            if (oplusService != null) {
                oplusService.requestAudioLoopback(telStr);
            } else {
                if (oppoService != null) {
                    oppoService.requestAudioLoopback(telStr);
                }
            }
        } catch (Exception ex) {
        }
        // This is set after the call whatever happened to it, including when an exception was
        // swallowed.
        isActived = pkg != null;
    }

    @Override
    public final int stopLoopback() {
        requestLoopback(null);
        return 0;
    }

    final void bindKaraokeService() {
        Intent intent = new Intent();
        intent.setAction("oplus.intent.action.KARAOKE_SERVICE");
        intent.setPackage("com.coloros.karaoke");
        // bindService returns false when nothing matches the intent; the same intent is then
        // retried with the second action through oppoConnection, whose own result is ignored.
        if (!context.bindService(intent, oplusConnection, Context.BIND_AUTO_CREATE)) {
            intent.setAction("oppo.intent.action.KARAOKE_SERVICE");
            context.bindService(intent, oppoConnection, Context.BIND_AUTO_CREATE);
        }
    }

    protected final class ServiceDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public final void binderDied() {
            Log.d(TAG, "karaoke service is dead, rebind now!");
            // The order is rebind first, then disconnect the client, then hand it the restore
            // callback.
            bindKaraokeService();
            client.disconnect();
            client.c(new com.oplus.ocs.base.common.api.f_2() {
                @Override
                public final void a() {
                    // isActived is read when the callback runs, not when the binder died, so a
                    // stopLoopback in between keeps loopback off.
                    if (isActived) {
                        try {
                            Log.i(TAG, packageName + " is active");
                            requestLoopback(packageName);
                        } catch (Exception ex) {
                            Log.e(TAG, String.valueOf(ex));
                        }
                    }
                }
            });
        }
    }
}
