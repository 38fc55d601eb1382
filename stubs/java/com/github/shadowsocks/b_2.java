/**
 * Stand-in for the shadowsocks core's service connection, under the obfuscated names the app
 * uses. a() binds the status service (SSVpnService, an explicit intent without action) from the
 * callback, which is also a Context, and hands it the IShadowsocksService; b() unbinds.
 */
package com.github.shadowsocks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;
import com.github.shadowsocks.bg.SSVpnService;

public class b_2 implements ServiceConnection {

    /** The connection's callback; binderDied is called when getListenForDeath() asks for it. */
    public interface b_3 extends IBinder.DeathRecipient {
        boolean getListenForDeath();

        IShadowsocksServiceCallback getServiceCallback();

        b_2 getConnection();

        void onServiceConnected(IShadowsocksService service);

        void onServiceDisconnected();
    }

    private final b_3 callback;
    private boolean bound;
    private IBinder binder;

    public b_2(b_3 callback) {
        this.callback = callback;
    }

    public void a() {
        if (!bound) {
            bound = true;
            Context context = (Context) callback;
            context.bindService(new Intent(context, SSVpnService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    public void b() {
        if (bound) {
            bound = false;
            if (binder != null) {
                if (callback.getServiceCallback() != null) {
                    IShadowsocksService.Stub.asInterface(binder).b(callback.getServiceCallback());
                }
                if (callback.getListenForDeath()) {
                    binder.unlinkToDeath(callback, 0);
                }
                binder = null;
            }
            ((Context) callback).unbindService(this);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.binder = binder;
        IShadowsocksService service = IShadowsocksService.Stub.asInterface(binder);
        try {
            if (callback.getListenForDeath()) {
                binder.linkToDeath(callback, 0);
            }
            if (callback.getServiceCallback() != null) {
                service.a(callback.getServiceCallback());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        callback.onServiceConnected(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binder = null;
        callback.onServiceDisconnected();
    }
}
