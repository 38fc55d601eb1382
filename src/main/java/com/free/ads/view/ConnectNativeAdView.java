/*
 * Shows a native banner for the "vpn_shouye2" ad place each time the view is attached to a window.
 * loadBanner looks up the place configuration in AdCacheManager and stops if the configuration is
 * missing or its status is off. In cache mode it shows a cached ad object at once. If not in cache
 * mode, or if no cached ad exists, it starts a TimedAdLoader and shows the ad once it arrives. On
 * detach, the current ad object and the loader are destroyed.
 */
package com.free.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.b.logging.Logger;
import com.free.ads.R;
import com.free.ads.AdCacheManager;
import com.free.ads.bean.AdObject;
import com.free.ads.TimedAdLoader;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.helper.AdViewDispatcher;
import com.free.ads.listener.AdLoadListener;

/**
 * 广告
 */
public class ConnectNativeAdView extends FrameLayout {
    private FrameLayout adContainer;
    private AdObject adObject;
    private TimedAdLoader adLoader;
    private AdPlaceBean placeBean;

    public ConnectNativeAdView(Context context) {
        super(context);
        setupViews(context);
    }

    public ConnectNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public ConnectNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }


    private void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ad_fragment_native_banner, this);
        adContainer = findViewById(R.id.ad_native_container);
        adContainer.setVisibility(GONE);
    }

    public void loadBanner() {
        Logger.log("开始加载切换服务器广告...");
        // If no configuration exists for this place, nothing is loaded and the container stays
        // hidden.
        placeBean = AdCacheManager.getInstance().getAdPlaceBean("vpn_shouye2");
        if (null == placeBean) {
            return;
        }
        // 状态为 0 时不加载广告
        if (placeBean.getAdStatus() != AdPlaceBean.AD_STATUS_OFF) {
            try {
                // When not in cache mode, adObject is null, so the branch below always goes to the
                // loader.
                adObject = AdCacheManager.getInstance().isCacheModeAd("vpn_shouye2") ? AdCacheManager.getInstance().getAdObject("vpn_shouye2") : null;
                // In cache mode the cached object is taken out of the cache before it is used;
                // otherwise it is left cached, since the loader below brings a new one.
                AdCacheManager.getInstance().removeCacheAd(adObject);
                // A cache-mode place that has no cached object also goes to the loader path.
                if (AdCacheManager.getInstance().isCacheModeAd("vpn_shouye2") && adObject != null) {
                    AdViewDispatcher.showAd(adObject, adContainer);
                } else {
                    adLoader = new TimedAdLoader(getContext(), placeBean)
                            .setCallback(new AdLoadListener() {
                                @Override
                                public void onAdShown() {

                                }

                                @Override
                                public void onAdLoaded(AdObject object) {
                                    // The ad is stored so that onDetachedFromWindow can destroy
                                    // it.
                                    adObject = object;
                                    AdViewDispatcher.showAd(adObject, adContainer);
                                }

                                @Override
                                public void onAdFailed() {
                                }
                            }).start();
                }
            } catch (Exception e) {
                // Any exception from the cache or the loader is caught and printed here, so the
                // attach step still completes and no ad is shown.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Because loading starts on every attach, detaching and attaching again requests a new ad.
        loadBanner();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adObject != null) {
            adObject.destroy();
        }

        if (adLoader != null) {
            // Destroying the loader here stops a pending load from affecting a view that has been
            // detached.
            adLoader.destroy();
        }
    }

}
