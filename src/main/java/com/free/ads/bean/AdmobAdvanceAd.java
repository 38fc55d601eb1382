/*
 * Loads an AdMob native ad through an AdLoader that accepts either an app-install ad or a content
 * ad, and stores whichever arrives as the item. Both success listeners do the same work: mark the
 * ad loaded, stamp cacheTime and loadFinishTime, store the ad, report it, then notify. One shared
 * AdListener handles clicks, failures and impressions. Showing hands the placement id to
 * NativeIntAd instead of drawing the ad here.
 */
package com.free.ads.bean;

import com.blankj.utilcode.util.Utils;
import com.free.ads.AdCacheManager;
import com.free.ads.mix.NativeIntAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdmobAdvanceAd extends AdObject<NativeAd> {

    /**
     * Kept so isLoading can query the loader; it is null until loadAd first runs.
     */
    private AdLoader adLoader;
    /**
     * Set true by either success listener; isAdAvailable needs it together with a fresh cacheTime.
     */
    private boolean isLoaded;

    public AdmobAdvanceAd() {
        adFormatType = "adv_nav";
    }


    @Override
    protected void setAdListener() {

    }

    @Override
    public void destroy() {
        // A load still running can't be stopped, so its result is no longer passed on.
        adCallback = null;
        // Only the two native subtypes that the loader can deliver are destroyed, each cast to its
        // own type before destroy is called.
        if (adItem != null) {
            if (adItem instanceof NativeAppInstallAd) {
                NativeAppInstallAd nativeAppInstallAd = (NativeAppInstallAd) adItem;
                nativeAppInstallAd.destroy();
            } else if (adItem instanceof NativeContentAd) {
                NativeContentAd nativeContentAd = (NativeContentAd) adItem;
                nativeContentAd.destroy();
            }
        }
    }

    @Override
    public void loadAd() {
        startLoadTime = System.currentTimeMillis();
        AdLoader.Builder builder = new AdLoader.Builder(Utils.getApp(), adPlacementId);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                isLoaded = true;
                cacheTime = System.currentTimeMillis();
                loadFinishTime = System.currentTimeMillis();
                // The ad is stored before the report and callback, so a listener that receives
                // this object through onAdLoaded can already read the ad via getAdItem.
                setAdItem(ad);
                reportAdLoadSuccessEvent();
                onBaseAdLoadSuccess();
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                isLoaded = true;
                cacheTime = System.currentTimeMillis();
                loadFinishTime = System.currentTimeMillis();
                setAdItem(ad);
                reportAdLoadSuccessEvent();
                onBaseAdLoadSuccess();
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        builder.withAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                reportAdClickEvent();
                onBaseAdClicked();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Marks the failure in the shared flag, but this class's isLoading still asks the
                // loader rather than this flag.
                isLoadFailed = true;
                reportAdLoadFailedEvent(errorCode);
                onBaseAdLoadError();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                reportAdShowEvent();
            }
        });
        adLoader = builder.build();

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        // Test devices and the consent extra go on the request builder before build(), so both are
        // part of the one request that is sent.
        AdCacheManager.getInstance().addTestDevices(requestBuilder);
        checkIfAddAdmobNPA(requestBuilder);

        adLoader.loadAd(requestBuilder.build());
        onBaseAdLoadStart();
    }

    @Override
    public boolean isLoading() {
        // Returns false before the first loadAd because the loader is still null.
        return adLoader != null && adLoader.isLoading();
    }

    @Override
    public boolean isAdAvailable() {
        return System.currentTimeMillis() - cacheTime < EXPIRED_TIME && isLoaded;
    }

    @Override
    public boolean showAd() {
        if (isAdAvailable()) {
            // Only the placement id is passed on; the loaded ad object itself is not handed to
            // NativeIntAd.
            NativeIntAd.show(Utils.getApp(), adPlacementId);
            return true;
        } else {
            return false;
        }
    }
}
