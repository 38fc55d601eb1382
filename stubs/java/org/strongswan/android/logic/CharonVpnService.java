/**
 * Stand-in for strongSwan's CharonVpnService. Started with the extras gateway, username,
 * password and name, it tries the gateway's IKE port 4500 with a plain TCP connect (no IKE, no
 * tunnel) and sets VpnStateService's state: CONNECTING, then CONNECTED when reached, or
 * CONNECTING with ErrorState UNREACHABLE (LOOKUP_FAILED for an unknown host) when not. An intent
 * without extras disconnects: DISCONNECTING, then DISABLED. Each change is logged to
 * files/ikev2.log, which the app's error report reads.
 */
package org.strongswan.android.logic;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.strongswan.android.logic.VpnStateService.ErrorState;
import org.strongswan.android.logic.VpnStateService.State;

public class CharonVpnService extends VpnService {
    private static final int IKE_PORT = 4500;
    private static int generation;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        File log = new File(getFilesDir(), "ikev2.log");
        if (intent != null && intent.getStringExtra("gateway") != null) {
            connect(intent.getStringExtra("gateway"), intent.getStringExtra("name"), log);
        } else {
            disconnect(log);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /** Reports connecting, tries the gateway off the main thread, then reports on the main thread. */
    private static void connect(final String gateway, final String name, final File log) {
        final int run = ++generation;
        report(State.CONNECTING, ErrorState.NO_ERROR, name + ": connecting to " + gateway + ":" + IKE_PORT, log);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ErrorState error = ErrorState.NO_ERROR;
            String reason = "";
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(gateway, IKE_PORT), 3000);
            } catch (UnknownHostException e) {
                error = ErrorState.LOOKUP_FAILED;
                reason = String.valueOf(e.getMessage());
            } catch (IOException e) {
                error = ErrorState.UNREACHABLE;
                reason = String.valueOf(e.getMessage());
            }
            final ErrorState result = error;
            final String line = name + ": " + (error == ErrorState.NO_ERROR ? "connected" : "failed: " + reason);
            main.post(() -> {
                if (run == generation) {
                    report(result == ErrorState.NO_ERROR ? State.CONNECTED : State.CONNECTING, result, line, log);
                }
            });
        }).start();
    }

    private static void disconnect(File log) {
        generation++;
        if (VpnStateService.state != State.DISABLED) {
            report(State.DISCONNECTING, ErrorState.NO_ERROR, "disconnecting", log);
            report(State.DISABLED, ErrorState.NO_ERROR, "disconnected", log);
        }
    }

    private static void report(State state, ErrorState error, String line, File log) {
        try (FileWriter out = new FileWriter(log, true)) {
            out.write(System.currentTimeMillis() + " " + state + " " + error + " " + line + "\n");
        } catch (IOException ignored) {
        }
        VpnStateService.setState(state, error);
    }
}
