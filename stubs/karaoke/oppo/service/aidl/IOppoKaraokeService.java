// Stand-in for the phone maker's karaoke service AIDL interface IOppoKaraokeService (a device
// service, not in the project): the binder interface and its client proxy, with the one call
// this project makes.
package karaoke.oppo.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOppoKaraokeService extends IInterface {
    void requestAudioLoopback(String pkg) throws RemoteException;

    abstract class Stub extends Binder implements IOppoKaraokeService {
        private static final String DESCRIPTOR = "karaoke.oppo.service.aidl.IOppoKaraokeService";
        static final int TRANSACTION_requestAudioLoopback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOppoKaraokeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOppoKaraokeService) {
                return (IOppoKaraokeService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_requestAudioLoopback) {
                data.enforceInterface(DESCRIPTOR);
                requestAudioLoopback(data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IOppoKaraokeService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void requestAudioLoopback(String pkg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    mRemote.transact(TRANSACTION_requestAudioLoopback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
