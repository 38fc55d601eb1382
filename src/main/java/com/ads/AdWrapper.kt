/*
 * Wraps one ad from either the Google or the Facebook SDK: a view for banners, an ad object for
 * interstitials. It forwards each SDK's callbacks to one AdEventListener, tagged with adType.
 * setListener picks a binding first by adType's style and then by the runtime class of view or ad.
 * load and show both, by default, call removeCachedView on the AdsCenter singleton with adType and
 * this wrapper.
 */
package com.ads

import android.view.View
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

/**
 * Common wrapper around a Google or Facebook banner view or interstitial ad.
 */
class AdWrapper(val adType: AdInfo?, private val view: View?, private val ad: Any?) {

    /**
     * Returns the stored view without changing it, so it is null when the wrapper was built with a
     * null view. Passing false skips the cache removal.
     */
    fun load(reloadAd: Boolean = true): View? {
        if (reloadAd) {
            AdsCenter.getInstance().removeCachedView(adType, this)
        }
        return view
    }

    /**
     * Impression callbacks are ignored, and the AdError is dropped: the listener learns only
     * adType.
     */
    private fun bindFacebookBanner(view: AdView, listener: AdEventListener?) {
        view.setAdListener(object : AdListener {
            override fun onAdLoaded(ad: Ad) {
                listener?.onAdLoaded(adType, this@AdWrapper)
            }

            override fun onAdClicked(ad: Ad) {
                listener?.onAdClicked(adType)
            }

            override fun onLoggingImpression(ad: Ad?) {
            }

            override fun onError(ad: Ad?, error: AdError?) {
                listener?.onAdFailedToLoad(adType)
            }
        })
    }

    /**
     * Facebook's displayed and dismissed events map to onAdOpened and onAdClosed. Error detail is
     * discarded, as in the banner binding.
     */
    private fun bindFacebookInterstitial(interstitial: InterstitialAd, listener: AdEventListener?) {
        interstitial.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                listener?.onAdOpened(adType)
            }

            override fun onAdClicked(ad: Ad) {
                listener?.onAdClicked(adType)
            }

            override fun onLoggingImpression(ad: Ad?) {
            }

            override fun onInterstitialDismissed(ad: Ad) {
                listener?.onAdClosed(adType)
            }

            override fun onAdLoaded(ad: Ad) {
                listener?.onAdLoaded(adType, this@AdWrapper)
            }

            override fun onError(ad: Ad, error: AdError) {
                listener?.onAdFailedToLoad(adType)
            }
        })
    }

    /**
     * Each Google callback maps to the listener method of the same name. onAdLoaded also passes
     * this wrapper so the listener gets the loaded ad.
     */
    private fun bindGoogleBanner(view: com.google.android.gms.ads.AdView, listener: AdEventListener?) {
        view.adListener = object : com.google.android.gms.ads.AdListener() {
            override fun onAdClicked() {
                listener?.onAdClicked(adType)
            }

            override fun onAdClosed() {
                listener?.onAdClosed(adType)
            }

            // The error code is discarded.
            override fun onAdFailedToLoad(errorCode: Int) {
                listener?.onAdFailedToLoad(adType)
            }

            override fun onAdLoaded() {
                listener?.onAdLoaded(adType, this@AdWrapper)
            }

            override fun onAdOpened() {
                listener?.onAdOpened(adType)
            }
        }
    }

    /**
     * Uses the same mapping as the Google banner binding, attached to the interstitial object
     * rather than a view.
     */
    private fun bindGoogleInterstitial(interstitial: com.google.android.gms.ads.InterstitialAd, listener: AdEventListener?) {
        interstitial.adListener = object : com.google.android.gms.ads.AdListener() {
            override fun onAdClicked() {
                listener?.onAdClicked(adType)
            }

            override fun onAdClosed() {
                listener?.onAdClosed(adType)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                listener?.onAdFailedToLoad(adType)
            }

            override fun onAdLoaded() {
                listener?.onAdLoaded(adType, this@AdWrapper)
            }

            override fun onAdOpened() {
                listener?.onAdOpened(adType)
            }
        }
    }

    /**
     * Because the Google bindings assign the adListener property, a later call replaces the
     * earlier Google listener.
     */
    fun setListener(listener: AdEventListener) {
        // For example, style Banner with a Google AdView goes to bindGoogleBanner. A null adType,
        // an unmatched style, or a view or ad of another class binds nothing and reports nothing.
        when (adType?.style) {
            AdStyle.Banner -> {
                when (view) {
                    is com.google.android.gms.ads.AdView -> {
                        bindGoogleBanner(view, listener)
                    }
                    is AdView -> {
                        bindFacebookBanner(view, listener)
                    }
                }
            }
            AdStyle.Interstitial -> {
                when (ad) {
                    is InterstitialAd -> {
                        bindFacebookInterstitial(ad, listener)
                    }
                    is com.google.android.gms.ads.InterstitialAd -> {
                        bindGoogleInterstitial(ad, listener)
                    }
                }
            }
            else -> {
            }
        }
    }

    fun show(reloadAd: Boolean = true) {
        // Only the two interstitial types are shown. For a banner wrapper, or when ad is null,
        // this step does nothing.
        ad?.let {
            when (it) {
                is InterstitialAd -> {
                    it.show()
                }
                is com.google.android.gms.ads.InterstitialAd -> {
                    it.show()
                }
            }
        }
        // Runs whether or not anything was shown, so with the default argument even a banner
        // wrapper is removed from the cache here.
        if (reloadAd) {
            AdsCenter.getInstance().removeCachedView(adType, this)
        }
    }
}
