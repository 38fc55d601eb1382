/*
 * Loads one ad for a placement by walking its configured sources in list order until one of them
 * loads. start() marks the placement as loading, signals the listener through onAdShown, and
 * passes the source at sourceIndex to loadSource, which picks a loader by source name and format
 * type. Each loader builds a wrapper whose callback sends success to onAdLoaded, which caches the
 * ad and notifies the listener, and sends failure to tryNext, which advances the index and
 * re-enters start(). Disabled or unrecognised sources, FB sources while offline, and loaders that
 * throw are passed over the same way, so onAdFailed comes only after the last source.
 */
package com.free.ads;

import android.content.Context;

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

public class SequentialAdLoader {

    /**
     * Used only to construct the network SDK ad objects.
     */
    private Context context;

    /**
     * Placement being filled; its ID is copied into every wrapper and its loading flag is set on
     * each start() and cleared on success or on final failure.
     */
    private AdPlaceBean adPlace;

    /**
     * Optional listener; every notification is skipped while it is null, so it must be set before
     * start() for the start signal to arrive.
     */
    private AdLoadListener callback;

    /**
     * Position in adSources of the source being tried; it only ever increases, so start() resumes
     * from here rather than from the first source.
     */
    private int sourceIndex = 0;

    /**
     * Read once from the placement in the constructor; a null or empty list makes start() do
     * nothing.
     */
    private final List<AdSourcesBean> adSources;

    /**
     * Each wrapper field keeps only the most recent wrapper of its kind and is replaced on every
     * attempt of that kind.
     */
    private FbIntAd fbIntAd;

    private FbNativeAd fbNativeAd;

    private AdmobIntAd admobIntAd;

    private AdmobNativeAd admobNativeAd;

    private AdmobAdvanceAd admobAdvanceAd;

    public SequentialAdLoader(Context context, AdPlaceBean adPlace) {
        this.context = context;
        this.adPlace = adPlace;
        adSources = adPlace.getAdSources();
    }

    /**
     * Dispatches on an exact, case-sensitive match of the pair (source name, format type); for
     * example 'fb' with 'adv_nav' matches no branch and is skipped via tryNext.
     */
    private void loadSource(AdSourcesBean adSource) {

        String adFormatType = adSource.getAdFormatType();
        String adSourceName = adSource.getAdSourceName();

        if (adSource.getAdStatus() == AdSourcesBean.AD_STATUS_OFF) {
            tryNext();
            return;
        }

        // A null source name or format type throws NullPointerException here, outside any try
        // block, so it propagates to whoever called start() or tryNext().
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

        // With no connection the FB source is skipped at once instead of waiting for the SDK to
        // report a failure.
        if (NetworkUtils.isConnected() == false) {
            tryNext();
            return;
        }

        try {
            // The SDK object is keyed by the source's own ID, while the wrapper records both the
            // placement's ID and the source's ID.
            NativeAd nativeAd = new NativeAd(context, adSource.getAdPlaceID());

            fbNativeAd = new FbNativeAd();
            fbNativeAd.setAdPlaceId(adPlace.getAdPlaceID());
            fbNativeAd.setAdPlacementId(adSource.getAdPlaceID());
            fbNativeAd.setAdItem(nativeAd);
            fbNativeAd.setAdScreen(adSource.getAdScreen());
            fbNativeAd.setAdSize(adSource.getAdSize());
            fbNativeAd.setWeight(adSource.getAdWeight());
            fbNativeAd.setSourceName(adSource.getAdSourceName());
            // Success is routed through the outer onAdLoaded for caching and notification, failure
            // advances to the next source, and shown events are ignored.
            fbNativeAd.setAdCallback(new AdLoadListener() {
                @Override
                public void onAdLoaded(AdObject ad) {
                    SequentialAdLoader.this.onAdLoaded(ad);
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
            // Any exception while building the wrapper or starting the load counts as a failure of
            // this source and moves on.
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

            // Width is the screen width converted by DisplayUtils.pxToDp minus a margin: on a 360
            // dp screen big gives 312x300, middle 300x150 and small 300x80; any other size value
            // leaves the view's size unset.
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
                    SequentialAdLoader.this.onAdLoaded(ad);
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
     * Unlike the other loaders no SDK object is passed to the wrapper; only the size string is
     * forwarded, and no connectivity check is made.
     */
    private void loadAdmobAdvance(AdSourcesBean adSource) {
        try {
            admobAdvanceAd = new AdmobAdvanceAd();
            admobAdvanceAd.setAdPlaceId(adPlace.getAdPlaceID());
            admobAdvanceAd.setAdPlacementId(adSource.getAdPlaceID());
            admobAdvanceAd.setWeight(adSource.getAdWeight());
            admobAdvanceAd.setAdScreen(adSource.getAdScreen());
            admobAdvanceAd.setAdSize(adSource.getAdSize());
            admobAdvanceAd.setSourceName(adSource.getAdSourceName());
            admobAdvanceAd.setAdCallback(new AdLoadListener() {
                @Override
                public void onAdLoaded(AdObject ad) {
                    SequentialAdLoader.this.onAdLoaded(ad);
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
            // Creation time is recorded only on the interstitial wrappers, not on the native ones.
            fbIntAd.setCreateTime(System.currentTimeMillis());
            fbIntAd.setAdItem(interstitialAd);
            fbIntAd.setWeight(adSource.getAdWeight());
            fbIntAd.setSourceName(adSource.getAdSourceName());
            fbIntAd.setAdCallback(new AdLoadListener() {
                @Override
                public void onAdLoaded(AdObject ad) {
                    SequentialAdLoader.this.onAdLoaded(ad);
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
     * No connectivity check is made here, so an offline load is left to report failure through the
     * wrapper callback.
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
                    SequentialAdLoader.this.onAdLoaded(ad);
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
     * Returns this so it can be chained, e.g. new SequentialAdLoader(context,
     * place).setCallback(listener).start().
     */
    public SequentialAdLoader setCallback(AdLoadListener callback) {
        this.callback = callback;
        return this;
    }

    public void start() {

        // Returns without touching the loading flag or the listener when there is nothing to try.
        if (adSources == null || adSources.isEmpty()) {
            return;
        }

        // Runs on every attempt because tryNext re-enters start(), so the flag is set and the
        // start signal sent once per source tried.
        adPlace.setLoading(true);

        notifyStart();

        // Skipped sources call tryNext and start() synchronously, so each consecutive skipped
        // source adds nested calls to the stack.
        loadSource(adSources.get(sourceIndex));
    }

    /**
     * Public because the wrapper callbacks call it; the ad is cached before the listener is told
     * about it.
     */
    public void onAdLoaded(AdObject ad) {
        adPlace.setLoading(false);
        AdCacheManager.getInstance().addCacheAd(ad);

        if (callback != null) {
            callback.onAdLoaded(ad);
        }
    }

    /**
     * Signals the start of loading through onAdShown, which is the only place this class calls
     * that method.
     */
    public void notifyStart() {
        if (callback != null) {
            callback.onAdShown();
        }
    }

    /**
     * Example with three sources where only the third loads: index 0 fails, tryNext makes it 1 and
     * restarts, 1 fails, it becomes 2 and the third loads; had it failed too, the index would
     * reach 3, equal to the size, and onAdFailed would fire.
     */
    public void tryNext() {

        sourceIndex++;

        if (sourceIndex < adSources.size()) {
            start();
        } else {
            if (callback != null) {
                // The loading flag is cleared here only when a listener is set, together with the
                // failure notice.
                adPlace.setLoading(false);
                callback.onAdFailed();
            }
        }

    }

}
