// Stand-in for Google Mobile Ads: NativeAdView, the FrameLayout root of a native ad layout. It
// keeps the asset views the app registers; setNativeAd reports an impression and turns clicks on
// those views into the ad's click callback.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A click on a registered view only reports onAdClicked to the ad's listener and opens nothing,
 * while the SDK's view also opens the ad's destination.
 */
public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View imageView;
    private View mediaView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(final NativeAd ad) {
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad.listener != null) {
                    ad.listener.onAdClicked();
                }
            }
        };
        for (View view : new View[]{headlineView, bodyView, callToActionView, imageView, mediaView}) {
            if (view != null) {
                view.setOnClickListener(click);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (ad.listener != null) {
                    ad.listener.onAdImpression();
                }
            }
        });
    }
}
