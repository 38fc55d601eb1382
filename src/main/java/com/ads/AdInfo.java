/*
 * Describes one ad slot by network, unit id, format and status, and turns JSON arrays into lists
 * of them through the Companion parser. Unset fields stay at Unknown, an empty id and status -1.
 * AdsCenter only requests entries whose status is 1. Equality and hashing cover all four fields,
 * and toString writes the same keys that parseList reads.
 */
package com.ads;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdInfo {
    public static final AdInfoParser Companion =
            new AdInfoParser(null);

    private AdSource source = AdSource.Unknown;
    private String id = "";
    private AdStyle style = AdStyle.Unknown;
    /**
     * -1 is also the parse default for a missing status, so such entries are skipped as disabled.
     */
    private int status = -1;

    public final AdSource getSource() {
        return source;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setSource(AdSource source) {
        Intrinsics.checkParameterIsNotNull(source, "<set-?>");
        this.source = source;
    }

    public final void setStyle(AdStyle style) {
        Intrinsics.checkParameterIsNotNull(style, "<set-?>");
        this.style = style;
    }

    public final void setId(String id) {
        Intrinsics.checkParameterIsNotNull(id, "<set-?>");
        this.id = id;
    }

    public final String getId() {
        return this.id;
    }

    public final AdStyle getStyle() {
        return this.style;
    }

    public final int getStatus() {
        return this.status;
    }

    public boolean equals(Object other) {
        if (other != null) {
            if (!(other instanceof AdInfo)) {
                return false;
            }

            AdInfo item = (AdInfo) other;
            if (this.source == item.source
                    && Intrinsics.areEqual(this.id, item.id)
                    && this.style == item.style
                    && this.status == item.status) {
                return true;
            }
        }

        return false;
    }

    public int hashCode() {
        // Combines the same four fields that equals compares, so equal entries share a hash;
        // boxing status to Integer hashes it as its own int value.
        int result = this.source.hashCode();
        result = result * 31 + this.id.hashCode();
        result = result * 31 + this.style.hashCode();
        return result * 31 + ((Number) this.status).hashCode();
    }

    public String toString() {
        try {
            // JSONObject.put declares a checked JSONException, which the catch passes on unchecked
            // through rethrow.
            JSONObject o = new JSONObject();
            o.put("id", this.id);
            o.put("source", this.source);
            o.put("style", this.style);
            o.put("status", this.status);
            String data = o.toString();
            Intrinsics.checkExpressionValueIsNotNull(data, "o.toString()");
            return data;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class AdInfoParser {
        /**
         * The constructor that takes a marker ignores it and only delegates to this one.
         */
        private AdInfoParser() {
        }

        public AdInfoParser(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Reads a JSON array of objects. A missing id gives an empty string, a missing or
         * unrecognized source or style gives Unknown, and a missing status gives -1. For example
         * [{"id":"x","source":"Google","style":"Banner","status":1}] yields one enabled Google
         * banner. Malformed JSON raises JSONException, which is thrown on unchecked.
         */
        public final List<AdInfo> parseList(String json) {
            try {
                Intrinsics.checkParameterIsNotNull(json, "json");
                List<AdInfo> list = new ArrayList<>();
                JSONArray array = new JSONArray(json);
                int n = array.length();

                for (int i = 0; i < n; ++i) {
                    JSONObject o = array.optJSONObject(i);
                    AdInfo info = new AdInfo();
                    String id = o.optString("id");
                    Intrinsics.checkExpressionValueIsNotNull(id, "o.optString(\"id\")");
                    info.setId(id);
                    info.setSource(AdSource.Companion.parse(o.optString("source")));
                    info.setStyle(AdStyle.Companion.parse(o.optString("style")));
                    info.setStatus(o.optInt("status", -1));
                    list.add(info);
                }

                return list;
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }
    }
}
