/*
 * Binder interface the service uses to push state and traffic updates to a client. The client's
 * Stub decodes each transaction by reading fields in exactly the order Proxy writes them, then
 * calls the abstract method. Proxy sends every call with FLAG_ONEWAY, so the sender does not wait
 * and no reply parcel is written or read. asInterface returns the local Stub in the same process
 * and a Proxy around any other binder.
 */
package com.github.shadowsocks.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each of the three callbacks maps to its own transaction code.
 */
public interface IShadowsocksServiceCallback extends IInterface {

    void stateChanged(int state, String profileName, String msg) throws RemoteException;
    void trafficUpdated(int profileId, long txRate, long rxRate, long txTotal, long rxTotal);
    void trafficPersisted(int profileId) throws RemoteException;

    abstract class Stub extends Binder implements IShadowsocksServiceCallback {
        /**
         * Checked by enforceInterface against the token each Proxy call writes first.
         */
        private static final String DESCRIPTOR = "com.github.shadowsocks.aidl.IShadowsocksServiceCallback";
        /**
         * Numbered in declaration order from FIRST_CALL_TRANSACTION; peers must agree on these
         * values.
         */
        static final int TRANSACTION_stateChanged = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_trafficUpdated = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_trafficPersisted = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IShadowsocksServiceCallback asInterface(IBinder service) {
            if (service == null) {
                return null;
            }
            // Inside the service process a client's own Stub is called directly; a callback
            // arriving from another process is wrapped in a Proxy.
            IInterface iin = service.queryLocalInterface(DESCRIPTOR);
            return iin == null || !(iin instanceof IShadowsocksServiceCallback)
                    ? new Proxy(service)
                    : (IShadowsocksServiceCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_stateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read order int, String, String must match Proxy's writes of state,
                    // profileName, msg.
                    int state = data.readInt();
                    String profileName = data.readString();
                    String msg = data.readString();
                    this.stateChanged(state, profileName, msg);
                    // No reply is written, because the call arrives one-way and no reply parcel is
                    // read.
                    return true;
                }
                case TRANSACTION_trafficUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    int profileId = data.readInt();
                    // All four values are longs, so swapping the order on one side would not fail;
                    // it would silently mix up rates and totals.
                    long txRate = data.readLong();
                    long rxRate = data.readLong();
                    long txTotal = data.readLong();
                    long rxTotal = data.readLong();
                    this.trafficUpdated(profileId, txRate, rxRate, txTotal, rxTotal);
                    return true;
                }
                case TRANSACTION_trafficPersisted: {
                    data.enforceInterface(DESCRIPTOR);
                    int profileId = data.readInt();
                    this.trafficPersisted(profileId);
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IShadowsocksServiceCallback {
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void stateChanged(int state, String profileName, String msg) throws RemoteException {
                // Only a data parcel is needed, because a one-way transact takes a null reply.
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    data.writeString(profileName);
                    data.writeString(msg);
                    // This method declares RemoteException, so a failing transact propagates
                    // directly with no rethrow; trafficUpdated declares none and goes through
                    // rethrow instead.
                    binder.transact(Stub.TRANSACTION_stateChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void trafficUpdated(int profileId, long txRate, long rxRate, long txTotal, long rxTotal) {
                try {
                    final Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(profileId);
                        data.writeLong(txRate);
                        data.writeLong(rxRate);
                        data.writeLong(txTotal);
                        data.writeLong(rxTotal);
                        // The order profileId, txRate, rxRate, txTotal, rxTotal is what Stub reads
                        // back.
                        binder.transact(Stub.TRANSACTION_trafficUpdated, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            @Override
            public void trafficPersisted(int profileId) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(profileId);
                    binder.transact(Stub.TRANSACTION_trafficPersisted, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            // 不声明受检异常而原样抛出
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The unchecked cast to T does nothing at run time, so the exception escapes as
                // is; the return type only lets callers use "throw rethrow(...)".
                throw (T) thrown;
            }
        }
    }
}
