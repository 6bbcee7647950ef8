/*
 * Defines a two-call binder interface, one call returning an int version and one returning a
 * string user id, together with both ends of its wire protocol. Stub is extended on the serving
 * side and turns each incoming transaction code into a call on its own implementation. Proxy wraps
 * a remote IBinder on the calling side and turns each method call into a transaction. asInterface
 * picks between the two. Both ends must agree on the descriptor, the codes and the parcel order:
 * the interface token, then on reply a no-exception marker followed by the value.
 */
package com.ralvonix.ewallet.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface EWalletService extends IInterface {
    int getWalletApiVersion() throws RemoteException;
    String getUserId() throws RemoteException;

    abstract class Stub extends Binder implements EWalletService {
        private static final String DESCRIPTOR = "com.ralvonix.ewallet.sdk.EWalletService";
        /**
         * onTransact and Proxy share these codes, so changing one value without the other sends a
         * call to the wrong method.
         */
        static final int TRANSACTION_getWalletApiVersion = 0x01;
        static final int TRANSACTION_getUserId = 0x02;

        public Stub() {
            // Registering itself under the descriptor is what lets queryLocalInterface find this
            // object when the caller and the service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static EWalletService asInterface(IBinder obj) {
            EWalletService service;
            if (obj == null) {
                service = null;
            } else {
                IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
                // A non-null local interface means the binder lives in this process, so calls go
                // straight to the object without parcels.
                if (iface != null && iface instanceof EWalletService) {
                    service = (EWalletService) iface;
                } else {
                    service = new EWalletService.Stub.Proxy(obj);
                }
            }
            return service;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            boolean result = true;
            switch(code) {
                // Answers the framework's descriptor query so a caller can check which interface
                // the binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;

                case TRANSACTION_getWalletApiVersion:
                    data.enforceInterface(DESCRIPTOR);
                    int version = getWalletApiVersion();
                    reply.writeNoException();
                    reply.writeInt(version);
                    break;

                case TRANSACTION_getUserId:
                    data.enforceInterface(DESCRIPTOR);
                    String userId = getUserId();
                    reply.writeNoException();
                    reply.writeString(userId);
                    break;

                default:
                    result = super.onTransact(code, data, reply, flag);
                    break;
            }
            return result;
        }

        private static class Proxy implements EWalletService {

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
            public int getWalletApiVersion() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getWalletApiVersion, data, reply, 0);
                    // Rethrows any exception the service side wrote. It must be read before the
                    // value because the Stub writes its no-exception marker first.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Recycled in finally so both pooled parcels go back even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getUserId() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getUserId, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
