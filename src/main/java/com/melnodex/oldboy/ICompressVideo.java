/*
 * Describes a cross-process compression service over Android Binder: a client registers or
 * unregisters a progress callback, asks for a path to be compressed, and cancels. asInterface
 * returns the object itself when the binder lives in this process, and otherwise wraps the binder
 * in a proxy. The proxy writes the interface token and arguments into a Parcel and transacts with
 * a numbered code. On the service side onTransact checks the token, reads the arguments in the
 * same order, calls the abstract method and writes an empty exception header. A process-wide
 * default implementation, settable once, takes over when a remote transact reports the code
 * unhandled.
 */
package com.melnodex.oldboy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICompressVideo extends IInterface {

   abstract class ICompressVideoStub extends Binder implements ICompressVideo {
      /**
       * The same text appears as literals in every token write and check below, so changing it in
       * one place only makes enforceInterface reject the call.
       */
      private static final String DESCRIPTOR = "com.melnodex.oldboy.ICompressVideo";
      /**
       * Codes 1 to 4 must match both the case labels in onTransact and the codes the proxy passes
       * to transact; the switch uses the literals, so renumbering has to change both.
       */
      static final int TRANSACTION_registerCallback = 1;
      static final int TRANSACTION_unregisterCallback = 2;
      static final int TRANSACTION_compressFile = 3;
      static final int TRANSACTION_cancel = 4;

      /**
       * Attaching this object under the descriptor is what lets asInterface in the same process
       * find it through queryLocalInterface and skip the proxy.
       */
      public ICompressVideoStub() {
         this.attachInterface(this, "com.melnodex.oldboy.ICompressVideo");
      }

      /**
       * Works only once per process: once a default is set, any further call throws, even with
       * null; a null argument while none is set returns false and leaves it unset.
       */
      public static boolean setDefaultImpl(ICompressVideo sDefaultImpl) {
         if (ICompressVideoStub.ICompressVideoProxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
         } else if (sDefaultImpl != null) {
            ICompressVideoStub.ICompressVideoProxy.sDefaultImpl = sDefaultImpl;
            return true;
         } else {
            return false;
         }
      }

      /**
       * A null binder gives null. A same-process object of the right type is returned as is; in
       * every other case a new proxy is built on each call.
       */
      public static ICompressVideo asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         } else {
            IInterface ii = binder.queryLocalInterface("com.melnodex.oldboy.ICompressVideo");
            return (ICompressVideo)(ii != null && ii instanceof ICompressVideo ? (ICompressVideo)ii : new ICompressVideoStub.ICompressVideoProxy(binder));
         }
      }

      public static ICompressVideo getDefaultImpl() {
         return ICompressVideoStub.ICompressVideoProxy.sDefaultImpl;
      }

      /**
       * Each case reads its arguments in the order the proxy wrote them, and reading them in
       * another order would misparse the parcel; returning true marks the code as handled, and
       * unknown codes go to the Binder base class.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            data.enforceInterface("com.melnodex.oldboy.ICompressVideo");
            // The callback arrives as a raw binder and is turned back into an ICompressVideoState,
            // either local or a proxy; a null binder becomes a null callback.
            this.registerCallback(ICompressVideoState.ICompressVideoStateStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
         case 2:
            data.enforceInterface("com.melnodex.oldboy.ICompressVideo");
            this.unregisterCallback(ICompressVideoState.ICompressVideoStateStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
         case 3:
            data.enforceInterface("com.melnodex.oldboy.ICompressVideo");
            this.compressFile(data.readString());
            reply.writeNoException();
            return true;
         case 4:
            data.enforceInterface("com.melnodex.oldboy.ICompressVideo");
            this.cancel();
            reply.writeNoException();
            return true;
         // This code asks for the interface descriptor, and the reply carries only that string,
         // with no exception header.
         case 1598968902:
            reply.writeString("com.melnodex.oldboy.ICompressVideo");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      private static class ICompressVideoProxy implements ICompressVideo {
         /**
          * Shared by every proxy of this interface and written only through setDefaultImpl.
          */
         public static ICompressVideo sDefaultImpl;
         private IBinder mRemote;

         ICompressVideoProxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.melnodex.oldboy.ICompressVideo";
         }

         public void compressFile(String path) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.melnodex.oldboy.ICompressVideo");
               _data.writeString(path);
               // Flag 0 makes this a two-way call that blocks until the service replies.
               boolean _status = this.mRemote.transact(3, _data, _reply, 0);
               // If the remote handled the code, or no default exists, readException rethrows any
               // exception the service wrote; only an unhandled code with a default set is passed
               // on to the default, and then the reply is not read.
               if (_status || ICompressVideoStub.getDefaultImpl() == null) {
                  _reply.readException();
                  return;
               }

               ICompressVideoStub.getDefaultImpl().compressFile(path);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void cancel() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.melnodex.oldboy.ICompressVideo");
               boolean _status = this.mRemote.transact(4, _data, _reply, 0);
               if (_status || ICompressVideoStub.getDefaultImpl() == null) {
                  _reply.readException();
                  return;
               }

               ICompressVideoStub.getDefaultImpl().cancel();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void registerCallback(ICompressVideoState cb) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.melnodex.oldboy.ICompressVideo");
               // A null callback is sent as a null binder instead of failing here, and the service
               // side receives it as null.
               _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
               boolean _status = this.mRemote.transact(1, _data, _reply, 0);
               if (_status || ICompressVideoStub.getDefaultImpl() == null) {
                  _reply.readException();
                  return;
               }

               ICompressVideoStub.getDefaultImpl().registerCallback(cb);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void unregisterCallback(ICompressVideoState cb) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.melnodex.oldboy.ICompressVideo");
               _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
               boolean _status = this.mRemote.transact(2, _data, _reply, 0);
               if (_status || ICompressVideoStub.getDefaultImpl() == null) {
                  _reply.readException();
                  return;
               }

               ICompressVideoStub.getDefaultImpl().unregisterCallback(cb);
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }
      }
   }

   void registerCallback(ICompressVideoState cb) throws RemoteException;

   void unregisterCallback(ICompressVideoState cb) throws RemoteException;

   void compressFile(String path) throws RemoteException;

   void cancel() throws RemoteException;

   /**
    * No-op implementation whose asBinder is null; passed to setDefaultImpl, it would silently
    * absorb calls the remote leaves unhandled.
    */
   class ICompressVideoDefaultImpl implements ICompressVideo {
      public void registerCallback(ICompressVideoState cb) throws RemoteException {
      }

      public void unregisterCallback(ICompressVideoState cb) throws RemoteException {
      }

      public void compressFile(String path) throws RemoteException {
      }

      public void cancel() throws RemoteException {
      }

      public IBinder asBinder() {
         return null;
      }
   }
}
