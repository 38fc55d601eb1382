/** Stand-in for ics-openvpn's Connection: one server address and port of a profile. */
package de.blinkt.openvpn.core;

public class Connection {
    public String mServerName;
    public String mServerPort;
    public boolean mUseUdp;
}
