/*
 * A single instance that reads and writes values under fixed string keys, passing each one to the
 * object returned by a_2.b.b(). It keeps ad placements, the best, optional and selected servers,
 * per-app proxy lists, the first install time and a connection counter. Servers and ad lists are
 * stored as their toString() text and rebuilt by Server.Companion.parse/parseList or
 * AdInfo.Companion.parseList, so the two forms must stay compatible. saveAdPlacements writes keys
 * shaped platform-place, and getFirebaseAds later reads them with a "firebase-" or "api-" prefix.
 * connectSelectedServer turns a Server into a shadowsocks Profile.
 */
package com.drarilia.barandovpn.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ads.AdInfo;
import com.common.ads.AdSource;
import com.ads.AdStyle;
import com.a.b.Logger;
import com.drarilia.barandovpn.model.AdPlacement;
import com.drarilia.barandovpn.model.ProxyPort;
import com.drarilia.barandovpn.model.Server;
import com.github.shadowsocks.c.a_2;
import com.github.shadowsocks.database.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置信息：该模块依赖于 shadowsocks
 */

public final class Config {

    /**
     * The only instance; the private constructor below stops anything else from creating another.
     */
    public static final Config INSTANCE = new Config();

    private Config() {}

    // ====== 广告相关 ======
    private void storeAdConfig(String flag, String place, AdStyle style, Integer adStatus, List<com.drarilia.barandovpn.model.AdSource> argSources) {
        // Builds one AdInfo per source, all with the placement's style, then writes the list's
        // toString() under flag + "-" + place; platform "android" and place "start" give the key
        // "android-start".
        List<AdInfo> sources = new ArrayList<>();
        for (com.drarilia.barandovpn.model.AdSource s : argSources) {
            AdInfo source = new AdInfo();
            source.setId(s.getPlaceId());
            source.setStyle(style);
            // Case-sensitive exact match: "admob" gives Google, "facebook" gives Facebook, and any
            // other name gives Unknown; getName() must be non-null here.
            source.setSource(s.getName().equals("admob") ? AdSource.Google : (s.getName().equals("facebook") ? AdSource.Facebook : AdSource.Unknown));
            // The placement status gates every source: only when adStatus is exactly 1 does a
            // source keep its own status, and null or any other value forces 0 (adStatus 0 with
            // source status 1 stores 0).
            source.setStatus(adStatus != null && adStatus == 1 ? s.getStatus() : 0);
            sources.add(source);
        }
        a_2.b.b().b(flag + "-" + place, sources.toString());
    }
    /** 获取广告数据列表：优先 Firebase 配置，否则 服务端配置 */
    public List<AdInfo> getFirebaseAds(String key) {
        // This key and the "api-" key below share the suffix, so a caller passing "android-start"
        // checks "firebase-android-start" first.
        final String firebaseKey = "firebase-" + key;
        String json = a_2.b.b().a(firebaseKey, null);
        Logger.printDebug("Config", "获取Firebase广告配置");
        // Only a missing value (null) triggers the fallback; a value that is present but empty is
        // still parsed.
        if (json == null) {
            Logger.printDebug("Config", "未找到Firebase广告配置，" + " 获取 Server 配置");
            json = a_2.b.b().d("api-" + key);
        }
        // The caller always gets a list, never null, so it can iterate without checking.
        if (json == null) {
            return new ArrayList<>();
        } else {
            Logger.printDebug("Config", "ads -> " + json );
            return AdInfo.Companion.parseList(json);
        }
    }

    /** 按平台存入广告配置 */
    public void saveAdPlacements(String platform, List<AdPlacement> data) {
        Logger.printDebug("Config", "保存 " + platform + " 的广告");
        for (AdPlacement p : data) {
            // Only these four place names are stored; any other name is skipped without notice,
            // and getPlace() must be non-null for the string switch. Three places use Interstitial
            // and only "firstpage" uses Banner.
            switch (p.getPlace()) {
                case "start": {
                    storeAdConfig(platform, p.getPlace(), AdStyle.Interstitial, p.getStatus(), p.getSources());
                    break;
                }
                case "connect": {
                    storeAdConfig(platform, p.getPlace(), AdStyle.Interstitial, p.getStatus(), p.getSources());
                    break;
                }
                case "unlock": {
                    storeAdConfig(platform, p.getPlace(), AdStyle.Interstitial, p.getStatus(), p.getSources());
                    break;
                }
                case "firstpage": {
                    storeAdConfig(platform, p.getPlace(), AdStyle.Banner, p.getStatus(), p.getSources());
                    break;
                }
            }
        }
    }


    // ====== 服务器相关 ======
    public void setOptimumServer(@Nullable Server server) {    // 设置最优选择
        // A null server is ignored, so whatever was stored before stays.
        if (server != null) {
            String json = server.toString();
            Logger.printDebug("Config", "最优服务: " + json );
            a_2.b.b().b("optimum", json);
        }
    }
    // 获取最优服务
    public Server getOptimumServer() {
        String json = a_2.b.b().a("optimum", null);
        Logger.logInfo("Config", "getOptimumServer: " + json);
        // Returns null when nothing was stored under "optimum".
        return json == null ? null : Server.Companion.parse(json);
    }

    public void setOptionalServers(List<Server> servers) {
        // Null or empty input is ignored and keeps the previous list, so this method cannot clear
        // it.
        if (servers != null && servers.size() > 0) {
            String json = servers.toString();
            Logger.printDebug("Config", "可用服务列表: " + json );
            a_2.b.b().b("optional", json);
        }
    }

    public List<Server> getOptionalServers() {
        String json = a_2.b.b().a("optional", null);
        Logger.logInfo("Config", "getOptionalServers: " + json);
        // An empty list, not null, when nothing is stored.
        return json == null ? new ArrayList<>() : Server.Companion.parseList(json);
    }

    public void setSelectedServer(@NonNull Server server) {
        String json = server.toString();
        Logger.printDebug("Config", "已选服务: " + json);
        a_2.b.b().b("selected", json);
    }
    /** 获取选中的服务器 */
    public Server getSelectedServer() {
        String json = a_2.b.b().a("selected", null);
        Logger.logInfo("Config", "getSelectedServer: " + json);
        return json == null ? null : Server.Companion.parse(json);
    }

    public void connectSelectedServer(Server server) {
        // A server with no proxy ports returns at once and builds no profile.
        int size = server.getPps().size();
        if (size == 0) {
            return;
        }

        // Math.random() * size lies in [0, size), so each port is equally likely to be picked.
        ProxyPort port = server.getPps().get((int) (Math.random() * size));
        Profile profile = new Profile();
        // The id is 1 for every server, whatever server is passed in.
        profile.setId(1);
        profile.setName(server.getCountryName());
        profile.setHost(server.getHost());
        // The port text must be numeric; otherwise parseInt throws NumberFormatException before
        // the profile is handed on.
        profile.setRemotePort(Integer.parseInt(port.getPort()));
        profile.setPassword(port.getPassword());
        profile.setMethod(server.getMethod());
        // Kotlin 默认参数调用：第二个参数取默认值
        com.github.shadowsocks.database.b.a(com.github.shadowsocks.database.b.a_5, profile, false, 2, null);
    }

    public boolean isProxyAllApps() {
        // Defaults to true when the flag was never set.
        return a_2.b.b().a("is_proxy_all_app", true);
    }

    public void setProxyAllApps(boolean flag) {
        a_2.b.b().b("is_proxy_all_app", flag);
    }

    public String getProxyAllowApps() {
        return a_2.b.b().a("proxy_allow_apps", "");
    }

    public void setProxyAllowApps(@NonNull List<String> apps) {
        // Every entry is followed by '\n', so ["a","b"] gives "a\nb\n" and an empty list gives "".
        StringBuilder builder = new StringBuilder();
        for (String app : apps) {
            builder.append(app).append('\n');
        }
        a_2.b.b().b("proxy_allow_apps", builder.toString());
    }

    public String getProxyDisallowApps() {
        return a_2.b.b().a("proxy_disallow_apps", "");
    }

    public void setProxyDisallowApps(@NonNull List<String> apps) {
        StringBuilder builder = new StringBuilder();
        for (String app : apps) {
            builder.append(app).append('\n');
        }
        a_2.b.b().b("proxy_disallow_apps", builder.toString());
    }

    public void clearSelectedServer() {
        // Uses the same "selected" key that setSelectedServer writes and getSelectedServer reads.
        a_2.b.b().e("selected");
    }

    public void markInstallTime() {
        long current = a_2.b.b().a("install_time", -1L);
        // Any value of 0 or less, including the -1 default, counts as unset, so only the first
        // call records the time and later calls leave it alone.
        if (current <= 0) {
            a_2.b.b().b("install_time", System.currentTimeMillis());
        }
    }

    public boolean isInstalledRecently() {
        long last = a_2.b.b().a("install_time", -1L);
        if (last > 0) {
            // 3*24*60*60*1000 = 259,200,000 ms (three days), which fits in an int before the cast;
            // an unset time returns false below.
            return (System.currentTimeMillis() - last) < ((long)(3 * 24 * 60 * 60 * 1000));
        }
        return false;
    }

    public long getConnectedCount() {
        return a_2.b.b().a("connected_num", 0L);
    }

    public void incrementConnectedCount() {
        // Reads the current count and writes it back plus one, so 4 becomes 5; the default of 0
        // makes the first call store 1.
        a_2.b.b().b("connected_num", getConnectedCount() + 1);
    }
}
