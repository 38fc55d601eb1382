/*
 * Wraps an AdMob interstitial that the caller assigns with setAdItem before loading. The listener
 * installed at that point turns load, failure and leave-application events into reports and base
 * callbacks. Showing removes the ad from the AdCacheManager cache before display.
 */
package com.free.ads.bean;

import com.free.ads.AdCacheManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobIntAd extends AdObject<InterstitialAd> {

    public AdmobIntAd() {
        adFormatType = "int";
    }

    @Override
    public void setAdListener() {
        adItem.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failure stamps only loadFinishTime; cacheTime keeps its earlier value.
                loadFinishTime = System.currentTimeMillis();
                reportAdLoadFailedEvent(errorCode);
                onBaseAdLoadError();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                reportAdClickEvent();
                onBaseAdClicked();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                cacheTime = System.currentTimeMillis();
                loadFinishTime = System.currentTimeMillis();
                reportAdLoadSuccessEvent();
                onBaseAdLoadSuccess();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isAdAvailable() {
        // Needs both the 30-minute window and the SDK's own loaded state; adItem must be non-null
        // or this call throws.
        return System.currentTimeMillis() - cacheTime < EXPIRED_TIME && adItem.isLoaded();
    }

    @Override
    public boolean showAd() {
        try {
            if (isAdAvailable()) {
                // The show is reported before display, and the cache entry stays removed even if
                // show() then throws; any exception is printed and the method returns false.
                reportAdShowEvent();
                AdCacheManager.getInstance().removeCacheAd(AdmobIntAd.this);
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
        AdRequest.Builder builder = new AdRequest.Builder();
        AdCacheManager.getInstance().addTestDevices(builder);
        checkIfAddAdmobNPA(builder);
        adItem.loadAd(builder.build());
        onBaseAdLoadStart();
    }

    @Override
    public boolean isLoading() {
        return adItem.isLoading();
    }
}
