/*
 * Exposes one argument-less refresh operation across processes through Binder. The proxy sends
 * only the interface token with code 1 and waits for the reply; the stub verifies the token, calls
 * refresh and writes an empty exception header. asInterface returns the local object when the
 * binder is in the same process and a proxy otherwise. A default implementation, set once per
 * process, receives calls that the remote leaves unhandled.
 */
package com.melnodex.oldboy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MediaAidlInterface extends IInterface {

   abstract class MediaAidlInterfaceStub extends Binder implements MediaAidlInterface {
      private static final String DESCRIPTOR = "com.melnodex.oldboy.MediaAidlInterface";
      /**
       * Must match case 1 in onTransact and the code passed to transact in the proxy.
       */
      static final int TRANSACTION_refresh = 1;

      public MediaAidlInterfaceStub() {
         this.attachInterface(this, "com.melnodex.oldboy.MediaAidlInterface");
      }

      /**
       * A second call throws once a default exists, even with null; null while unset returns
       * false.
       */
      public static boolean setDefaultImpl(MediaAidlInterface sDefaultImpl) {
         if (MediaAidlInterfaceStub.MediaAidlInterfaceProxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
         } else if (sDefaultImpl != null) {
            MediaAidlInterfaceStub.MediaAidlInterfaceProxy.sDefaultImpl = sDefaultImpl;
            return true;
         } else {
            return false;
         }
      }

      /**
       * Same-process objects of this type are returned directly; any other binder gets a new proxy
       * on each call.
       */
      public static MediaAidlInterface asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface ii = binder.queryLocalInterface("com.melnodex.oldboy.MediaAidlInterface");
            return (MediaAidlInterface)(ii != null && ii instanceof MediaAidlInterface ? (MediaAidlInterface)ii : new MediaAidlInterfaceStub.MediaAidlInterfaceProxy(binder));
         }
      }

      public static MediaAidlInterface getDefaultImpl() {
         return MediaAidlInterfaceStub.MediaAidlInterfaceProxy.sDefaultImpl;
      }

      /**
       * Unknown codes fall through to the Binder base class.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            data.enforceInterface("com.melnodex.oldboy.MediaAidlInterface");
            this.refresh();
            reply.writeNoException();
            return true;
         case 1598968902:
            reply.writeString("com.melnodex.oldboy.MediaAidlInterface");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * Holds the remote binder; parcels are recycled in finally on every path.
       */
      private static class MediaAidlInterfaceProxy implements MediaAidlInterface {
         public static MediaAidlInterface sDefaultImpl;
         private IBinder mRemote;

         MediaAidlInterfaceProxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.melnodex.oldboy.MediaAidlInterface";
         }

         public void refresh() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.melnodex.oldboy.MediaAidlInterface");
               // Flag 0 makes this a blocking two-way call.
               boolean _status = this.mRemote.transact(1, _data, _reply, 0);
               // An unhandled code goes to the default only if one is set; otherwise readException
               // rethrows what the service wrote.
               if (_status || MediaAidlInterfaceStub.getDefaultImpl() == null) {
                  _reply.readException();
                  return;
               }

               MediaAidlInterfaceStub.getDefaultImpl().refresh();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }
      }
   }

   void refresh() throws RemoteException;

   /**
    * Does nothing on refresh and reports no binder.
    */
   class MediaAidlInterfaceDefaultImpl implements MediaAidlInterface {
      public void refresh() throws RemoteException {
      }

      public IBinder asBinder() {
         return null;
      }
   }
}
