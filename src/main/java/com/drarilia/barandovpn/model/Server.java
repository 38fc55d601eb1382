/*
 * Describes one VPN server endpoint: country fields, host, timeout, cipher method and a list of
 * proxy ports. ServerParser, reached through Companion, builds Servers from JSON object or array
 * text. toString writes the same keys the parsers read, so parseOne(server.toString()) rebuilds an
 * equal set of fields. The pps value travels as a string holding JSON array text rather than as a
 * nested array.
 */
package com.drarilia.barandovpn.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Server {
    /**
     * Shared parser instance; the call form is Server.Companion.parseOne(json) or parseList(json).
     */
    public static final ServerParser Companion = new ServerParser(null);
    /**
     * Starts at 0.0 for a new Server, but a parser sets it to NaN when the timeOut key is absent,
     * because optDouble returns NaN.
     */
    private double timeOut;
    private String country = "";
    private String countryName = "";
    private String aliasName = "";
    private String host = "";
    /**
     * Only a starting value: both parsers overwrite it, with an empty string when the key is
     * missing.
     */
    private String method = "aes-256-cfb";
    /**
     * getPps hands out this list itself; the parsers and VpnConfig.load append to it instead of
     * replacing it.
     */
    private final List<ProxyPort> pps = new ArrayList<>();

    public static final class ServerParser {
        private ServerParser() {
        }

        /**
         * Public constructor whose argument is ignored; it only delegates to the private one.
         */
        public ServerParser(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Expects a single JSON object; malformed text makes the JSONObject constructor throw, and
         * that exception leaves through rethrow.
         */
        public final Server parseOne(String json) {
            try {
                Intrinsics.checkParameterIsNotNull(json, "json");
                JSONObject o = new JSONObject(json);
                Server s = new Server();
                String optString = o.optString("country");
                Intrinsics.checkExpressionValueIsNotNull(optString, "o.optString(\"country\")");
                s.setCountry(optString);
                optString = o.optString("country_name");
                Intrinsics.checkExpressionValueIsNotNull(optString, "o.optString(\"country_name\")");
                s.setCountryName(optString);
                // The key is spelled alisa_name here, in parseList, in toString and in
                // VpnConfig.load, and all four must match for values to round-trip.
                optString = o.optString("alisa_name");
                Intrinsics.checkExpressionValueIsNotNull(optString, "o.optString(\"alisa_name\")");
                s.setAliasName(optString);
                optString = o.optString("host");
                Intrinsics.checkExpressionValueIsNotNull(optString, "o.optString(\"host\")");
                s.setHost(optString);
                s.setTimeOut(o.optDouble("timeOut"));
                // optString yields an empty string for a missing key, so a parsed Server without
                // method gets "" and not aes-256-cfb.
                optString = o.optString("method");
                Intrinsics.checkExpressionValueIsNotNull(optString, "o.optString(\"method\")");
                s.setMethod(optString);
                String jsArr = o.optString("pps");
                // An absent or empty pps leaves the port list empty; any other text must parse as
                // a JSON array, or the parse exception leaves the method.
                if (!(jsArr == null || jsArr.length() == 0)) {
                    JSONArray ppArr = new JSONArray(jsArr);
                    int ppCount = ppArr.length();
                    for (int i = 0; i < ppCount; i++) {
                        // An element that is not an object gives null here, and the next optString
                        // call then throws NullPointerException out of the method.
                        JSONObject po = ppArr.optJSONObject(i);
                        ProxyPort pp = new ProxyPort();
                        optString = po.optString("port");
                        Intrinsics.checkExpressionValueIsNotNull(optString, "po.optString(\"port\")");
                        pp.setPort(optString);
                        optString = po.optString("password");
                        Intrinsics.checkExpressionValueIsNotNull(optString, "po.optString(\"password\")");
                        pp.setPassword(optString);
                        s.getPps().add(pp);
                    }
                }
                return s;
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }

        /**
         * Expects top-level JSON array text and maps each element exactly as parseOne does,
         * returning a new list in array order; "[]" gives an empty list.
         */
        public final List<Server> parseList(String json) {
            try {
                Intrinsics.checkParameterIsNotNull(json, "json");
                List<Server> servers = new ArrayList<>();
                JSONArray arr = new JSONArray(json);
                int count = arr.length();
                for (int i = 0; i < count; i++) {
                    // A non-object element gives null, so the following optString throws
                    // NullPointerException and no partial list is returned.
                    JSONObject o = arr.optJSONObject(i);
                    Server s = new Server();
                    String optString = o.optString("country");
                    Intrinsics.checkExpressionValueIsNotNull(optString, "o.optString(\"country\")");
                    s.setCountry(optString);
                    optString = o.optString("country_name");
                    Intrinsics.checkExpressionValueIsNotNull(optString, "o.optString(\"country_name\")");
                    s.setCountryName(optString);
                    optString = o.optString("alisa_name");
                    Intrinsics.checkExpressionValueIsNotNull(optString, "o.optString(\"alisa_name\")");
                    s.setAliasName(optString);
                    optString = o.optString("host");
                    Intrinsics.checkExpressionValueIsNotNull(optString, "o.optString(\"host\")");
                    s.setHost(optString);
                    s.setTimeOut(o.optDouble("timeOut"));
                    optString = o.optString("method");
                    Intrinsics.checkExpressionValueIsNotNull(optString, "o.optString(\"method\")");
                    s.setMethod(optString);
                    String jsArr = o.optString("pps");
                    // Same pps handling as parseOne: skipped when empty, parsed as array text
                    // otherwise.
                    if (!(jsArr == null || jsArr.length() == 0)) {
                        JSONArray ppArr = new JSONArray(jsArr);
                        int ppCount = ppArr.length();
                        for (int k = 0; k < ppCount; k++) {
                            JSONObject po = ppArr.optJSONObject(k);
                            ProxyPort pp = new ProxyPort();
                            optString = po.optString("port");
                            Intrinsics.checkExpressionValueIsNotNull(optString, "po.optString(\"port\")");
                            pp.setPort(optString);
                            optString = po.optString("password");
                            Intrinsics.checkExpressionValueIsNotNull(optString, "po.optString(\"password\")");
                            pp.setPassword(optString);
                            s.getPps().add(pp);
                        }
                    }
                    servers.add(s);
                }
                return servers;
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }
    }

    public final String getCountry() {
        return this.country;
    }

    public final void setCountry(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.country = str;
    }

    public final void setTimeOut(double d) {
        this.timeOut = d;
    }

    public final String getCountryName() {
        return this.countryName;
    }

    public final void setCountryName(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.countryName = str;
    }

    public final String getHost() {
        return this.host;
    }

    public final void setAliasName(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.aliasName = str;
    }

    public final double getTimeOut() {
        return this.timeOut;
    }

    public final void setHost(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.host = str;
    }

    public final String getMethod() {
        return this.method;
    }

    public final void setMethod(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.method = str;
    }

    public final List<ProxyPort> getPps() {
        return this.pps;
    }

    /**
     * Emits the keys parseOne reads; the output order of keys is left to JSONObject.
     */
    @Override
    public String toString() {
        try {
            JSONObject o = new JSONObject();
            o.put("country", this.country);
            o.put("country_name", this.countryName);
            o.put("alisa_name", this.aliasName);
            o.put("host", this.host);
            // NaN is not valid JSON; leaving the key out parses back as NaN.
            if (!Double.isNaN(this.timeOut)) {
                o.put("timeOut", this.timeOut);
            }
            o.put("method", this.method);
            // Written as the list's toString, so one port yields a string such as
            // [{"port":"8388","password":"x"}] and no ports yields "[]", which the parsers turn
            // back into an empty list.
            o.put("pps", this.pps.toString());
            String json = o.toString();
            Intrinsics.checkExpressionValueIsNotNull(json, "o.toString()");
            return json;
        } catch (Throwable t) {
            // Exceptions from put, for example on an invalid double, leave unwrapped.
            throw rethrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
