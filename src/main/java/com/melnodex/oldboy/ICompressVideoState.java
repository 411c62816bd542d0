/*
 * Carries compression progress back across processes as a single-method Binder callback. The proxy
 * writes the interface token and an int, then transacts with code 1; the stub checks the token,
 * reads the int, calls onProgress and writes an empty exception header. asInterface returns the
 * same-process object directly and wraps a remote binder in a proxy. A once-settable default
 * implementation handles calls that the remote reports as unhandled.
 */
package com.melnodex.oldboy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICompressVideoState extends IInterface {

   abstract class ICompressVideoStateStub extends Binder implements ICompressVideoState {
      private static final String DESCRIPTOR = "com.melnodex.oldboy.ICompressVideoState";
      /**
       * Must match case 1 in onTransact and the code the proxy passes to transact.
       */
      static final int TRANSACTION_onProgress = 1;

      public ICompressVideoStateStub() {
         this.attachInterface(this, "com.melnodex.oldboy.ICompressVideoState");
      }

      /**
       * Throws as soon as a default is already set, even for a null argument; a null argument
       * while none is set returns false.
       */
      public static boolean setDefaultImpl(ICompressVideoState sDefaultImpl) {
         if (ICompressVideoStateStub.ICompressVideoStateProxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
         } else if (sDefaultImpl != null) {
            ICompressVideoStateStub.ICompressVideoStateProxy.sDefaultImpl = sDefaultImpl;
            return true;
         } else {
            return false;
         }
      }

      public static ICompressVideoState asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface ii = binder.queryLocalInterface("com.melnodex.oldboy.ICompressVideoState");
            return (ICompressVideoState)(ii != null && ii instanceof ICompressVideoState ? (ICompressVideoState)ii : new ICompressVideoStateStub.ICompressVideoStateProxy(binder));
         }
      }

      public static ICompressVideoState getDefaultImpl() {
         return ICompressVideoStateStub.ICompressVideoStateProxy.sDefaultImpl;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            data.enforceInterface("com.melnodex.oldboy.ICompressVideoState");
            // No range check is made here, so any int the sender wrote reaches onProgress
            // unchanged.
            this.onProgress(data.readInt());
            reply.writeNoException();
            return true;
         // Descriptor query: the reply holds only the descriptor string.
         case 1598968902:
            reply.writeString("com.melnodex.oldboy.ICompressVideoState");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * Each onProgress call obtains its own pair of parcels and recycles them in finally, also
       * when transact throws.
       */
      private static class ICompressVideoStateProxy implements ICompressVideoState {
         public static ICompressVideoState sDefaultImpl;
         private IBinder mRemote;

         ICompressVideoStateProxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.melnodex.oldboy.ICompressVideoState";
         }

         public void onProgress(int progress) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.melnodex.oldboy.ICompressVideoState");
               _data.writeInt(progress);
               boolean _status = this.mRemote.transact(1, _data, _reply, 0);
               // The default is used only when the remote reports code 1 unhandled; otherwise
               // readException rethrows whatever the receiver wrote into the reply.
               if (_status || ICompressVideoStateStub.getDefaultImpl() == null) {
                  _reply.readException();
                  return;
               }

               ICompressVideoStateStub.getDefaultImpl().onProgress(progress);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }
      }
   }

   void onProgress(int progress) throws RemoteException;

   /**
    * Ignores every progress value and has no binder of its own.
    */
   class ICompressVideoStateDefaultImpl implements ICompressVideoState {
      public void onProgress(int progress) throws RemoteException {
      }

      public IBinder asBinder() {
         return null;
      }
   }
}
