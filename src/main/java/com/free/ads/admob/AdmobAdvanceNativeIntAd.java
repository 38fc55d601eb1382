/*
 * Displays a cached AdMob advanced native ad full screen. show() starts the activity with a
 * placement id extra. onCreate looks up the cached AdmobAdvanceAd for that id, removes it from the
 * cache so it is used once, and finishes if the ad or its place config is missing. The ad is
 * inflated into an app-install or content layout according to its concrete type, bound through
 * AdmobAdRenderer and added to the placeholder. The ad object is released in onDestroy, and also
 * by the toolbar button before it finishes.
 */
package com.free.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.b.logging.Logger;
import com.free.ads.AdCacheManager;
import com.free.ads.R;
import com.free.ads.base.BaseAdActivity;
import com.free.ads.bean.AdmobAdvanceAd;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.helper.AdmobAdRenderer;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

public class AdmobAdvanceNativeIntAd extends BaseAdActivity {

    private ImageView nativeToolbarBack;
    /**
     * Ad taken from the cache in onCreate; it stays null when the lookup fails.
     */
    private AdmobAdvanceAd admobAdvanceAd;

    /**
     * 关闭展开的Native广告
     */
    private void closeNativeAd() {
        if (admobAdvanceAd != null) {
            admobAdvanceAd.destroy();
        }
        finish();
    }

    /**
     * 显示Native广告
     */
    public static void show(Context context, String adPlacementId) {
        try {
            Intent intent = new Intent(context, AdmobAdvanceNativeIntAd.class);
            intent.putExtra("ad_placement_id", adPlacementId);
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context, such as the application context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_native_container_layout);

        if (getIntent() == null) {
            finish();
            return;
        }

        // The key must match the one written in show().
        String adPlaceID = getIntent().getStringExtra("ad_placement_id");
        if (TextUtils.isEmpty(adPlaceID)) {
            finish();
            return;
        }
        //Obtain advertising objects by caching
        admobAdvanceAd = (AdmobAdvanceAd) AdCacheManager
                .getInstance().getAdObjectByPlacementId(adPlaceID);

        //The advertising object has used up
        AdCacheManager.getInstance().removeCacheAd(admobAdvanceAd);

        if (admobAdvanceAd == null) {
            Logger.debug("高级原生广告对象为空");
            finish();
            return;
        }

        AdPlaceBean adPlaceBean = AdCacheManager.getInstance().getAdPlaceBean(admobAdvanceAd.getAdPlaceId());
        if (adPlaceBean == null) {
            finish();
            return;
        }

        nativeToolbarBack = findViewById(R.id.ad_native_toolbar_back);
        // The "vpn_conn" place gets a back arrow, and every other place gets a close icon.
        if ("vpn_conn".equals(adPlaceBean.getAdPlaceID())) {
            nativeToolbarBack.setImageResource(R.drawable.ad_ic_arrow_left);
        } else {
            nativeToolbarBack.setImageResource(R.drawable.ad_ic_fb_ad_close);
        }

        findViewById(R.id.ad_native_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNativeAd();
            }
        });

        FrameLayout mFlPlaceholder = findViewById(R.id.ad_fl_placeholder);
        NativeAd nativeAd = admobAdvanceAd.getAdItem();
        NativeAdView nativeAdView = null;
        // Clears the placeholder so only the newly bound ad view is shown.
        mFlPlaceholder.removeAllViews();

        if (nativeAd instanceof NativeAppInstallAd) {
            nativeAdView = (NativeAppInstallAdView) getLayoutInflater()
                    .inflate(R.layout.ad_admob_adv_app_full_layout, null);
            AdmobAdRenderer.bindAppInstallView((NativeAppInstallAd) nativeAd,
                    (NativeAppInstallAdView) nativeAdView, 0);
        } else if (nativeAd instanceof NativeContentAd) {
            nativeAdView = (NativeContentAdView) getLayoutInflater()
                    .inflate(R.layout.ad_admob_adv_content_full_layout, null);
            AdmobAdRenderer.bindContentView((NativeContentAd) nativeAd,
                    (NativeContentAdView) nativeAdView, 0);
        } else {
            // An ad of any other type leaves the placeholder empty, with only the toolbar showing.
            return;
        }

        mFlPlaceholder.addView(nativeAdView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad is destroyed however the activity ends, the system back key included.
        if (admobAdvanceAd != null) {
            admobAdvanceAd.destroy();
        }
    }

}
