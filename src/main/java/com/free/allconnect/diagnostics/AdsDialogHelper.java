package com.free.allconnect.diagnostics;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.free.ads.AdCacheManager;
import com.free.ads.bean.ContentAdsBean;

/**
 * 广告弹窗
 */
public class AdsDialogHelper {

    /**
     * Returns early when the cache holds no uninstalled content ad; otherwise it only creates a
     * builder and never shows it.
     */
    public static void showContentAds(Context context) {
        ContentAdsBean contentAdsBean = AdCacheManager.getInstance().getUninstalledContentAd();
        com.b.logging.Logger.debug("contentAdsBean = " + contentAdsBean);
        if (contentAdsBean == null) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
    }
}
