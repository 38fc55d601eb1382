// Stand-in for Facebook Audience Network: NativeAd. A load answers on the main thread: a plain ad
// whose texts come from the placement id, with solid-colour icon and cover images, or the no-fill
// error (1001) when the placement id is empty. Registered views report the impression and clicks.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public final class NativeAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener listener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(placementId);
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded(NativeAd.this);
                } else {
                    listener.onError(NativeAd.this, new AdError(1001));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void destroy() {
        listener = null;
        loaded = false;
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
