/*
 * Wraps a Facebook interstitial assigned with setAdItem, whose listener maps errors, loads, clicks
 * and impressions onto reports and base callbacks. loadAd registers test devices through
 * AdCacheManager and then starts the request. Showing removes the object from the cache before
 * display.
 */
package com.free.ads.bean;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.free.ads.AdCacheManager;

public class FbIntAd extends AdObject<InterstitialAd> {

    public FbIntAd() {
        adFormatType = "int";
    }

    @Override
    public void setAdListener() {
        adItem.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                isLoadFailed = true;
                loadFinishTime = System.currentTimeMillis();
                reportAdLoadFailedEvent(adError.getErrorCode());
                // The SDK ad is destroyed on the error path after the failure is reported and
                // before the listeners hear of it.
                adItem.destroy();
                onBaseAdLoadError();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                cacheTime = System.currentTimeMillis();
                loadFinishTime = System.currentTimeMillis();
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
        // Follows the same 30-minute rule as the AdMob classes, with the SDK's isAdLoaded as the
        // loaded test.
        return System.currentTimeMillis() - cacheTime < EXPIRED_TIME && adItem.isAdLoaded();
    }

    @Override
    public boolean showAd() {
        try {
            if (isAdAvailable()) {
                // Removal happens before show(), so an exception from show still leaves the ad out
                // of the cache; the error is printed and false is returned.
                AdCacheManager.getInstance().removeCacheAd(FbIntAd.this);
                adItem.show();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void loadAd() {
        startLoadTime = System.currentTimeMillis();
        AdCacheManager.getInstance().addFacebookTestDevices();
        adItem.loadAd();
        onBaseAdLoadStart();
    }

    @Override
    public boolean isLoading() {
        // True whenever no error has been seen and the ad is not loaded, which also holds before
        // loadAd is first called.
        return !isLoadFailed && !adItem.isAdLoaded();
    }
}
