/*
 * Pairs a port string with its password and writes both as a JSON object. Server.toString embeds a
 * list of these strings as its pps value, and the parsers read that text back.
 */
package com.drarilia.barandovpn.model;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ProxyPort {
    private String port = "";
    private String password = "";

    public final String getPort() {
        return this.port;
    }

    public final void setPort(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.port = str;
    }

    public final String getPassword() {
        return this.password;
    }

    public final void setPassword(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.password = str;
    }

    @Override
    public String toString() {
        // The result must stay a JSON object, because the list's toString joins these strings
        // inside brackets to form the array text that Server's parsers later read back.
        try {
            JSONObject o = new JSONObject();
            o.put("port", this.port);
            o.put("password", this.password);
            String json = o.toString();
            Intrinsics.checkExpressionValueIsNotNull(json, "o.toString()");
            return json;
        } catch (Throwable t) {
            // Any exception from building the object leaves unwrapped and keeps its own type.
            throw rethrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
