/**
 * Stand-in for ics-openvpn's ProfileManager: builds the profile of one start from the app's
 * connect bundle and keeps it as the current one.
 */
package de.blinkt.openvpn.core;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();
    private static boolean lastSuccessUdp = true;
    private VpnProfile profile;

    public static ProfileManager getInstance() {
        return instance;
    }

    public VpnProfile getVpnProfile() {
        return profile;
    }

    /** The protocol of the connection at index of the current profile is tried first next time. */
    public static void setLastOpenVpnSuccessProtocol(int index) {
        lastSuccessUdp = instance.profile.mConnections[index].mUseUdp;
    }

    /**
     * connectType 1 tries the UDP ports, 2 the TCP ports, 0 both, alternating, starting with the
     * protocol that last succeeded. Null when there is no host or no port.
     */
    public VpnProfile createVpnProfile(Bundle bundle, int connectType) {
        String host = bundle.getString("bundle_host");
        List<Integer> udp = connectType == 2 ? null : bundle.getIntegerArrayList("bundle_udp_ports");
        List<Integer> tcp = connectType == 1 ? null : bundle.getIntegerArrayList("bundle_tcp_ports");
        List<Connection> connections = new ArrayList<>();
        int count = Math.max(udp == null ? 0 : udp.size(), tcp == null ? 0 : tcp.size());
        for (int i = 0; i < count; i++) {
            add(connections, host, lastSuccessUdp ? udp : tcp, i, lastSuccessUdp);
            add(connections, host, lastSuccessUdp ? tcp : udp, i, !lastSuccessUdp);
        }
        if (host == null || host.isEmpty() || connections.isEmpty()) {
            return null;
        }
        profile = new VpnProfile();
        profile.mConnections = connections.toArray(new Connection[0]);
        return profile;
    }

    private static void add(List<Connection> connections, String host, List<Integer> ports, int i, boolean udp) {
        if (ports != null && i < ports.size()) {
            Connection connection = new Connection();
            connection.mServerName = host;
            connection.mServerPort = String.valueOf(ports.get(i));
            connection.mUseUdp = udp;
            connections.add(connection);
        }
    }
}
