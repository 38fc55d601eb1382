package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

/** Stand-in for ics-openvpn's VPNLaunchHelper: starts OpenVPNService on the given profile. */
public class VPNLaunchHelper {
    public static void startOpenVpn(VpnProfile startprofile, Context context) {
        OpenVPNService.pending = startprofile;
        context.startService(new Intent(context, OpenVPNService.class));
    }
}
