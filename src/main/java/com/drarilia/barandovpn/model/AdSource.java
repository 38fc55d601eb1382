/*
 * Holds one ad source inside a placement: name, format and place id strings, which start empty,
 * and a status that starts at -1, all filled by VpnConfig.load from one ad_sources entry.
 */
package com.drarilia.barandovpn.model;

import kotlin.jvm.internal.Intrinsics;

public final class AdSource {
    private String name = "";
    private String format = "";
    private String placeId = "";
    private int status = -1;

    public final String getName() {
        return this.name;
    }

    public final void setStatus(int i) {
        this.status = i;
    }

    public final void setName(String str) {
        // String setters reject null through the Kotlin runtime check, so these fields never hold
        // null.
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.name = str;
    }

    public final String getPlaceId() {
        return this.placeId;
    }

    public final void setFormat(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.format = str;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setPlaceId(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.placeId = str;
    }
}
