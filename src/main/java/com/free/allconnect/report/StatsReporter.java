/*
 * Builds Firebase Analytics events for connection results, rating prompts and page views.
 * Connection events read the current server, country, mode, protocol and port from
 * ServerConfigManager, and each one adds the app version. Every method catches all exceptions and
 * only prints them, so a reporting failure never reaches the caller; the event is just not logged.
 */
package com.free.allconnect.report;

import android.os.Bundle;
import android.text.TextUtils;

import com.b.logging.Logger;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.bean.ServerBean;
import com.google.firebase.analytics.FirebaseAnalytics;

public class StatsReporter {

    /**
     * 连接VPN成功
     */
    public static void reportConnectSuccess() {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Utils.getApp());

            Bundle bundle = new Bundle();

            //服务器信息
            ServerBean serverBean = ServerConfigManager.getInstance().getCurrentServer();

            // getConnectMode turns the stored mode into a short label, e.g. "connect_mode_ike_vpn"
            // becomes "IKEv2".
            String userCountry = ServerConfigManager.getInstance().getCountryCode();
            String mode = getConnectMode();

            bundle.putString("User_Country", userCountry);//用户国家地区 字符串
            bundle.putString("Mode", mode);//模式 ikev2/auto等
            bundle.putString("Protocol", ServerConfigManager.getInstance().getFinalConnectProtocol());//实际连接协议 字符串
            // If no current server is set, this line throws NullPointerException and the catch
            // below drops the whole event.
            bundle.putString("VPS_Country", serverBean.getCountryName());//服务器地区 字符串
            bundle.putString("VPS_IP", serverBean.getHost());//服务器Ip 字符串
            bundle.putInt("VPS_Port", ServerConfigManager.getInstance().getFinalConnectPort());//服务器使用端口 整数
            bundle.putLong("VPS_Ping", serverBean.getPingTime());//服务器延迟 整数
            bundle.putString("Ver", AppUtils.getAppVersionName());//应用版本名 字符串

            Logger.log("reportConnectSuccessEvent = " + bundle);
            firebaseAnalytics.logEvent("Connect_Ok", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接VPN失败（当连接失败时）
     */
    public static void reportConnectFailed(int errorCode) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Utils.getApp());

            Bundle bundle = new Bundle();

            //服务器信息
            ServerBean serverBean = ServerConfigManager.getInstance().getCurrentServer();

            String userCountry = ServerConfigManager.getInstance().getCountryCode();
            String mode = getConnectMode();

            bundle.putString("User_Country", userCountry);//用户国家地区 字符串
            bundle.putString("Mode", mode);//模式 ikev2/auto等
            bundle.putString("Protocol", ServerConfigManager.getInstance().getFinalConnectProtocol());//实际连接协议 字符串
            bundle.putString("VPS_Country", serverBean.getCountryName());//服务器地区 字符串
            bundle.putString("VPS_IP", serverBean.getHost());//服务器Ip 字符串
            bundle.putInt("VPS_Port", ServerConfigManager.getInstance().getFinalConnectPort());//服务器使用端口 整数
            bundle.putLong("VPS_Ping", serverBean.getPingTime());//服务器延迟 整数
            // The error code is widened to a long, so analytics sees it as an integer parameter,
            // the same as VPS_Ping.
            bundle.putLong("Reason", errorCode);//失败原因 整数
            bundle.putString("Ver", AppUtils.getAppVersionName());//应用版本名 字符串

            Logger.log("reportConnectFailedEvent = " + bundle);
            firebaseAnalytics.logEvent("Connect_Fail", bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rate 页面展示
     */
    public static void reportRateShow(int maxRate, int from) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Utils.getApp());

            Bundle bundle = new Bundle();
            // "Page" carries the rate value, not a page name: callers pass 0 for a dismissal, 1 to
            // 5 for a rating and 100 for an impression, while "From" carries the prompt source
            // code.
            bundle.putInt("Page", maxRate);
            bundle.putInt("From", from);
            bundle.putString("Ver", AppUtils.getAppVersionName());

            Logger.log("reportRateShow = " + bundle);
            firebaseAnalytics.logEvent("Rate_Show", bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面展示
     */
    public static void reportPageShow(String page) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Utils.getApp());

            Bundle bundle = new Bundle();
            bundle.putString("Page", page);
            bundle.putString("Ver", AppUtils.getAppVersionName());

            Logger.log("reportPageShowEvent = " + bundle);
            firebaseAnalytics.logEvent("Page_Show", bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * TextUtils.equals is null-safe, so a null or unknown mode is reported as "Auto" instead of
     * throwing.
     */
    public static String getConnectMode() {
        String mode = ServerConfigManager.getInstance().getCurrentConnectMode();
        if (TextUtils.equals(mode, "connect_mode_ike_vpn")) {
            return "IKEv2";
        } else if (TextUtils.equals(mode, "connect_mode_open_vpn")) {
            return "Open";
        } else if (TextUtils.equals(mode, "connect_mode_open_udp")) {
            return "UDP";
        } else if (TextUtils.equals(mode, "connect_mode_open_tcp")) {
            return "TCP";
        } else if (TextUtils.equals(mode, "connect_mode_ss_vpn")) {
            return "SS";
        }
        return "Auto";
    }
}
