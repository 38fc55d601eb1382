package de.blinkt.openvpn.core;

/** Stand-in for ics-openvpn's VpnProfile: the connections that one start tries in order. */
public class VpnProfile {
    public Connection[] mConnections;
}
