/*
 * Holds one ad placement read from the config: a place key, a status and interval that stay -1
 * until set, and a list of sources that VpnConfig.load fills.
 */
package com.drarilia.barandovpn.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class AdPlacement {
    private String place = "";
    private int status = -1;
    private int interval = -1;
    /**
     * getSources returns this list itself, so callers append to it directly rather than through a
     * setter.
     */
    private List<AdSource> sources = new ArrayList<>();

    public final String getPlace() {
        return this.place;
    }

    public final void setStatus(int i) {
        this.status = i;
    }

    public final void setPlace(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.place = str;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setInterval(int i) {
        this.interval = i;
    }

    public final List<AdSource> getSources() {
        return this.sources;
    }
}
