// Stand-in for the vendor's AIDL interface com.tab.ui.IIsolatedService (not served), written by hand in
// the shape the AIDL compiler gives: an IInterface with a Binder Stub and a Proxy for other processes.
package com.tab.ui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIsolatedService extends IInterface {

    /** Whether root-hiding tools show from inside the isolated process. */
    boolean nachosCheck() throws RemoteException;

    abstract class Stub extends Binder implements IIsolatedService {
        private static final String DESCRIPTOR = "com.tab.ui.IIsolatedService";
        static final int TRANSACTION_nachosCheck = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local Stub itself when in the same process, else a Proxy over the binder. */
        public static IIsolatedService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IIsolatedService) {
                return (IIsolatedService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_nachosCheck) {
                data.enforceInterface(DESCRIPTOR);
                boolean result = nachosCheck();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IIsolatedService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean nachosCheck() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_nachosCheck, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
