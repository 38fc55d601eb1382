/** Stand-in for ics-openvpn's VpnProfile: the connections that one start tries in order. */
package de.blinkt.openvpn.core;

public class VpnProfile {
    public Connection[] mConnections;
}
