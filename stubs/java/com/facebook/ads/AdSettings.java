// Stand-in for Facebook Audience Network: AdSettings; test devices are written to the log.
package com.facebook.ads;

import android.util.Log;

public final class AdSettings {
    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
        Log.i("AdSettings", "test device " + deviceIdHash);
    }
}
