// Stand-in for Google Mobile Ads: NativeContentAd, a plain native ad with an advertiser name.
package com.google.android.gms.ads.formats;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(Context context, String adUnitId, AdListener listener) {
        super(context, adUnitId, listener);
    }

    public CharSequence getAdvertiser() {
        return "Advertiser";
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
