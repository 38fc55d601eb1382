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

    int a();
    String b() throws RemoteException;
    // 以下四个方法将回调接口传给服务端
    void a(IShadowsocksServiceCallback cb) throws RemoteException;
    void b(IShadowsocksServiceCallback cb);
    void c(IShadowsocksServiceCallback cb);
    void d(IShadowsocksServiceCallback cb);

    // 抽象类
    abstract class Stub extends Binder implements IShadowsocksService {

        private static final String DESCRIPTOR = "com.github.shadowsocks.aidl.IShadowsocksService";
        static final int TRANSACTION_QUERY_INT = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_QUERY_STRING = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_CALLBACK_FIRST = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_CALLBACK_SECOND = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_CALLBACK_THIRD = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_CALLBACK_FOURTH = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object when the
            // caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IShadowsocksService asInterface(IBinder service) {
            if (service == null) {
                return null;
            }
            // Same-process callers get the implementation directly; any other binder is wrapped in
            // a Proxy that marshals calls.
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
                // Answers the framework's descriptor query without checking an interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_QUERY_INT: {
                    // Rejects a parcel whose token does not match DESCRIPTOR; Proxy writes that
                    // token first with writeInterfaceToken.
                    data.enforceInterface(DESCRIPTOR);
                    int state = this.a();
                    // The no-exception header must come before the value, because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                }
                case TRANSACTION_QUERY_STRING: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = this.b();
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                }
                case TRANSACTION_CALLBACK_FIRST: {
                    data.enforceInterface(DESCRIPTOR);
                    // Callback calls write no reply, because Proxy sends them with FLAG_ONEWAY.
                    // A null binder gives a null callback here.
                    this.a(IShadowsocksServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_CALLBACK_SECOND: {
                    data.enforceInterface(DESCRIPTOR);
                    this.b(IShadowsocksServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_CALLBACK_THIRD: {
                    data.enforceInterface(DESCRIPTOR);
                    this.c(IShadowsocksServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_CALLBACK_FOURTH: {
                    data.enforceInterface(DESCRIPTOR);
                    this.d(IShadowsocksServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
            }
            // Unknown codes go to Binder, which returns false for them.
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
            public int a() {
                try {
                    // Both parcels are recycled in finally, so they are released even when
                    // transact or a read throws.
                    final Parcel data = Parcel.obtain(); final Parcel reply = Parcel.obtain();
                    int state;
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        binder.transact(Stub.TRANSACTION_QUERY_INT, data, reply, 0);
                        reply.readException();
                        state = reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                    return state;
                } catch (Throwable thrown) {
                    // Lets RemoteException and other checked exceptions escape a(), which declares
                    // none.
                    throw rethrow(thrown);
                }
            }

            @Override
            public String b() throws RemoteException {
                final Parcel data = Parcel.obtain(); final Parcel reply = Parcel.obtain();
                String name;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(Stub.TRANSACTION_QUERY_STRING, data, reply, 0);
                    reply.readException();
                    name = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return name;
            }

            @Override
            public void a(IShadowsocksServiceCallback cb) {
                try {
                    final Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        // A null callback is sent as a null binder, and the receiving side's
                        // asInterface turns it back into null.
                        data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                        // FLAG_ONEWAY: transact returns without waiting for the service,
                        // so there is no reply parcel to read or recycle.
                        binder.transact(Stub.TRANSACTION_CALLBACK_FIRST, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            @Override
            public void b(IShadowsocksServiceCallback cb) {
                try {
                    final Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                        binder.transact(Stub.TRANSACTION_CALLBACK_SECOND, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            @Override
            public void c(IShadowsocksServiceCallback cb) {
                try {
                    final Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                        binder.transact(Stub.TRANSACTION_CALLBACK_THIRD, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            @Override
            public void d(IShadowsocksServiceCallback cb) {
                try {
                    final Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                        binder.transact(Stub.TRANSACTION_CALLBACK_FOURTH, data, null, IBinder.FLAG_ONEWAY);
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
                throw (T) thrown;
            }
        }
    }
}
