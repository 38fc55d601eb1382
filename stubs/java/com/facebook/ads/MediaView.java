// Stand-in for Facebook Audience Network: MediaView, a FrameLayout that shows the native ad's
// cover image.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        removeAllViews();
        NativeAd.Image cover = nativeAd.getAdCoverImage();
        if (cover != null) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setAdjustViewBounds(true);
            // Only the cover image is shown; the real MediaView also plays the ad's video.
            NativeAd.downloadAndDisplayImage(cover, image);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
