package com.drarilia.barandovpn.model;

import a.f.b.j;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built by load from one JSON document; the getters return the live lists.
 */
public final class VpnConfig {
    private List<Server> servers = (List) new ArrayList();
    private List<AdPlacement> ads = (List) new ArrayList();
    private List<String> langFilters = (List) new ArrayList();
    private List<String> btFilters = (List) new ArrayList();
    private String method = "aes-256-cfb";
    private final List<ProxyPort> proxyPorts = (List) new ArrayList();

    public final List<Server> getServers() {
        return this.servers;
    }

    /**
     * A null argument returns without touching the current contents. Parse errors escape
     * unchecked, and lists cleared before the failure stay cleared or partly filled.
     */
    public final void load(String str) {
        try {
            if (str == null) {
                return;
            }
            JSONObject obj = new JSONObject(str);
            // An absent "method" gives "" and still replaces the default.
            String optString = obj.optString("method");
            j.a(optString, "obj.optString(\"method\")");
            this.method = optString;
            // "proxy_port" maps each port, as the key, to its password; e.g. {"8388": "pw"} gives
            // one ProxyPort with port "8388".
            this.proxyPorts.clear();
            JSONObject optObj = obj.optJSONObject("proxy_port");
            if (optObj != null) {
                Iterator<String> keys = optObj.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String it = keys.next();
                        ProxyPort proxyPort = new ProxyPort();
                        j.a(it, "it");
                        proxyPort.setPort(it);
                        optString = optObj.optString(it);
                        j.a(optString, "pp.optString(it)");
                        proxyPort.setPassword(optString);
                        this.proxyPorts.add(proxyPort);
                    }
                }
            }
            // Method and ports must be read before servers, since every server copies them.
            // Per-server "method", "timeOut" and "pps" keys are not read here, so timeOut stays
            // 0.0.
            this.servers.clear();
            JSONArray serversArr = obj.optJSONArray("servers");
            if (serversArr != null) {
                int serverCount = serversArr.length();
                for (int i = 0; i < serverCount; i++) {
                    JSONObject item = serversArr.optJSONObject(i);
                    Server server = new Server();
                    optString = item.optString("country");
                    j.a(optString, "o.optString(\"country\")");
                    server.setCountry(optString);
                    optString = item.optString("country_name");
                    j.a(optString, "o.optString(\"country_name\")");
                    server.setCountryName(optString);
                    optString = item.optString("alisa_name");
                    j.a(optString, "o.optString(\"alisa_name\")");
                    server.setAliasName(optString);
                    optString = item.optString("host");
                    j.a(optString, "o.optString(\"host\")");
                    server.setHost(optString);
                    server.setMethod(this.method);
                    // Copies references, so all servers share the same ProxyPort objects.
                    server.getPps().addAll((Collection) this.proxyPorts);
                    this.servers.add(server);
                }
            }
            this.langFilters.clear();
            JSONArray filterArr = obj.optJSONArray("lang_filters");
            if (filterArr != null) {
                int filterCount = filterArr.length();
                for (int i = 0; i < filterCount; i++) {
                    List<String> filters = this.langFilters;
                    // Non-string elements are stored as their text form.
                    String str2 = filterArr.optString(i);
                    j.a(str2, "array.optString(i)");
                    filters.add(str2);
                }
            }
            this.btFilters.clear();
            filterArr = obj.optJSONArray("bt_filters");
            if (filterArr != null) {
                int filterCount = filterArr.length();
                for (int i = 0; i < filterCount; i++) {
                    List<String> filters = this.btFilters;
                    String str3 = filterArr.optString(i);
                    j.a(str3, "array.optString(i)");
                    filters.add(str3);
                }
            }
            this.ads.clear();
            JSONArray adArr = obj.optJSONArray("ads");
            if (adArr != null) {
                int adCount = adArr.length();
                for (int i = 0; i < adCount; i++) {
                    // Each ad entry and each source entry must be an object, or the next optString
                    // call throws.
                    JSONObject adObj = adArr.optJSONObject(i);
                    AdPlacement ad = new AdPlacement();
                    optString = adObj.optString("ad_place");
                    j.a(optString, "o.optString(\"ad_place\")");
                    ad.setPlace(optString);
                    // optInt yields 0 for a missing or non-numeric key, so the -1 defaults do not
                    // survive parsing.
                    ad.setStatus(adObj.optInt("ad_status"));
                    ad.setInterval(adObj.optInt("interval"));
                    JSONArray placeArr = adObj.optJSONArray("ad_sources");
                    if (placeArr != null) {
                        int sourceCount = placeArr.length();
                        for (int k = 0; k < sourceCount; k++) {
                            JSONObject item2 = placeArr.optJSONObject(k);
                            AdSource adSource = new AdSource();
                            optString = item2.optString("ad_source_name");
                            j.a(optString, "oo.optString(\"ad_source_name\")");
                            adSource.setName(optString);
                            optString = item2.optString("ad_format");
                            j.a(optString, "oo.optString(\"ad_format\")");
                            adSource.setFormat(optString);
                            optString = item2.optString("ad_place_id");
                            j.a(optString, "oo.optString(\"ad_place_id\")");
                            adSource.setPlaceId(optString);
                            adSource.setStatus(item2.optInt("ad_status"));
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

    public final List<AdPlacement> getAds() {
        return this.ads;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
