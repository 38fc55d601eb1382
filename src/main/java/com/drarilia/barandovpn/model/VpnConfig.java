/*
 * Replaces the whole configuration from one JSON object in a fixed order: the global cipher method
 * and proxy_port map come first, then the servers, which copy both, then the two filter lists and
 * the ads. Each section is cleared just before it is read, so a missing key leaves that section
 * empty instead of keeping older data. A null argument returns at once and leaves all previous
 * state in place. A failure partway through leaves the sections before it already replaced and the
 * rest as they were.
 */
package com.drarilia.barandovpn.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VpnConfig {
    private List<Server> servers = new ArrayList<>();
    private List<AdPlacement> ads = new ArrayList<>();
    private List<String> langFilters = new ArrayList<>();
    private List<String> btFilters = new ArrayList<>();
    private String method = "aes-256-cfb";
    /**
     * The same ProxyPort objects are added to every server's pps, so changing one entry changes it
     * for all servers.
     */
    private final List<ProxyPort> proxyPorts = new ArrayList<>();

    public final List<Server> getServers() {
        return this.servers;
    }

    public final void load(String str) {
        try {
            // Null input keeps everything from the previous load.
            if (str == null) {
                return;
            }
            JSONObject obj = new JSONObject(str);
            // A missing method key gives an empty string, which every server below then inherits.
            String optString = obj.optString("method");
            Intrinsics.checkExpressionValueIsNotNull(optString, "obj.optString(\"method\")");
            this.method = optString;
            this.proxyPorts.clear();
            // proxy_port maps port to password: {"8388":"x","8389":"y"} gives two ProxyPort
            // entries, and each server gets both.
            JSONObject optObj = obj.optJSONObject("proxy_port");
            if (optObj != null) {
                Iterator<String> keys = optObj.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String it = keys.next();
                        ProxyPort proxyPort = new ProxyPort();
                        Intrinsics.checkExpressionValueIsNotNull(it, "it");
                        proxyPort.setPort(it);
                        optString = optObj.optString(it);
                        Intrinsics.checkExpressionValueIsNotNull(optString, "pp.optString(it)");
                        proxyPort.setPassword(optString);
                        this.proxyPorts.add(proxyPort);
                    }
                }
            }
            // Servers here take only country, country_name, alisa_name and host from their entry;
            // any per-server method or pps in the JSON is ignored, and timeOut stays at 0.0.
            this.servers.clear();
            JSONArray serversArr = obj.optJSONArray("servers");
            if (serversArr != null) {
                int serverCount = serversArr.length();
                for (int i = 0; i < serverCount; i++) {
                    // A non-object entry gives null, and the next line then throws
                    // NullPointerException out of load after servers was already cleared.
                    JSONObject item = serversArr.optJSONObject(i);
                    Server server = new Server();
                    optString = item.optString("country");
                    Intrinsics.checkExpressionValueIsNotNull(optString, "o.optString(\"country\")");
                    server.setCountry(optString);
                    optString = item.optString("country_name");
                    Intrinsics.checkExpressionValueIsNotNull(optString, "o.optString(\"country_name\")");
                    server.setCountryName(optString);
                    optString = item.optString("alisa_name");
                    Intrinsics.checkExpressionValueIsNotNull(optString, "o.optString(\"alisa_name\")");
                    server.setAliasName(optString);
                    optString = item.optString("host");
                    Intrinsics.checkExpressionValueIsNotNull(optString, "o.optString(\"host\")");
                    server.setHost(optString);
                    // Relies on method and proxyPorts having been read above, so this section must
                    // stay after the proxy_port section.
                    server.setMethod(this.method);
                    server.getPps().addAll(this.proxyPorts);
                    this.servers.add(server);
                }
            }
            this.langFilters.clear();
            JSONArray filterArr = obj.optJSONArray("lang_filters");
            if (filterArr != null) {
                int filterCount = filterArr.length();
                for (int i = 0; i < filterCount; i++) {
                    // Each entry is stored as text in array order; duplicate filters are kept as
                    // they are.
                    List<String> filters = this.langFilters;
                    String filter = filterArr.optString(i);
                    Intrinsics.checkExpressionValueIsNotNull(filter, "array.optString(i)");
                    filters.add(filter);
                }
            }
            this.btFilters.clear();
            // The same variable is reused for the second filter array; the two lists are filled
            // independently.
            filterArr = obj.optJSONArray("bt_filters");
            if (filterArr != null) {
                int filterCount = filterArr.length();
                for (int i = 0; i < filterCount; i++) {
                    List<String> filters = this.btFilters;
                    String filter = filterArr.optString(i);
                    Intrinsics.checkExpressionValueIsNotNull(filter, "array.optString(i)");
                    filters.add(filter);
                }
            }
            this.ads.clear();
            JSONArray adArr = obj.optJSONArray("ads");
            if (adArr != null) {
                int adCount = adArr.length();
                for (int i = 0; i < adCount; i++) {
                    JSONObject adObj = adArr.optJSONObject(i);
                    AdPlacement ad = new AdPlacement();
                    optString = adObj.optString("ad_place");
                    Intrinsics.checkExpressionValueIsNotNull(optString, "o.optString(\"ad_place\")");
                    ad.setPlace(optString);
                    // optInt returns 0 for a missing key, so an entry without ad_status or
                    // interval gets 0 and not the -1 default.
                    ad.setStatus(adObj.optInt("ad_status"));
                    ad.setInterval(adObj.optInt("interval"));
                    // Without ad_sources, the placement keeps an empty source list.
                    JSONArray sourceArr = adObj.optJSONArray("ad_sources");
                    if (sourceArr != null) {
                        int sourceCount = sourceArr.length();
                        for (int k = 0; k < sourceCount; k++) {
                            // A non-object source entry gives null, and the next optString call
                            // throws NullPointerException.
                            JSONObject sourceObj = sourceArr.optJSONObject(k);
                            AdSource adSource = new AdSource();
                            optString = sourceObj.optString("ad_source_name");
                            Intrinsics.checkExpressionValueIsNotNull(optString, "oo.optString(\"ad_source_name\")");
                            adSource.setName(optString);
                            optString = sourceObj.optString("ad_format");
                            Intrinsics.checkExpressionValueIsNotNull(optString, "oo.optString(\"ad_format\")");
                            adSource.setFormat(optString);
                            optString = sourceObj.optString("ad_place_id");
                            Intrinsics.checkExpressionValueIsNotNull(optString, "oo.optString(\"ad_place_id\")");
                            adSource.setPlaceId(optString);
                            // The source status uses the same ad_status key name as the placement,
                            // read from the inner object.
                            adSource.setStatus(sourceObj.optInt("ad_status"));
                            ad.getSources().add(adSource);
                        }
                    }
                    this.ads.add(ad);
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns the live list that load clears and refills, so a reference held across a load shows
     * the new contents.
     */
    public final List<AdPlacement> getAds() {
        return this.ads;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
