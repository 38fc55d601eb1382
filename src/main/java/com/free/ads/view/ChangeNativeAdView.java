/*
 * Hosts a native ad container that is inflated from a layout and kept hidden at first. It also
 * records whether the ad was clicked. Through AdClickListener, onAdClicked sets the public clicked
 * flag, which other code can read. When the view leaves the window, it releases whatever ad object
 * and loader it holds at that moment.
 */
package com.free.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.b.logging.Logger;
import com.free.ads.R;
import com.free.ads.listener.AdClickListener;
import com.free.ads.bean.AdObject;
import com.free.ads.TimedAdLoader;

public class ChangeNativeAdView extends FrameLayout implements AdClickListener {
    private FrameLayout adContainer;
    private AdObject adObject;
    public boolean clicked;
    private TimedAdLoader adLoader;

    public ChangeNativeAdView(Context context) {
        super(context);
        setupViews(context);
    }

    public ChangeNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public ChangeNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ad_fragment_change_native, this);
        adContainer = findViewById(R.id.ad_native_container);
        // The container stays hidden until ad content is shown in it.
        adContainer.setVisibility(GONE);
    }

    @Override
    public void onAdClicked() {
        // The flag is never reset here, so it keeps showing that a click happened for the whole
        // life of the view.
        clicked = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both checks for null are needed because either field may still be unset when the view is
        // detached.
        if (adObject != null) {
            adObject.destroy();
        }
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Logger.log("onWindowFocusChanged hasWindowFocus = " + hasWindowFocus);
    }

}
