/*
 * Measures server latency by running the system ping once and parsing the average from its summary
 * line. The result, or 1000 on failure, is stored on the ServerBean together with a timestamp. The
 * host is checked against a strict pattern before it goes into the shell command. The class also
 * builds an init request URL from the locale, app version, package name, device ID, saved country
 * and first install time, encodes it with HexCodec and appends it to the given domain.
 */
package com.free.allconnect.diagnostics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.blankj.utilcode.util.Utils;
import com.free.allconnect.bean.ServerBean;
import com.free.base.action.HexCodec;

import java.util.Locale;

/**
 * 服务器ping测试 获取pingTime
 */
public class ServerPinger {

    /**
     * 以ping命令的方式来进行测试出一个链路延时
     */
    public static void pingServer(ServerBean serverBean) {
        try {
            String ret = pingHost(serverBean.getHost());
            // For example, "rtt min/avg/max/mdev = 12.3/15.6/18.9/0.5 ms": the extra +1 makes the
            // substring start at "2.3/15.6/…", split gives "15.6" at index 1, and floor and round
            // give 15.
            if (ret.contains("min/avg/max/mdev = ")) {
                int avgPingStartIndex = ret.indexOf("min/avg/max/mdev = ") + "min/avg/max/mdev = ".length() + 1;
                final String avgPingResult = ret.substring(avgPingStartIndex);
                final String avgPing = avgPingResult.split("/")[1];
                double avgDouble = Double.parseDouble(avgPing);
                long pingTime = Math.round(Math.floor(avgDouble));
                serverBean.setPingTime(pingTime);
            } else {
                // 1000 is stored when there is no summary line, as happens for an unreachable
                // host, an invalid host or the blocked device, so these servers sort after
                // reachable ones by ping.
                serverBean.setPingTime(1000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
            serverBean.setPingTime(1000L);
        } finally {
            // Runs on every path, so the timestamp always marks the last attempt.
            serverBean.setPingTimestamp(System.currentTimeMillis());
        }
    }

    private static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    private static String getCountry(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getCountry();
    }

    /**
     * The country parameter uses the saved "country" preference and falls back to the locale
     * region. The encoded string is appended directly to domain, so domain must supply whatever
     * comes before the query.
     */
    public static String buildInitUrl(String domain) {
        String param = "";
        param += "m=init";
        param += TextUtils.concat("&lang=", getLanguage(Utils.getApp()));
        param += TextUtils.concat("&region=", getCountry(Utils.getApp()));
        param += TextUtils.concat("&ver=", String.valueOf(AppUtils.getAppVersionCode()));
        param += TextUtils.concat("&pk=", AppUtils.getAppPackageName());
        param += TextUtils.concat("&uuid=", DeviceIdUtils.getDeviceId());
        param += TextUtils.concat("&country=", SPUtils.getInstance().getString("country", getCountry(Utils.getApp())));
        param += TextUtils.concat("&firstInstallTime=", String.valueOf(getAppInstallTime()));
        return domain + HexCodec.encode(param);
    }

    public static long getFirstInstallTime(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
            return packageInfo.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 means the package info could not be read.
        return -1L;
    }

    public static long getAppInstallTime() {
        return getFirstInstallTime(Utils.getApp(), AppUtils.getAppPackageName());
    }

    /**
     * 仅允许主机名或IP地址作为ping参数，防止命令注入
     */
    private static boolean isSafeHost(String host) {
        // The first character must be a letter, digit, underscore or colon, and dots and hyphens
        // are allowed only after it. So spaces, shell metacharacters and a leading "-" option are
        // rejected. A null host is rejected too.
        return host != null && host.matches("[A-Za-z0-9_:][A-Za-z0-9_.:\\-]*");
    }

    private static String pingHost(String host) {
        // On Samsung devices running API 18, ping is skipped; the returned text has no summary, so
        // pingServer stores 1000.
        if (Build.MANUFACTURER.toLowerCase().contains("samsung") &&
                Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return "samsung device not permitted";
        }
        if (!isSafeHost(host)) {
            return "invalid host";
        }
        // -c 1 sends one echo and -w 1 sets a one-second deadline; false runs the command without
        // root.
        ShellUtils.CommandResult commandResult = ShellUtils.execCmd("ping -c 1 -w 1 " + host, false);
        if (commandResult.result == 0) {
            return commandResult.successMsg;
        } else {
            // When ping exits non-zero, stderr is preferred, and stdout is returned only when
            // stderr is empty.
            if (!TextUtils.isEmpty(commandResult.errorMsg)) {
                return commandResult.errorMsg;
            } else {
                return commandResult.successMsg;
            }
        }
    }

    /**
     * Works like pingHost without the device check and returns the raw output for display.
     */
    public static String execPing(String host) {
        if (!isSafeHost(host)) {
            return "invalid host";
        }
        ShellUtils.CommandResult commandResult = ShellUtils.execCmd("ping -c 1 -w 1 " + host, false);
        if (commandResult.result == 0) {
            return commandResult.successMsg;
        } else {
            if (!TextUtils.isEmpty(commandResult.errorMsg)) {
                return commandResult.errorMsg;
            } else {
                return commandResult.successMsg;
            }
        }
    }
}
