/*
 * Defines a one-method Binder interface, onFinishBind(int), with the stub and proxy that carry it
 * between processes. A service hands out a Stub subclass. A client turns the IBinder it receives
 * into this interface with asInterface, getting the Stub itself in the same process and a Proxy
 * otherwise. The Proxy packs the int into a Parcel under DESCRIPTOR and transacts with
 * TRANSACTION_onFinishBind. On the Stub side, onTransact checks the token, reads the int and calls
 * the real onFinishBind.
 */
package com.cyvitro.hudlite.doubleService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**aidl 通信
 */
public interface ILocationHelperServiceAIDL extends IInterface {

	public void onFinishBind(int type) throws RemoteException;
	
	
	
	 /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements ILocationHelperServiceAIDL {
        /**
         * Interface token written by the proxy and checked by onTransact, so both sides must use
         * the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.cyvitro.hudlite.doubleService.ILocationHelperServiceAIDL";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it for
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ILocationHelperServiceAIDL interface,
         * generating a proxy if needed.
         */
        public static ILocationHelperServiceAIDL asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ILocationHelperServiceAIDL))) {
                return ((ILocationHelperServiceAIDL) iin);
            }
            // A binder from another process is wrapped so that calls go through transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onFinishBind: {
                    // Throws SecurityException if the caller wrote a different token, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    this.onFinishBind(data.readInt());
                    // Marks success, so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes, such as dump or ping, fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /** Proxy that forwards calls to the remote binder. */
        private static class Proxy implements ILocationHelperServiceAIDL {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onFinishBind(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // Flags of 0 make the call synchronous, blocking until the remote onTransact
                    // has replied.
                    mRemote.transact(Stub.TRANSACTION_onFinishBind, _data, _reply, 0);
                    // Rethrows on this side any exception that the remote side wrote into the
                    // reply.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onFinishBind = (IBinder.FIRST_CALL_TRANSACTION);
    }
}
