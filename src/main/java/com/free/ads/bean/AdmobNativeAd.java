/*
 * Wraps an AdMob NativeExpressAdView assigned through setAdItem, which installs a listener that
 * maps load, failure and leave-application events onto reports and base callbacks. Its own
 * isLoaded flag plus cacheTime decide availability. Showing delegates to AdmobNativeIntAd with
 * only the placement id.
 */
package com.free.ads.bean;

import com.b.logging.Logger;
import com.blankj.utilcode.util.Utils;
import com.free.ads.AdCacheManager;
import com.free.ads.admob.AdmobNativeIntAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdmobNativeAd extends AdObject<NativeExpressAdView> {

    /**
     * Set true on onAdLoaded; isAdAvailable relies on this flag instead of asking the view.
     */
    private boolean isLoaded;

    public AdmobNativeAd() {
        adFormatType = "nav";
    }

    @Override
    public void setAdListener() {
        adItem.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.log("onAdClosed adPlaceId = " + adPlaceId);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // The flag is set before reporting and notifying, so code reacting to onAdFailed
                // already sees it.
                isLoadFailed = true;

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
                isLoaded = true;
                // Only cacheTime is stamped on success, and the expiry window counts from this
                // moment.
                cacheTime = System.currentTimeMillis();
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
        // Destroys the view, so adItem must have been set.
        adItem.destroy();
    }

    @Override
    public boolean isAdAvailable() {
        return System.currentTimeMillis() - cacheTime < EXPIRED_TIME && isLoaded;
    }

    @Override
    public boolean showAd() {
        if (isAdAvailable()) {
            AdmobNativeIntAd.show(Utils.getApp(), adPlacementId);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void loadAd() {
        startLoadTime = System.currentTimeMillis();
        AdRequest.Builder builder = new AdRequest.Builder();
        AdCacheManager.getInstance().addTestDevices(builder);
        checkIfAddAdmobNPA(builder);
        // Test devices and the consent extra are added to the builder before the view loads the
        // built request.
        adItem.loadAd(builder.build());
        onBaseAdLoadStart();
    }

    @Override
    public boolean isLoading() {
        return adItem.isLoading();
    }
}
