/*
 * Binder interface between the app and the background service. Stub runs in the service: it
 * decodes each incoming transaction by its code and calls the matching abstract method. Proxy runs
 * in the client: it writes the interface token and arguments in the same order Stub reads them and
 * sends them through the remote IBinder. asInterface picks between the two, returning a local Stub
 * directly and wrapping any other binder in a Proxy. getState and getProfileName wait for a reply,
 * while the four callback methods are sent one-way. Transaction codes, the descriptor and argument
 * order must match on both sides.
 */
package com.github.shadowsocks.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 后台服务接口
 */
public interface IShadowsocksService extends IInterface {

    int getState();
    String getProfileName() throws RemoteException;
    // 以下四个方法将回调接口传给服务端
    void registerCallback(IShadowsocksServiceCallback cb) throws RemoteException;
    void startListeningForBandwidth(IShadowsocksServiceCallback cb);
    void stopListeningForBandwidth(IShadowsocksServiceCallback cb);
    void unregisterCallback(IShadowsocksServiceCallback cb);

    // 抽象类
    abstract class Stub extends Binder implements IShadowsocksService {

        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact;
         * both processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.github.shadowsocks.aidl.IShadowsocksService";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order; renumbering them breaks
         * any peer built with the old numbers.
         */
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getProfileName = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_startListeningForBandwidth = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stopListeningForBandwidth = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it, which lets asInterface skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IShadowsocksService asInterface(IBinder service) {
            // A null binder gives a null interface, so callers must check the result.
            if (service == null) {
                return null;
            }
            // A local object of the right type is used directly with no parceling; anything else,
            // including a binder from another process, is wrapped in a Proxy.
            IInterface iin = service.queryLocalInterface(DESCRIPTOR);
            return iin == null || !(iin instanceof IShadowsocksService)
                    ? new Proxy(service)
                    : (IShadowsocksService) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without calling any method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getState: {
                    // enforceInterface throws SecurityException when the token Proxy wrote does
                    // not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int state = this.getState();
                    // writeNoException must come before the value, because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                }
                case TRANSACTION_getProfileName: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = this.getProfileName();
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Callback calls write no reply, because Proxy sends them with FLAG_ONEWAY.
                    // A null binder gives a null callback here.
                    this.registerCallback(IShadowsocksServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_startListeningForBandwidth: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startListeningForBandwidth(IShadowsocksServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_stopListeningForBandwidth: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopListeningForBandwidth(IShadowsocksServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterCallback(IShadowsocksServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IShadowsocksService {
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public int getState() {
                try {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    final Parcel data = Parcel.obtain(); final Parcel reply = Parcel.obtain();
                    int state;
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        binder.transact(Stub.TRANSACTION_getState, data, reply, 0);
                        // Rethrows any exception the service wrote into the reply; it must precede
                        // readInt to match the writeNoException-then-writeInt order in Stub.
                        reply.readException();
                        state = reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                    return state;
                } catch (Throwable thrown) {
                    // Lets RemoteException and other checked exceptions escape getState(), which declares
                    // none.
                    throw rethrow(thrown);
                }
            }

            @Override
            public String getProfileName() throws RemoteException {
                // This method declares RemoteException, so it needs no rethrow wrapper, unlike
                // getState.
                final Parcel data = Parcel.obtain(); final Parcel reply = Parcel.obtain();
                String name;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(Stub.TRANSACTION_getProfileName, data, reply, 0);
                    reply.readException();
                    name = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return name;
            }

            @Override
            public void registerCallback(IShadowsocksServiceCallback cb) {
                try {
                    final Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        // A null callback is sent as a null binder, which Stub's asInterface turns
                        // back into null.
                        data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                        // FLAG_ONEWAY: transact returns without waiting for the service,
                        // so there is no reply parcel to read or recycle.
                        binder.transact(Stub.TRANSACTION_registerCallback, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            @Override
            public void startListeningForBandwidth(IShadowsocksServiceCallback cb) {
                try {
                    final Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                        binder.transact(Stub.TRANSACTION_startListeningForBandwidth, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            @Override
            public void stopListeningForBandwidth(IShadowsocksServiceCallback cb) {
                try {
                    final Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                        // Same one-way pattern as registerCallback; only the transaction code
                        // differs.
                        binder.transact(Stub.TRANSACTION_stopListeningForBandwidth, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            @Override
            public void unregisterCallback(IShadowsocksServiceCallback cb) {
                try {
                    final Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                        binder.transact(Stub.TRANSACTION_unregisterCallback, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            // 不声明受检异常而原样抛出
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // Because of erasure the cast to T is not checked, so the original exception is
                // thrown unchanged; the RuntimeException return type lets callers write "throw
                // rethrow(...)" so the compiler sees that the path ends there.
                throw (T) thrown;
            }
        }
    }
}
