/**
 * Stand-in for the shadowsocks core's VPN service. Started with KEY_SERVER and KEY_SERVER_PORT
 * (KEY_METHOD, KEY_PASSWORD and KEY_NAME go with them), it tries server:port with a plain TCP
 * connect (no proxy, no tunnel) and tells the callbacks registered on its status binder the state:
 * 1 (connecting), then 2 (connected) when reached, or 4 (stopped, with the reason) when not. The
 * broadcast com.github.shadowsocks.CLOSE stops it: 3 (stopping), then 4. Bound with any intent
 * but the platform's VpnService one, it returns the status binder, an IShadowsocksService.
 * The state is static (one engine in the app's process) and changes on the main thread.
 */
package com.github.shadowsocks.bg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SSVpnService extends VpnService {
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int STOPPING = 3;
    private static final int STOPPED = 4;
    private static final List<IShadowsocksServiceCallback> callbacks = new CopyOnWriteArrayList<>();
    private static int state;
    private static String profileName;
    private static int generation;
    private static BroadcastReceiver closeReceiver;

    /** The status binder: state, profile name, and the callbacks told of state changes. */
    private static final IShadowsocksService.Stub status = new IShadowsocksService.Stub() {
        @Override
        public int getState() {
            return state;
        }

        @Override
        public String getProfileName() {
            return profileName;
        }

        @Override
        public void registerCallback(IShadowsocksServiceCallback cb) {
            if (!callbacks.contains(cb)) {
                callbacks.add(cb);
            }
        }

        @Override
        public void unregisterCallback(IShadowsocksServiceCallback cb) {
            callbacks.remove(cb);
        }

        @Override
        public void startListeningForBandwidth(IShadowsocksServiceCallback cb) {
        }

        @Override
        public void stopListeningForBandwidth(IShadowsocksServiceCallback cb) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return status;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("KEY_SERVER") != null) {
            start(getApplicationContext(), intent.getStringExtra("KEY_SERVER"), intent.getIntExtra("KEY_SERVER_PORT", 0), intent.getStringExtra("KEY_NAME"));
        }
        return START_NOT_STICKY;
    }

    /** Reports connecting, tries server:port off the main thread, then reports on the main thread. */
    private static void start(final Context app, final String server, final int port, String name) {
        final int run = ++generation;
        profileName = name;
        if (closeReceiver == null) {
            closeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    stop(app);
                }
            };
            app.registerReceiver(closeReceiver, new IntentFilter("com.github.shadowsocks.CLOSE"));
        }
        changeState(CONNECTING, null);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String reason = null;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(server, port), 3000);
            } catch (IOException e) {
                reason = String.valueOf(e.getMessage());
            }
            final String error = reason;
            main.post(() -> {
                if (run == generation) {
                    if (error != null) {
                        unregister(app);
                    }
                    changeState(error == null ? CONNECTED : STOPPED, error);
                }
            });
        }).start();
    }

    private static void stop(Context app) {
        generation++;
        unregister(app);
        if (state == CONNECTING || state == CONNECTED) {
            changeState(STOPPING, null);
            changeState(STOPPED, null);
        }
    }

    private static void unregister(Context app) {
        if (closeReceiver != null) {
            app.unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    private static void changeState(int newState, String msg) {
        state = newState;
        for (IShadowsocksServiceCallback callback : callbacks) {
            try {
                callback.stateChanged(newState, profileName, msg);
            } catch (RemoteException ignored) {
            }
        }
    }
}
