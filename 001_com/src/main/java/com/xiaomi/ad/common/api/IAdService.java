/*
 * Defines a Binder interface with two calls, each taking a package name and returning a string,
 * plus the Stub and Proxy pair that carries them between processes. A service subclasses Stub, and
 * clients wrap the IBinder they receive with asInterface. That returns the local object when it
 * lives in the same process, otherwise a Proxy. The Proxy writes the descriptor token and the
 * argument into a Parcel and transacts with a numeric code. On the other side, onTransact checks
 * the token, dispatches on that code and writes the result after a no-exception marker.
 */
package com.xiaomi.ad.common.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAdService extends IInterface {
    String getAd(String packageName) throws RemoteException;

    String getSplashConfig(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IAdService {
        /**
         * Must be identical on both sides: Proxy writes it as the interface token and onTransact
         * enforces it, so a mismatch makes the call fail.
         */
        private static final String DESCRIPTOR = "com.xiaomi.ad.common.api.IAdService";
        /*package*/
        static final int TRANSACTION_getAd = 1;
        /*package*/
        static final int TRANSACTION_getSplashConfig = 2;

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAdService asInterface(IBinder binder) {
            // A null binder maps to null rather than to a Proxy around nothing.
            if (binder == null) {
                return null;
            }

            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (iInterface != null && iInterface instanceof IAdService)
                    ? (IAdService) iInterface
                    : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without reading any arguments.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getAd:
                    // Throws if the caller's token is not DESCRIPTOR; the single string read next
                    // is the package name the Proxy wrote.
                    data.enforceInterface(DESCRIPTOR);
                    String result = getAd(data.readString());
                    // The no-exception marker must come before the result, because Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case TRANSACTION_getSplashConfig:
                    data.enforceInterface(DESCRIPTOR);
                    result = getSplashConfig(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;

                default:
                    // Codes other than the two defined here fall back to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAdService {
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
            public String getAd(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // Flags 0 makes this a synchronous call that returns once the reply parcel is
                    // filled.
                    mRemote.transact(TRANSACTION_getAd, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded before the result is read.
                    _reply.readException();

                    return _reply.readString();
                } finally {
                    // Both parcels came from Parcel.obtain and are returned to the pool whether or
                    // not the transaction threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSplashConfig(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    mRemote.transact(TRANSACTION_getSplashConfig, _data, _reply, 0);
                    _reply.readException();

                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
