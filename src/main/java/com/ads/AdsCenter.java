/*
 * Loads ads from Google or Facebook in priority order through one process-wide instance, and keeps
 * loaded ones in an in-memory cache keyed by unit id. init creates the instance once, and
 * getSharedInstance must come after it. loadAds skips requesting when getCachedViews already finds
 * wrappers. Otherwise it copies the list and lets requestNext take entries from the front,
 * dispatching each enabled one by source and style. A successful request caches its wrapper before
 * forwarding onAdLoaded. A failure routed through loadAds's listener moves on to the next entry,
 * so entries are tried one after another.
 */
package com.ads;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import android.annotation.SuppressLint;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.a.b.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdsCenter {
    @SuppressLint("StaticFieldLeak")
    private static volatile AdsCenter instance = null;
    public static final AdsCenterCompanion Companion = new AdsCenterCompanion(null);

    /**
     * Used to build every ad view; it is the context passed to the first init call.
     */
    private Context context;
    /**
     * Maps a unit id to the wrappers loaded for it. Lists stay in the map after their last wrapper
     * is removed, and several loads of one id append to the same list.
     */
    private final Map<String, List<AdWrapper>> cache = new LinkedHashMap<>();

    private AdsCenter(Context context) {
        this.context = context;
    }

    public AdsCenter(Context context, DefaultConstructorMarker marker) {
        this(context);
    }

    /**
     * Plain accessors to the shared field; setInstance replaces it without locking and without
     * init's null check.
     */
    public static final AdsCenter getInstance() {
        return instance;
    }

    public static final void setInstance(AdsCenter adsCenter) {
        instance = adsCenter;
    }

    /**
     * Static forwarders to the private cacheAdView and requestNext with unchanged arguments.
     */
    public static final void access$cacheAdView(AdsCenter adsCenter, AdInfo info, AdWrapper adv) {
        adsCenter.cacheAdView(info, adv);
    }

    public static final void access$requestNext(AdsCenter adsCenter, List ads, AdEventListener listener) {
        adsCenter.requestNext(ads, listener);
    }

    /**
     * Builds a Google banner view or interstitial for the entry's unit id and hooks its callbacks
     * to the listener; styles other than Banner and Interstitial do nothing. Every callback checks
     * listener for null, so a null listener only skips the forwarding.
     */
    private final void requestGoogleAd(final AdInfo info, final AdEventListener listener) {
        AdStyle style = info.getStyle();
        switch (style) {
            case Banner:
                AdView adView = new AdView(this.context);
                AdSize size = AdSize.BANNER;
                adView.setAdUnitId(info.getId());
                adView.setAdListener(
                        new AdListener() {
                            public void onAdFailedToLoad(int errorCode) {
                                // Google reports only an integer code, which is logged; the
                                // listener receives the entry rather than the code.
                                Logger.printError("AdsCenter", "request google ad error!! " + errorCode);
                                if (listener != null) {
                                    listener.onAdFailedToLoad(info);
                                }
                            }

                            // Caches the wrapper before notifying, so a listener that calls
                            // getCachedViews from onAdLoaded already finds it.
                            public void onAdLoaded() {
                                Logger.printDebug("AdsCenter", "request google ad success");
                                AdWrapper wrapper = new AdWrapper(info, adView, null);
                                AdsCenter.this.cacheAdView(info, wrapper);
                                if (listener != null) {
                                    listener.onAdLoaded(info, wrapper);
                                }

                            }

                            public void onAdClosed() {
                                if (listener != null) {
                                    listener.onAdClosed(info);
                                }

                            }

                            public void onAdOpened() {
                                if (listener != null) {
                                    listener.onAdOpened(info);
                                }

                            }

                            public void onAdClicked() {
                                if (listener != null) {
                                    listener.onAdClicked(info);
                                }

                            }
                        }
                );
                AdRequest request = (new com.google.android.gms.ads.AdRequest.Builder()).build();
                break;
            case Interstitial:
                InterstitialAd interstitialAd = new InterstitialAd(this.context);
                interstitialAd.setAdUnitId(info.getId());
                interstitialAd.setAdListener(
                        new AdListener() {
                            public void onAdFailedToLoad(int errorCode) {
                                Logger.printError("AdsCenter", "request google ad error!! " + errorCode);
                                if (listener != null) {
                                    listener.onAdFailedToLoad(info);
                                }
                            }

                            public void onAdLoaded() {
                                Logger.printDebug("AdsCenter", "request google ad success");
                                AdWrapper wrapper = new AdWrapper(info, null, interstitialAd);
                                AdsCenter.this.cacheAdView(info, wrapper);
                                if (listener != null) {
                                    listener.onAdLoaded(info, wrapper);
                                }

                            }

                            public void onAdClosed() {
                                if (listener != null) {
                                    listener.onAdClosed(info);
                                }

                            }

                            public void onAdOpened() {
                                if (listener != null) {
                                    listener.onAdOpened(info);
                                }

                            }

                            public void onAdClicked() {
                                if (listener != null) {
                                    listener.onAdClicked(info);
                                }

                            }
                        }
                );
                AdRequest interstitialRequest = (new com.google.android.gms.ads.AdRequest.Builder()).build();
                break;
        }

    }

    /**
     * Facebook counterpart of requestGoogleAd. The banner uses the BANNER_HEIGHT_50 size, and both
     * formats cache the wrapper on load and then forward the event.
     */
    private final void requestFacebookAd(final AdInfo info, final AdEventListener listener) {
        AdStyle style = info.getStyle();
        switch (style) {
            case Banner:
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this.context, info.getId(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                    // A null error is logged as code=null message=null. The listener hears the
                    // failure before the ad is destroyed, so it is told even when ad is null.
                    public void onError(Ad ad, AdError error) {
                        StringBuilder builder = (new StringBuilder()).append("request facebook ad error!! code=");
                        Object errorCode;
                        if(error != null) {
                            errorCode = Integer.valueOf(error.getErrorCode());
                        } else {
                            errorCode = null;
                        }

                        builder = builder.append(errorCode).append(" message=");
                        String message;
                        if(error != null) {
                            message = error.getErrorMessage();
                        } else {
                            message = null;
                        }

                        Logger.printError("AdsCenter", builder.append(message).toString());
                        if(listener != null) {
                            listener.onAdFailedToLoad(info);
                        }

                        if(ad != null) {
                            ad.destroy();
                        }

                    }

                    public void onLoggingImpression(Ad ad) {
                    }

                    public void onAdLoaded(Ad ad) {
                        Logger.printDebug("AdsCenter", "request facebook ad success");
                        AdWrapper wrapper = new AdWrapper(info, adView, null);
                        AdsCenter.this.cacheAdView(info, wrapper);
                        if(listener != null) {
                            listener.onAdLoaded(info, wrapper);
                        }

                    }

                    public void onAdClicked(Ad ad) {
                        if(listener != null) {
                            listener.onAdClicked(info);
                        }

                    }
                };
                adView.setAdListener(adListener);
                break;
            case Interstitial:
                com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(
                        this.context,
                        info.getId()
                );
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    // Display is not forwarded, so listeners of Facebook ads never receive
                    // onAdOpened.
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    public void onInterstitialDismissed(Ad ad) {
                        if(listener != null) {
                            listener.onAdClosed(info);
                        }

                    }

                    public void onError(Ad ad, AdError error) {
                        StringBuilder builder = (new StringBuilder()).append("request facebook ad error!! code=");
                        Object errorCode;
                        if(error != null) {
                            errorCode = Integer.valueOf(error.getErrorCode());
                        } else {
                            errorCode = null;
                        }

                        builder = builder.append(errorCode).append(" message=");
                        String message;
                        if(error != null) {
                            message = error.getErrorMessage();
                        } else {
                            message = null;
                        }

                        Logger.printError("AdsCenter", builder.append(message).toString());
                        if(listener != null) {
                            listener.onAdFailedToLoad(info);
                        }

                        if(ad != null) {
                            ad.destroy();
                        }

                    }

                    public void onLoggingImpression(Ad ad) {
                    }

                    public void onAdLoaded(Ad ad) {
                        Logger.printDebug("AdsCenter", "request facebook ad success");
                        AdWrapper wrapper = new AdWrapper(info, null, interstitialAd);
                        AdsCenter.this.cacheAdView(info, wrapper);
                        if(listener != null) {
                            listener.onAdLoaded(info, wrapper);
                        }

                    }

                    public void onAdClicked(Ad ad) {
                        if(listener != null) {
                            listener.onAdClicked(info);
                        }

                    }
                });
                break;
        }

    }

    /**
     * Appends rather than replaces, so one id can hold several wrappers; the id's list is created
     * on the first load of that id.
     */
    private final void cacheAdView(AdInfo info, AdWrapper adv) {
        List<AdWrapper> views = this.cache.get(info.getId());
        if (views == null) {
            views = new ArrayList<>();
            this.cache.put(info.getId(), views);
        }

        views.add(adv);
        Logger.printDebug("AdsCenter", "put cache adv size=" + views.size());
    }

    /**
     * Consumes ads from the front, so the list must be mutable and is shrunk in place, and each
     * call starts at most one request. Entries whose status is not 1 are dropped, and the method
     * recurses to the next one. Example: [A status 0, B status 1] logs A as disabled, dispatches B
     * and leaves the list empty, so a later failure of B ends the chain.
     */
    private final void requestNext(final List<AdInfo> ads, final AdEventListener listener) {
        if (ads.size() == 0) {
            return;
        }

        final AdInfo info = ads.remove(0);
        if (info.getStatus() == 1) {
            Logger.printDebug("AdsCenter", "loop request ad source=" + info.getSource());
            this.dispatchRequest(info, listener);
        } else {
            Logger.printWarning("AdsCenter", "ad[" + info.getSource() + ':' + info.getId() + "] is disable");
            this.requestNext(ads, listener);
        }

    }

    /**
     * Picks the network by source. An Unknown source, like a null entry, starts no request and
     * fires no callback, so a chain driven by loadAds stops there.
     */
    private final void dispatchRequest(AdInfo info, AdEventListener listener) {
        if (info == null) {
            return;
        }

        AdSource source = info.getSource();
        switch (source) {
            case Google:
                this.requestGoogleAd(info, listener);
                break;
            case Facebook:
                this.requestFacebookAd(info, listener);
                break;
        }

    }

    /**
     * Scans the entries in order and returns the list of the first id present in the cache. That
     * list may be empty if its wrappers were removed, even when a later id still has some; with no
     * id present, a new empty list is returned. The found list is the cache's own, so changing it
     * changes the cache. Example: ids [A, B] with A mapped to [] and B to [w] give [].
     */
    public synchronized List<AdWrapper> getCachedViews(List<AdInfo> ads) {
        Intrinsics.checkParameterIsNotNull(ads, "ads");
        Iterator<AdInfo> iterator = ads.iterator();

        while (iterator.hasNext()) {
            AdInfo item = iterator.next();
            List<AdWrapper> views = this.cache.get(item.getId());
            if (views != null) {
                Logger.printDebug("AdsCenter", "get cache adv size=" + views.size());
                return views;
            }
        }

        return new ArrayList<>();
    }

    /**
     * Removes through List.remove(Object) but keeps the list in the map. A null info does nothing,
     * and the log shows null when the id has no list.
     */
    public synchronized void removeCachedView(AdInfo info, AdWrapper adv) {
        Intrinsics.checkParameterIsNotNull(adv, "adv");
        if (info != null) {
            List<AdWrapper> views = this.cache.get(info.getId());
            if (views != null) {
                views.remove(adv);
            }

            StringBuilder builder = new StringBuilder().append("remove cache adv size=");
            views = this.cache.get(info.getId());
            Logger.printDebug("AdsCenter", builder.append(views != null ? views.size() : null).toString());
        }

    }

    /**
     * Returns without any request or callback when getCachedViews yields a non-empty list.
     * Otherwise the entries are copied into pending, so requestNext never shrinks the caller's
     * list.
     */
    public void loadAds(List<AdInfo> ads, final AdEventListener listener) {

        Intrinsics.checkParameterIsNotNull(ads, "ads");
        if (getCachedViews(ads).size() > 0) {
            return;
        }

        final List<AdInfo> pending = new ArrayList<>();
        pending.addAll(ads);

        // The wrapping listener forwards every event unchanged except failures, which also advance
        // the chain.
        requestNext(pending, new AdEventListener() {
            public void onAdClicked(AdInfo info) {
                if (listener != null) {
                    listener.onAdClicked(info);
                }

            }

            public void onAdLoaded(AdInfo info, AdWrapper adView) {
                Intrinsics.checkParameterIsNotNull(adView, "adView");
                if (listener != null) {
                    listener.onAdLoaded(info, adView);
                }
            }

            // The next entry is requested before the caller hears of this failure, and passing
            // this keeps later failures flowing through the same pending list. Once pending is
            // empty, requestNext returns and only the forwarded failure remains.
            public void onAdFailedToLoad(AdInfo info) {
                Logger.logError("-\nrequest ad error\n{source:" + (info != null ? info.getSource() : null) + ", id:" + (info != null ? info.getId() : null) + "}\n");
                AdsCenter.this.requestNext(pending, this);
                if (listener != null) {
                    listener.onAdFailedToLoad(info);
                }

            }

            public void onAdOpened(AdInfo info) {
                if (listener != null) {
                    listener.onAdOpened(info);
                }

            }

            public void onAdClosed(AdInfo info) {
                if (listener != null) {
                    listener.onAdClosed(info);
                }

            }
        });
    }

    public static final class AdsCenterCompanion {
        private AdsCenterCompanion() {
        }

        public AdsCenterCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Throws a null-pointer exception when init has not run yet, instead of returning null.
         */
        public final AdsCenter getSharedInstance() {
            AdsCenter adc = getInstance();
            if (adc == null) {
                Intrinsics.throwNpe();
            }

            return adc;
        }

        /**
         * The inner check stops a second instance from being created when two threads pass the
         * first check together. Only the first context is kept; later calls with another context
         * change nothing.
         */
        public void init(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            if (getInstance() == null) {
                synchronized (Reflection.getOrCreateKotlinClass(AdsCenter.class)) {
                    if (getInstance() == null) {
                        AdsCenter.setInstance(new AdsCenter(context, null));
                    }
                }
            }
        }
    }
}
