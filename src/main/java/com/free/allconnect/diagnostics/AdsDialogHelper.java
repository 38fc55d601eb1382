package com.free.allconnect.diagnostics;

import android.content.Context;

import com.free.ads.AdCacheManager;
import com.free.ads.bean.ContentAdsBean;
import com.free.ads.content.ContentIntAd;

/**
 * 广告弹窗
 */
public class AdsDialogHelper {

    /**
     * Returns early when the cache holds no uninstalled content ad; otherwise it shows that ad.
     */
    public static void showContentAds(Context context) {
        ContentAdsBean contentAdsBean = AdCacheManager.getInstance().getUninstalledContentAd();
        com.b.logging.Logger.debug("contentAdsBean = " + contentAdsBean);
        if (contentAdsBean == null) {
            return;
        }
        ContentIntAd.show(context, contentAdsBean, 0, false);
    }
}
