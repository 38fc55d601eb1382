/**
 * Stand-in for ics-openvpn's OpenVPNService. Started, it tries the connections of the profile
 * given to VPNLaunchHelper in order with a plain TCP connect to host and port (no tunnel), and
 * reports through VpnStatus, on the main thread: connecting, then connected at the first one
 * reached, "RECONNECTING" before each next try, and not connected when none is reached. The
 * action com.free.base.ACTION_STOP ends the connection (or the attempt) and reports not connected.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class OpenVPNService extends VpnService {
    static VpnProfile pending;
    private static int generation;
    private static boolean active;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.free.base.ACTION_STOP".equals(intent.getAction())) {
            if (active) {
                generation++;
                active = false;
                VpnStatus.logInfo("Disconnected");
                VpnStatus.updateState("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
            }
            stopSelf();
        } else if (pending != null) {
            active = true;
            VpnStatus.updateState("VPN_GENERATE_CONFIG", "", ConnectionStatus.LEVEL_START);
            attempt(pending.mConnections, 0, ++generation);
        }
        return START_NOT_STICKY;
    }

    /** Tries connections[i] off the main thread, then goes on with the result on the main thread. */
    private static void attempt(final Connection[] connections, final int i, final int run) {
        final Connection connection = connections[i];
        final String target = connection.mServerName + ":" + connection.mServerPort + (connection.mUseUdp ? " (UDP)" : " (TCP)");
        VpnStatus.logInfo("Connecting to " + target);
        VpnStatus.updateState("WAIT", "", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final String error = reach(connection.mServerName, Integer.parseInt(connection.mServerPort));
            main.post(() -> {
                if (run != generation) {
                    return;
                }
                if (error == null) {
                    VpnStatus.logInfo("Connected to " + target);
                    VpnStatus.updateState("CONNECTED", "SUCCESS," + target, ConnectionStatus.LEVEL_CONNECTED);
                    return;
                }
                VpnStatus.logError("Connect to " + target + " failed: " + error);
                if (i + 1 < connections.length) {
                    VpnStatus.updateState("RECONNECTING", error, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
                    attempt(connections, i + 1, run);
                } else {
                    active = false;
                    VpnStatus.updateState("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
                }
            });
        }).start();
    }

    /** Null when host:port accepts a TCP connection within 3 s, else the reason. */
    private static String reach(String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 3000);
            return null;
        } catch (IOException e) {
            return String.valueOf(e.getMessage());
        }
    }
}
