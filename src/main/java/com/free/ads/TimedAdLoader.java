/*
 * Loads one ad for a placement by trying its configured sources in order and stopping at the first
 * that loads, and lets the caller destroy the wrappers it created. start() records a start time,
 * marks the placement as loading, signals the listener through onAdShown and passes the current
 * source to loadSource, which chooses a loader by source name and format type. Each loader's
 * callback sends success to onAdLoaded, which caches the ad and tells the listener, and failure to
 * tryNext, which advances sourceIndex and re-enters start(). destroy() releases the latest wrapper
 * of each kind that has been created.
 */
package com.free.ads;

import android.content.Context;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.TimeUtils;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.free.ads.bean.AdObject;
import com.free.ads.bean.AdmobAdvanceAd;
import com.free.ads.bean.AdmobIntAd;
import com.free.ads.bean.AdmobNativeAd;
import com.free.ads.bean.FbIntAd;
import com.free.ads.bean.FbNativeAd;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.config.AdSourcesBean;
import com.free.ads.helper.DisplayUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.free.ads.listener.AdLoadListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.List;

public class TimedAdLoader {

    /**
     * Used only to construct the network SDK ad objects.
     */
    private Context context;

    /**
     * Placement being filled; its ID goes into every wrapper and its loading flag tracks whether
     * an attempt is in progress.
     */
    private AdPlaceBean adPlace;

    /**
     * Optional listener; all notifications are skipped while it is null, including the final
     * failure and the clearing of the loading flag that goes with it.
     */
    private AdLoadListener callback;

    /**
     * Index of the source being tried; it is never reset, so a later start() continues from where
     * the last run stopped.
     */
    private int sourceIndex = 0;

    /**
     * Taken from the placement once in the constructor; null or empty makes start() return null.
     */
    private final List<AdSourcesBean> adSources;

    /**
     * Wall-clock milliseconds of the latest start() call.
     */
    private long startTime;

    /**
     * Latest wrapper of each kind; destroy() releases these, and each is replaced by the next
     * attempt of the same kind.
     */
    private FbIntAd fbIntAd;

    private AdmobIntAd admobIntAd;

    private FbNativeAd fbNativeAd;

    private AdmobNativeAd admobNativeAd;

    private AdmobAdvanceAd admobAdvanceAd;

    public TimedAdLoader(Context context, AdPlaceBean adPlace) {
        this.context = context;
        this.adPlace = adPlace;
        adSources = adPlace.getAdSources();
    }

    /**
     * Matches the pair (source name, format type) exactly and case-sensitively; a disabled source
     * or any pair outside the five handled ones goes straight to tryNext.
     */
    private void loadSource(AdSourcesBean adSource) {

        String adFormatType = adSource.getAdFormatType();
        String adSourceName = adSource.getAdSourceName();

        if (adSource.getAdStatus() == AdSourcesBean.AD_STATUS_OFF) {
            tryNext();
            return;
        }

        // A null source name or format type throws NullPointerException here, with no surrounding
        // catch.
        if (adSourceName.equals("fb") && adFormatType.equals("nav")) {
            loadFbNative(adSource);
        } else if (adSourceName.equals("admob") && adFormatType.equals("nav")) {
            loadAdmobNative(adSource);
        } else if (adSourceName.equals("fb") && adFormatType.equals("int")) {
            loadFbInterstitial(adSource);
        } else if (adSourceName.equals("admob") && adFormatType.equals("int")) {
            loadAdmobInterstitial(adSource);
        } else if (adSourceName.equals("admob") && adFormatType.equals("adv_nav")) {
            loadAdmobAdvance(adSource);
        } else {
            tryNext();
        }

    }

    private void loadFbNative(AdSourcesBean adSource) {

        // Offline FB sources are skipped immediately rather than handed to the SDK.
        if (NetworkUtils.isConnected() == false) {
            tryNext();
            return;
        }

        try {
            NativeAd nativeAd = new NativeAd(context, adSource.getAdPlaceID());

            fbNativeAd = new FbNativeAd();
            fbNativeAd.setAdPlaceId(adPlace.getAdPlaceID());
            fbNativeAd.setAdPlacementId(adSource.getAdPlaceID());
            fbNativeAd.setAdItem(nativeAd);
            fbNativeAd.setAdScreen(adSource.getAdScreen());
            fbNativeAd.setAdSize(adSource.getAdSize());
            fbNativeAd.setWeight(adSource.getAdWeight());
            fbNativeAd.setSourceName(adSource.getAdSourceName());
            // Success goes to the outer onAdLoaded, failure to tryNext; onAdShown from the wrapper
            // is ignored.
            fbNativeAd.setAdCallback(new AdLoadListener() {
                @Override
                public void onAdLoaded(AdObject ad) {
                    TimedAdLoader.this.onAdLoaded(ad);
                }

                @Override
                public void onAdFailed() {
                    tryNext();
                }

                @Override
                public void onAdShown() {

                }
            });
            fbNativeAd.loadAd();

        } catch (Exception e) {
            // An exception while building or starting the load is treated as this source failing.
            e.printStackTrace();
            tryNext();
        }
    }

    private void loadAdmobNative(AdSourcesBean adSource) {

        NativeExpressAdView nativeAd = new NativeExpressAdView(context);
        nativeAd.setAdUnitId(adSource.getAdPlaceID());

        if (adSource.getAdStatus() == AdSourcesBean.AD_STATUS_OFF) {
            tryNext();
            return;
        }

        try {

            // Width is the screen width after DisplayUtils.pxToDp minus a margin; for a 400 dp
            // screen big is 352x300, middle 340x150 and small 340x80, and any other size string
            // leaves the size unset.
            if ("big".equals(adSource.getAdSize())) {
                int width = DisplayUtils.pxToDp(DisplayUtils.getScreenWidth()) - 48;
                nativeAd.setAdSize(new AdSize(width, 300));
            }

            if ("middle".equals(adSource.getAdSize())) {
                int width = DisplayUtils.pxToDp(DisplayUtils.getScreenWidth()) - 60;
                nativeAd.setAdSize(new AdSize(width, 150));
            }

            if ("small".equals(adSource.getAdSize())) {
                int width = DisplayUtils.pxToDp(DisplayUtils.getScreenWidth()) - 60;
                nativeAd.setAdSize(new AdSize(width, 80));
            }

            admobNativeAd = new AdmobNativeAd();
            admobNativeAd.setAdPlaceId(adPlace.getAdPlaceID());
            admobNativeAd.setAdPlacementId(adSource.getAdPlaceID());
            admobNativeAd.setWeight(adSource.getAdWeight());
            admobNativeAd.setAdItem(nativeAd);
            admobNativeAd.setAdScreen(adSource.getAdScreen());
            admobNativeAd.setSourceName(adSource.getAdSourceName());
            admobNativeAd.setAdCallback(new AdLoadListener() {
                @Override
                public void onAdLoaded(AdObject ad) {
                    TimedAdLoader.this.onAdLoaded(ad);
                }

                @Override
                public void onAdFailed() {
                    tryNext();
                }

                @Override
                public void onAdShown() {

                }
            });
            admobNativeAd.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
            tryNext();
        }
    }

    /**
     * Returns null rather than this when there are no sources, so a caller using the result must
     * handle null.
     */
    public TimedAdLoader start() {

        if (adSources == null || adSources.isEmpty()) {
            return null;
        }

        // Reset on every attempt because tryNext re-enters start(), so it marks the start of the
        // latest source tried, not of the whole run.
        startTime = System.currentTimeMillis();

        // Set again on each retry, together with another start signal to the listener.
        adPlace.setLoading(true);

        notifyStart();

        // Skipped sources return here through tryNext and start() synchronously, nesting one call
        // chain per skipped source.
        loadSource(adSources.get(sourceIndex));

        return this;
    }

    /**
     * Reports the start of loading through the listener's onAdShown.
     */
    private void notifyStart() {
        if (callback != null) {
            callback.onAdShown();
        }
    }

    /**
     * No connection check and no network object are made here; the wrapper is set up, its callbacks
     * are wired and it loads.
     */
    private void loadAdmobAdvance(AdSourcesBean adSource) {
        try {
            admobAdvanceAd = new AdmobAdvanceAd();
            admobAdvanceAd.setAdPlaceId(adPlace.getAdPlaceID());
            admobAdvanceAd.setAdPlacementId(adSource.getAdPlaceID());
            admobAdvanceAd.setWeight(adSource.getAdWeight());
            admobAdvanceAd.setAdScreen(adSource.getAdScreen());
            // The size string is handed to the wrapper as is, unlike the native loader, which
            // turns it into dimensions itself.
            admobAdvanceAd.setAdSize(adSource.getAdSize());
            admobAdvanceAd.setSourceName(adSource.getAdSourceName());
            admobAdvanceAd.setAdCallback(new AdLoadListener() {
                @Override
                public void onAdLoaded(AdObject ad) {
                    TimedAdLoader.this.onAdLoaded(ad);
                }

                @Override
                public void onAdFailed() {
                    tryNext();
                }

                @Override
                public void onAdShown() {

                }
            });
            admobAdvanceAd.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
            tryNext();
        }
    }

    private void loadFbInterstitial(AdSourcesBean adSource) {

        // Same offline shortcut as the FB native loader.
        if (!NetworkUtils.isConnected()) {
            tryNext();
            return;
        }

        try {
            InterstitialAd interstitialAd = new InterstitialAd(context, adSource.getAdPlaceID());

            fbIntAd = new FbIntAd();
            fbIntAd.setAdPlaceId(adPlace.getAdPlaceID());
            fbIntAd.setAdPlacementId(adSource.getAdPlaceID());
            // Only the interstitial wrappers get a creation time.
            fbIntAd.setCreateTime(System.currentTimeMillis());
            fbIntAd.setAdItem(interstitialAd);
            fbIntAd.setWeight(adSource.getAdWeight());
            fbIntAd.setSourceName(adSource.getAdSourceName());
            fbIntAd.setAdCallback(new AdLoadListener() {
                @Override
                public void onAdLoaded(AdObject ad) {
                    TimedAdLoader.this.onAdLoaded(ad);
                }

                @Override
                public void onAdFailed() {
                    tryNext();
                }

                @Override
                public void onAdShown() {

                }
            });
            fbIntAd.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
            tryNext();
        }
    }

    /**
     * No connectivity check here, so an offline load is left to fail through the wrapper callback.
     */
    private void loadAdmobInterstitial(AdSourcesBean adSource) {
        try {
            com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(adSource.getAdPlaceID());

            admobIntAd = new AdmobIntAd();
            admobIntAd.setCreateTime(System.currentTimeMillis());
            admobIntAd.setAdItem(interstitialAd);
            admobIntAd.setAdPlaceId(adPlace.getAdPlaceID());
            admobIntAd.setAdPlacementId(adSource.getAdPlaceID());
            admobIntAd.setSourceName(adSource.getAdSourceName());
            admobIntAd.setWeight(adSource.getAdWeight());
            admobIntAd.setAdCallback(new AdLoadListener() {
                @Override
                public void onAdLoaded(AdObject ad) {
                    TimedAdLoader.this.onAdLoaded(ad);
                }

                @Override
                public void onAdFailed() {
                    tryNext();
                }

                @Override
                public void onAdShown() {

                }
            });
            admobIntAd.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
            tryNext();
        }
    }

    /**
     * Returns this for chaining before start().
     */
    public TimedAdLoader setCallback(AdLoadListener callback) {
        this.callback = callback;
        return this;
    }

    public void onAdLoaded(AdObject ad) {

        // Cleared before the listener runs, so the placement no longer reads as loading when
        // onAdLoaded is delivered.
        adPlace.setLoading(false);
        //广告添加到缓存中
        AdCacheManager.getInstance().addCacheAd(ad);

        // Anything thrown here, including by the listener, is caught and printed; the ad stays
        // cached either way.
        try {
            TimeUtils.getTimeSpanByNow(startTime, TimeConstants.SEC);
            if (callback != null) {
                callback.onAdLoaded(ad);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with two sources where the first is disabled: index 0 is skipped, the index becomes
     * 1 and start() retries; if source 1 fails the index becomes 2, equal to the size, and the
     * listener gets onAdFailed.
     */
    public void tryNext() {

        sourceIndex++;

        if (sourceIndex < adSources.size()) {
            start();
        } else {
            if (callback != null) {
                adPlace.setLoading(false);
                callback.onAdFailed();
            }
        }

    }

    /**
     * Destroys only the wrapper currently held in each field; fields that were never set are
     * skipped.
     */
    public void destroy() {

        if (fbIntAd != null) {
            fbIntAd.destroy();
        }

        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }

        if (admobIntAd != null) {
            admobIntAd.destroy();
        }

        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }

        if (admobAdvanceAd != null) {
            admobAdvanceAd.destroy();
        }

    }

}
