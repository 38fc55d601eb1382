/*
 * Wraps a Facebook native ad assigned through setAdItem, whose listener maps errors, loads, clicks
 * and impressions onto reports and base callbacks. Availability depends on the SDK's loaded state
 * and the expiry window. Showing passes only the placement id to NativeIntAd.
 */
package com.free.ads.bean;

import com.blankj.utilcode.util.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.free.ads.AdCacheManager;
import com.free.ads.mix.NativeIntAd;

public class FbNativeAd extends AdObject<NativeAd> {

    public FbNativeAd() {
        adFormatType = "nav";
    }

    @Override
    public void setAdListener() {
        adItem.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Setting the flag makes isLoading return false. Unlike the interstitial, this
                // path leaves the SDK ad object in place.
                isLoadFailed = true;
                reportAdLoadFailedEvent(adError.getErrorCode());
                onBaseAdLoadError();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only cacheTime is stamped on success, so loadFinishTime keeps its earlier value.
                cacheTime = System.currentTimeMillis();
                reportAdLoadSuccessEvent();
                onBaseAdLoadSuccess();
            }

            @Override
            public void onAdClicked(Ad ad) {
                reportAdClickEvent();
                onBaseAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                reportAdShowEvent();
            }
        });
    }

    @Override
    public void destroy() {
        adItem.destroy();
    }

    @Override
    public boolean isAdAvailable() {
        return System.currentTimeMillis() - cacheTime < EXPIRED_TIME && adItem.isAdLoaded();
    }

    @Override
    public void loadAd() {
        startLoadTime = System.currentTimeMillis();
        // Test devices are registered with the SDK before each request.
        AdCacheManager.getInstance().addFacebookTestDevices();
        adItem.loadAd();
        onBaseAdLoadStart();
    }

    @Override
    public boolean isLoading() {
        // Also returns true before the first load, since neither the error flag nor the loaded
        // state is set yet.
        return !isLoadFailed && !adItem.isAdLoaded();
    }

    @Override
    public boolean showAd() {
        if (isAdAvailable()) {
            NativeIntAd.show(Utils.getApp(),adPlacementId);
            return true;
        } else {
            return false;
        }
    }
}
