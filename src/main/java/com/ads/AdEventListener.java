/*
 * Callback base type whose handlers all do nothing, so a subclass overrides only the ad events it
 * needs; onAdLoaded rejects a null wrapper.
 */
package com.ads;

import kotlin.jvm.internal.Intrinsics;

public abstract class AdEventListener {
    public void onAdClicked(AdInfo info) {
    }

    public void onAdLoaded(AdInfo info, AdWrapper adView) {
        Intrinsics.checkParameterIsNotNull(adView, "adView");
    }

    public void onAdFailedToLoad(AdInfo info) {
    }

    public void onAdOpened(AdInfo info) {
    }

    public void onAdClosed(AdInfo info) {
    }
}
