// Stand-in for Google Mobile Ads: NativeAd, the base of the app-install and content ads that an
// AdLoader hands out: plain texts from the unit id and solid-colour images, no video.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

/**
 * The texts are fixed or built from the unit id, and the image is a solid 191x100 bitmap, in place
 * of the assets the SDK takes from the served ad.
 */
public abstract class NativeAd {
    private final String adUnitId;
    private final List<Image> images;
    private final VideoController videoController = new VideoController();
    AdListener listener;

    protected NativeAd(Context context, String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
        images = Collections.singletonList(image(context, 191, 100, 0xFF90CAF9));
    }

    static Image image(Context context, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        final Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        return new Image() {
            @Override
            public Drawable getDrawable() {
                return drawable;
            }
        };
    }

    public CharSequence getHeadline() {
        return "Ad: " + adUnitId;
    }

    public CharSequence getBody() {
        return "A plain ad for the unit " + adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public List<Image> getImages() {
        return images;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void destroy() {
        listener = null;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
