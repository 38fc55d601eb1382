/** Stand-in for ics-openvpn's VPNLaunchHelper: starts OpenVPNService on the given profile. */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

public class VPNLaunchHelper {
    public static void startOpenVpn(VpnProfile startprofile, Context context) {
        OpenVPNService.pending = startprofile;
        context.startService(new Intent(context, OpenVPNService.class));
    }
}
