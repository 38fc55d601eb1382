/*
 * Shows a cached AdMob NativeExpressAdView full screen under a header with this app's own icon and
 * name. show() passes the placement id. onCreate builds the header, then showNativeAds takes the
 * cached AdmobNativeAd and removes it from the cache. It moves the ad's view into the container
 * with a slide-up animation and reports a show event. Only the close button ends the screen, and
 * onDestroy releases the ad.
 */
package com.free.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.free.ads.AdCacheManager;
import com.free.ads.R;
import com.free.ads.base.BaseAdActivity;
import com.free.ads.bean.AdmobNativeAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdmobNativeIntAd extends BaseAdActivity implements View.OnClickListener {

    FrameLayout audienceNativeAdLayout;
    private NativeExpressAdView nativeExpressAdView;
    private AdmobNativeAd admobNativeAd;

    public static void show(Context context, String adPlaceID) {
        try {
            Intent intent = new Intent(context, AdmobNativeIntAd.class);
            intent.putExtra("ad_placement_id", adPlaceID);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        ImageView icon = findViewById(R.id.ad_native_app_icon);
        icon.setImageDrawable(AppUtils.getAppIcon());
        TextView appName = findViewById(R.id.ad_native_app_name);
        appName.setText(AppUtils.getAppName());

        audienceNativeAdLayout = findViewById(R.id.ad_native_layout);

        findViewById(R.id.ad_native_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ad_native_close) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (admobNativeAd != null) admobNativeAd.destroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_admob_native_full_layout);
        // initViews must run first, because showNativeAds adds the ad into audienceNativeAdLayout,
        // which initViews assigns.
        initViews();
        showNativeAds();
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored; the ad is closed with its close button
    }

    private void showNativeAds() {
        String adID = getIntent().getStringExtra("ad_placement_id");
        admobNativeAd = (AdmobNativeAd) AdCacheManager
                .getInstance().getAdObjectByPlacementId(adID);
        // A cache miss closes the screen before anything is shown.
        if (admobNativeAd == null) {
            finish();
            return;
        }
        //The advertising object has used up
        AdCacheManager.getInstance().removeCacheAd(admobNativeAd);

        nativeExpressAdView = admobNativeAd.getAdItem();

        // A View can have only one parent, and addView throws IllegalStateException if the ad view
        // is still attached elsewhere, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) nativeExpressAdView.getParent();
        if (viewGroup != null){
            viewGroup.removeView(nativeExpressAdView);
        }

        // The ad view fills the container and is centered in it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        audienceNativeAdLayout.addView(nativeExpressAdView, params);


        Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.ad_view_slide_up);
        nativeExpressAdView.startAnimation(mAnimation);

        // Report Ad event
        admobNativeAd.reportAdShowEvent();
    }


}
