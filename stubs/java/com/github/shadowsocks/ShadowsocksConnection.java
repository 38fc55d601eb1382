/**
 * Stand-in for the shadowsocks core's service connection. connect() binds the status service
 * (SSVpnService, an explicit intent without action) from the callback, which is also a Context, and
 * hands it the IShadowsocksService; disconnect() unbinds.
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

/**
 * connect and disconnect act only when the bound flag changes, so repeated calls are harmless;
 * onServiceConnected links the death watch and registers the service callback before handing the
 * service on, and disconnect undoes both, while a binder is held, before unbinding.
 */
public class ShadowsocksConnection implements ServiceConnection {

    /** The connection's callback; binderDied is called when getListenForDeath() asks for it. */
    public interface Interface extends IBinder.DeathRecipient {
        boolean getListenForDeath();

        IShadowsocksServiceCallback getServiceCallback();

        ShadowsocksConnection getConnection();

        void onServiceConnected(IShadowsocksService service);

        void onServiceDisconnected();
    }

    private final Interface callback;
    private boolean bound;
    private IBinder binder;

    public ShadowsocksConnection(Interface callback) {
        this.callback = callback;
    }

    public void connect() {
        if (!bound) {
            bound = true;
            Context context = (Context) callback;
            context.bindService(new Intent(context, SSVpnService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    public void disconnect() {
        if (bound) {
            bound = false;
            if (binder != null) {
                if (callback.getServiceCallback() != null) {
                    IShadowsocksService.Stub.asInterface(binder).unregisterCallback(callback.getServiceCallback());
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
                service.registerCallback(callback.getServiceCallback());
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
