// Stand-in for blankj utilcode 1.x: AppUtils, the app's and other packages' info from the
// PackageManager, and starting an app or its settings page.
package com.blankj.utilcode.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;

public final class AppUtils {
    private AppUtils() {
    }

    public static String getAppPackageName() {
        return Utils.getApp().getPackageName();
    }

    public static Drawable getAppIcon() {
        return Utils.getApp().getApplicationInfo().loadIcon(Utils.getApp().getPackageManager());
    }

    public static String getAppName() {
        return Utils.getApp().getApplicationInfo().loadLabel(Utils.getApp().getPackageManager()).toString();
    }

    public static int getAppVersionCode() {
        AppInfo info = getAppInfo();
        return info == null ? -1 : info.getVersionCode();
    }

    public static String getAppVersionName() {
        AppInfo info = getAppInfo();
        return info == null ? "" : info.getVersionName();
    }

    public static AppInfo getAppInfo() {
        return getAppInfo(getAppPackageName());
    }

    public static AppInfo getAppInfo(String packageName) {
        PackageManager pm = Utils.getApp().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            ApplicationInfo ai = pi.applicationInfo;
            return new AppInfo(ai.loadLabel(pm).toString(), ai.loadIcon(pm), packageName, pi.versionCode, pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppInstalled(String packageName) {
        return getAppInfo(packageName) != null;
    }

    public static void launchApp(String packageName) {
        Utils.getApp().startActivity(IntentUtils.getLaunchAppIntent(packageName));
    }

    public static void launchAppDetailsSettings(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        Utils.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * This stub's AppInfo holds only the name, icon, package name, version code and version name;
     * the library's AppInfo also carries the package path and whether the app is a system app.
     */
    public static class AppInfo {
        private final String name;
        private final Drawable icon;
        private final String packageName;
        private final int versionCode;
        private final String versionName;

        AppInfo(String name, Drawable icon, String packageName, int versionCode, String versionName) {
            this.name = name;
            this.icon = icon;
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.versionName = versionName;
        }

        public String getName() {
            return name;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }
    }
}
