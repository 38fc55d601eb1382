/*
 * Chooses a renderer for a loaded ad and places its view in the caller's container. Every entry
 * point ends in showAdAt. It first drops the ad from the AdCacheManager cache, then empties the
 * container and makes it visible. It then picks an AdmobAdRenderer or FbAdRenderer method from the
 * ad's class and, for advanced Admob ads, from its place id, screen and size strings.
 */
package com.free.ads.helper;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.free.ads.AdCacheManager;
import com.free.ads.bean.AdObject;
import com.free.ads.bean.AdmobAdvanceAd;
import com.free.ads.bean.AdmobNativeAd;
import com.free.ads.bean.FbNativeAd;
import com.free.ads.listener.AdOnClickListener;

//广告view 渲染分发类
public class AdViewDispatcher {


    /**
     * 广告分发
     */

    public static void showAd(AdObject adObject, ViewGroup container) {
        // Passes a null listener, so the full-screen templates and both Facebook templates receive
        // no click callback.
        showAdWithListener(adObject, container, null);
    }

    //根据不同广告类型进行渲染
    public static void showAdAt(AdObject adObject, ViewGroup container, int templateType, AdOnClickListener onClickListener) {
        //清理缓存
        AdCacheManager.getInstance().removeCacheAd(adObject);

        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        if (adObject instanceof AdmobNativeAd) {
            AdmobAdRenderer.showNativeExpress((AdmobNativeAd) adObject, container);
        } else if (adObject instanceof AdmobAdvanceAd) {
            // Place id checks run before the screen and size checks, so a vpn_shouye2 ad is drawn
            // small even when its screen is full. An advanced ad that matches none of the four
            // cases leaves the container empty but visible.
            if (TextUtils.equals(adObject.getAdPlaceId(), "vpn_shouye2")) {
                AdmobAdRenderer.showSmallMedia((AdmobAdvanceAd) adObject, templateType, container);
            } else if (TextUtils.equals(adObject.getAdPlaceId(), "vpn_change")) {
                AdmobAdRenderer.showChange((AdmobAdvanceAd) adObject, templateType, container);
            } else if (TextUtils.equals(adObject.getAdScreen(), "full")) {
                AdmobAdRenderer.showFull((AdmobAdvanceAd) adObject, templateType, container, onClickListener);
            } else if (TextUtils.equals(adObject.getAdSize(), "big")) {
                AdmobAdRenderer.showBig((AdmobAdvanceAd) adObject, templateType, container);
            }
        } else if (adObject instanceof FbNativeAd) {
            if (TextUtils.equals(adObject.getAdScreen(), "full")) {
                FbAdRenderer.showFbFull((FbNativeAd) adObject, templateType, container, onClickListener);
            } else if ("big".equals(adObject.getAdSize())) {
                FbAdRenderer.showFbBig((FbNativeAd) adObject, templateType, container, onClickListener);
            }
        }
    }

    public static void showAdWithListener(AdObject adObject, ViewGroup container, AdOnClickListener onClickListener) {
        // The cache size is read before showAdAt removes this ad and is used as the theme.
        // Renderers treat 0 as the light colour set and any other count, such as 2, as the dark
        // set.
        showAdAt(adObject, container, AdCacheManager.getInstance().getCacheSize(), onClickListener);
    }
}
