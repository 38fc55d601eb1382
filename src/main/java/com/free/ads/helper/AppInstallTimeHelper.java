package com.free.ads.helper;

import android.content.Context;

import com.free.ads.content.ContentIntAd;

public class AppInstallTimeHelper {

    /**
     * First install time of the package in ms; 0 (read as "now" by AdParamHelper) when it is not
     * found.
     */
    public static long getFirstInstallTime(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public static void installApp(Context context, String pkg) {
        ContentIntAd.jumpPlayStore(context, pkg);
    }
}
