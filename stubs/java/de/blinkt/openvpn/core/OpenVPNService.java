package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in for ics-openvpn's OpenVPNService. Started, it tries the connections of the profile
 * given to VPNLaunchHelper in order with a plain TCP connect to host and port (no tunnel), and
 * reports through VpnStatus: connecting, then connected at the first one reached,
 * "RECONNECTING" before each next try, and not connected when none is reached. The action
 * com.free.base.ACTION_STOP ends the connection (or the attempt) and reports not connected.
 */
public class OpenVPNService extends VpnService {
    static VpnProfile pending;
    private static int generation;
    private static boolean active;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.free.base.ACTION_STOP".equals(intent.getAction())) {
            stopVpn();
            stopSelf();
        } else if (pending != null) {
            start(pending);
        }
        return START_NOT_STICKY;
    }

    private static void start(final VpnProfile profile) {
        final int run;
        synchronized (OpenVPNService.class) {
            run = ++generation;
            active = true;
        }
        new Thread(() -> {
            VpnStatus.updateState("VPN_GENERATE_CONFIG", "", ConnectionStatus.LEVEL_START);
            Connection[] connections = profile.mConnections;
            for (int i = 0; i < connections.length; i++) {
                Connection connection = connections[i];
                String target = connection.mServerName + ":" + connection.mServerPort + (connection.mUseUdp ? " (UDP)" : " (TCP)");
                VpnStatus.logInfo("Connecting to " + target);
                VpnStatus.updateState("WAIT", "", ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
                String error = reach(connection.mServerName, Integer.parseInt(connection.mServerPort));
                synchronized (OpenVPNService.class) {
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
                    }
                }
            }
            synchronized (OpenVPNService.class) {
                if (run == generation) {
                    active = false;
                    VpnStatus.updateState("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
                }
            }
        }).start();
    }

    private static synchronized void stopVpn() {
        if (active) {
            generation++;
            active = false;
            VpnStatus.logInfo("Disconnected");
            VpnStatus.updateState("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        }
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
