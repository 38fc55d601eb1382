// Stand-in for Google Mobile Ads: NativeExpressAdView, a FrameLayout that shows a TextView with a
// plain ad for its unit id once loaded (on the main thread); an empty unit id fails with the
// invalid-request error (code 1). A click on the ad reports clicked and left-application.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The ad is a local TextView built from the unit id with no network call, and setAdSize only sets
 * the view's minimum size.
 */
public final class NativeExpressAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loading;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.width * density));
        setMinimumHeight((int) (adSize.height * density));
    }

    public void loadAd(final AdRequest request) {
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                // Without a listener nothing is shown, whereas the SDK view loads and shows its ad
                // with or without one.
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onAdFailedToLoad(1);
                    return;
                }
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText("Ad: " + adUnitId + (request.isNonPersonalized() ? " (non-personalised)" : ""));
                text.setTextColor(Color.BLACK);
                text.setBackgroundColor(Color.rgb(255, 236, 179));
                text.setGravity(Gravity.CENTER);
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked();
                            listener.onAdLeftApplication();
                        }
                    }
                });
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
