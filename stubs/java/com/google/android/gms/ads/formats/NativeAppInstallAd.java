// Stand-in for Google Mobile Ads: NativeAppInstallAd, a plain native ad with an icon.
package com.google.android.gms.ads.formats;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class NativeAppInstallAd extends NativeAd {
    private final Image icon;

    public NativeAppInstallAd(Context context, String adUnitId, AdListener listener) {
        super(context, adUnitId, listener);
        icon = image(context, 48, 48, 0xFFFFB74D);
    }

    public Image getIcon() {
        return icon;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
