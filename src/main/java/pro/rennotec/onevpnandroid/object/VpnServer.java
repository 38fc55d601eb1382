/*
 * Holds one server's address, name, VPN type and owning Location. It derives a latency figure by
 * resolving the address and passing it with 1000 to com.a.a.a.b.a, with -1 meaning no usable
 * result.
 */
package pro.rennotec.onevpnandroid.object;

import com.a.a.a.a;
import com.a.a.b;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class VpnServer {

    private String address;
    private Location location;
    private String name;
    private String vpnType;

    public String getAddress() {
        return address;
    }

    /**
     * Returns -1 when the host can't be resolved, the call returns null, or its d field is 0.
     * Otherwise it returns d widened to double. InetAddress.getByName may perform a DNS lookup, so
     * startPing calls this on a background thread.
     */
    public double getLatency() {
        double latency = -1.0;
        try {
            String ipAddress = this.getAddress();
            b pingOpts = new b();
            pingOpts.a = InetAddress.getByName(ipAddress);
            pingOpts.b = 1000;
            pingOpts.c = false;
            a pingResult = com.a.a.a.b.a(pingOpts.a, pingOpts.b);
            if (pingResult != null) {
                if (pingResult.d == 0.0F) {
                    latency = -1.0;
                } else {
                    latency = pingResult.d;
                }
            }
        } catch (UnknownHostException e) {
            // an unresolvable host keeps the -1 latency
        }
        return latency;
    }

    public Location getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getVpnType() {
        return vpnType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVpnType(String vpnType) {
        this.vpnType = vpnType;
    }


}
