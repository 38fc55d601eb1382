// Stand-in for Facebook Audience Network: NativeAd, a plain ad whose texts come from the placement
// id, with solid-colour icon and cover images (loaded as LoadableAd says). Registered views report
// the impression and clicks.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public final class NativeAd extends LoadableAd<AdListener> {
    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public String getAdTitle() {
        return "Ad: " + placementId;
    }

    public String getAdBody() {
        return "A plain ad for the placement " + placementId;
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public Image getAdIcon() {
        return loaded ? new Image(48, 48, 0xFFFFB74D) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(191, 100, 0xFF90CAF9) : null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        // Paints a solid colour at once, where the SDK downloads the image from its URL.
        Bitmap bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(image.color);
        imageView.setImageBitmap(bitmap);
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View clickable : clickableViews) {
            if (clickable != null) {
                clickable.setOnClickListener(click);
            }
        }
        // The impression fires once the view's message queue runs, seen or not; the SDK waits
        // until the view is visible.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoggingImpression(NativeAd.this);
                }
            }
        });
    }

    public static final class Image {
        final int width;
        final int height;
        final int color;

        Image(int width, int height, int color) {
            this.width = width;
            this.height = height;
            this.color = color;
        }
    }
}
