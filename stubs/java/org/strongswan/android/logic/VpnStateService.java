/**
 * Stand-in for strongSwan's VpnStateService: the bound service that holds the IKEv2 state set by
 * CharonVpnService. The state is static (one engine in the app's process) and changes on the
 * main thread, where the listeners are told.
 */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStateService extends Service {
    private static final List<VpnStateListener> listeners = new CopyOnWriteArrayList<>();
    static State state = State.DISABLED;
    private static ErrorState errorState = ErrorState.NO_ERROR;
    private final IBinder binder = new LocalBinder();

    public enum State {
        DISABLED, CONNECTING, CONNECTED, DISCONNECTING
    }

    public enum ErrorState {
        NO_ERROR, AUTH_FAILED, PEER_AUTH_FAILED, LOOKUP_FAILED, UNREACHABLE, GENERIC_ERROR
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    public State getState() {
        return state;
    }

    public ErrorState getErrorState() {
        return errorState;
    }

    static void setState(State newState, ErrorState newErrorState) {
        state = newState;
        errorState = newErrorState;
        for (VpnStateListener listener : listeners) {
            listener.stateChanged();
        }
    }
}
