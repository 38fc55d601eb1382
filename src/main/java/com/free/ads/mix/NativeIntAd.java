/*
 * Full-screen activity that presents a cached native ad as an interstitial. show() starts it with
 * a placement id. onCreate picks a random window animation, then looks up the ad by that id and
 * the ad's place config, finishing at once if either is missing. initViews sets up the toolbar
 * from the place id and style and renders the ad into a placeholder. The toolbar back button and
 * the ad's close click both finish the activity, while the back key closes it only when the place
 * allows it; onDestroy releases the ad.
 */
package com.free.ads.mix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.free.ads.AdCacheManager;
import com.free.ads.R;
import com.free.ads.base.BaseAdActivity;
import com.free.ads.bean.AdObject;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.helper.AdViewDispatcher;
import com.free.ads.listener.AdOnClickListener;

import java.util.Random;

public class NativeIntAd extends BaseAdActivity {
    private AdPlaceBean adPlaceBean;
    private FrameLayout adFlPlaceholder;
    private AdObject adObject;

    private RelativeLayout nativeToolbar;
    private ImageView nativeToolbarBack;
    private TextView nativeToolbarTitle;

    /**
     * The single exit used by both the toolbar button and the ad's close click.
     */
    private void closeNativeAd() {
        finish();
    }

    private void initViews() {
        setRandomColorBackground(findViewById(R.id.ad_native_container));

        nativeToolbar = findViewById(R.id.ad_native_toolbar);
        nativeToolbarBack = findViewById(R.id.ad_native_toolbar_back);
        nativeToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNativeAd();
            }
        });
        nativeToolbarTitle = findViewById(R.id.ad_native_toolbar_title);
        // The "vpn_conn" place gets a left arrow and the app name as title; every other place gets
        // the close icon and keeps the layout's title.
        nativeToolbarBack.setImageResource("vpn_conn".equals(adPlaceBean.getAdPlaceID()) ?
                R.drawable.ad_ic_arrow_left : R.drawable.ad_ic_fb_ad_close);
        if ("vpn_conn".equals(adPlaceBean.getAdPlaceID())) {
            nativeToolbarTitle.setText(AppUtils.getAppName());
        }

        // With the close-on-big-image style the toolbar is hidden, leaving the close action to the
        // ad view's listener.
        if (adPlaceBean.getAdStyle() == AdPlaceBean.AD_STYLE_CLOSE_ON_BIG_IMAGE) {
            nativeToolbar.setVisibility(View.GONE);
        }

        adFlPlaceholder = findViewById(R.id.ad_fl_placeholder);
        // The listener passed here finishes the activity when the ad view reports a close click.
        AdViewDispatcher.showAdAt(adObject, adFlPlaceholder, 0, new AdOnClickListener() {
            @Override
            public void onClick(View view) {
                closeNativeAd();
            }
        });
    }

    /**
     * nextInt(10) yields 0 to 9 and % 5 folds that to 0 to 4, each residue from two values, so
     * each of the five animations has a 1 in 5 chance; for example 7 gives 2, the down-to-up
     * animation.
     */
    private void setWindowAnimation() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Random random = new Random();
        int num = random.nextInt(10);
        switch (num % 5) {
            case 0:
                params.windowAnimations = R.style.AdSlideInFromLeftAnim;
                break;
            case 1:
                params.windowAnimations = R.style.AdSlideInFromRightAnim;
                break;
            case 2:
                params.windowAnimations = R.style.AdDownToUpAnim;
                break;
            case 3:
                params.windowAnimations = R.style.AdUpToDownAnim;
                break;
            default:
                params.windowAnimations = R.style.AdFadeAnim;
                break;
        }
        getWindow().setAttributes(params);
    }

    public static void show(Context context, String adPlacementId) {
        try {
            Intent intent = new Intent(context, NativeIntAd.class);
            intent.putExtra("ad_placement_id", adPlacementId);
            // A context that is not an Activity, such as the application or a service, needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Any other getIsBack value ignores the back key, so the user must leave through the
        // toolbar or the ad's close control.
        if (adPlaceBean.getIsBack() == AdPlaceBean.BACK_NOT_MASK) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_native_int_container_layout);

        // The animation is chosen before the checks below, so it is set even when the activity
        // finishes at once.
        setWindowAnimation();

        if (getIntent() == null) {
            finish();
            return;
        }
        String adPlacementId = getIntent().getStringExtra("ad_placement_id");
        if (TextUtils.isEmpty(adPlacementId)) {
            finish();
            return;
        }

        // The place config is looked up from the ad's own place id, not from the placement id in
        // the intent.
        adObject = AdCacheManager.getInstance().getAdObjectByPlacementId(adPlacementId);
        if (adObject == null) {
            finish();
            return;
        }

        adPlaceBean = AdCacheManager.getInstance().getAdPlaceBean(adObject.getAdPlaceId());
        if (adPlaceBean == null) {
            finish();
            return;
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adObject is null when onCreate finished early, before an ad was found.
        if (adObject != null) {
            adObject.destroy();
        }
    }
}
