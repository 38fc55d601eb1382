/*
 * Shows one cached Facebook native ad as a full-screen page. Callers start it through show() with
 * a placement id. onCreate looks up the ad object and its placement config in AdCacheManager and
 * finishes at once if either is missing. It then styles the toolbar by placement and hands the ad
 * to FbAdRenderer. The ad is destroyed when the page closes and again in onDestroy; only closing
 * through closeNativeIntAd posts an AdCallback, and only for the "vpn_unlock2" placement.
 */
package com.free.ads.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.free.ads.AdCacheManager;
import com.free.ads.R;
import com.free.ads.base.BaseAdActivity;
import com.free.ads.bean.FbNativeAd;
import com.free.ads.callback.AdCallback;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.helper.FbAdRenderer;

import org.greenrobot.eventbus.EventBus;

/**
 * 广告内容展示页面
 */
public class FbNativeIntAd extends BaseAdActivity implements View.OnClickListener {

    /**
     * Config for the ad's placement. It is non-null once onCreate gets past its checks, and it
     * decides whether the back key may close the page.
     */
    private AdPlaceBean adPlaceBean;

    private ImageView nativeToolbarBack;
    private TextView nativeToolbarTitle;

    private FbNativeAd fbNativeAd;

    /**
     * Used by the toolbar back icon: it destroys the ad and finishes without posting any event.
     */
    private void closeNativeAd() {
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }
        finish();
    }

    /**
     * destroy() runs inside the try, so a null ad cannot stop the page from finishing. Listeners
     * of the "vpn_unlock2" placement are told through EventBus that the ad was dismissed.
     */
    private void closeNativeIntAd() {
        try {
            fbNativeAd.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fbNativeAd != null && "vpn_unlock2".equals(fbNativeAd.getAdPlaceId())) {
            EventBus.getDefault().post(new AdCallback());
        }

        finish();
    }

    /**
     * Without an Activity context (for example an application or service context),
     * FLAG_ACTIVITY_NEW_TASK is required to start the page. Launch failures are printed and
     * dropped.
     */
    public static void show(Context context, String adPlaceId) {
        try {
            Intent intent = new Intent(context, FbNativeIntAd.class);
            intent.putExtra("ad_placement_id", adPlaceId);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When a config exists, the back key closes the page only if getIsBack() equals BACK_NOT_MASK;
     * for any other value the key is swallowed and the user must use the toolbar icon.
     */
    @Override
    public void onBackPressed() {
        if (adPlaceBean != null) {
            if (adPlaceBean.getIsBack() == AdPlaceBean.BACK_NOT_MASK) {
                closeNativeIntAd();
            }

        } else {
            closeNativeIntAd();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ad_native_toolbar_back) {
            closeNativeIntAd();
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

        String adPlaceId = getIntent().getStringExtra("ad_placement_id");
        if (TextUtils.isEmpty(adPlaceId)) {
            finish();
            return;
        }

        // The cast assumes the cached object for this id is an FbNativeAd; a different type throws
        // ClassCastException from onCreate.
        fbNativeAd = (FbNativeAd) AdCacheManager.getInstance()
                .getAdObjectByPlacementId(adPlaceId);
        if (fbNativeAd == null) {
            finish();
            return;
        }

        // The config is looked up by the ad's own place id rather than the extra, and the toolbar
        // choices below key off this config's id.
        adPlaceBean = AdCacheManager.getInstance()
                .getAdPlaceBean(fbNativeAd.getAdPlaceId());
        if (adPlaceBean == null) {
            finish();
            return;
        }

        View container = findViewById(R.id.ad_native_container);
        setRandomColorBackground(container);

        nativeToolbarBack = findViewById(R.id.ad_native_toolbar_back);
        nativeToolbarTitle = findViewById(R.id.ad_native_toolbar_title);

        // "vpn_conn" gets a back arrow; every other placement gets a close icon.
        if ("vpn_conn".equals(adPlaceBean.getAdPlaceID())) {
            nativeToolbarBack.setImageResource(R.drawable.ad_ic_arrow_left);
        } else {
            nativeToolbarBack.setImageResource(R.drawable.ad_ic_fb_ad_close);
        }

        if ("vpn_unlock2".equals(adPlaceBean.getAdPlaceID())) {
            nativeToolbarTitle.setText("");
        } else {
            nativeToolbarTitle.setText(AppUtils.getAppName());
        }

        // This listener is attached to the toolbar icon, so a tap goes through closeNativeAd and
        // posts no AdCallback.
        findViewById(R.id.ad_native_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNativeAd();
            }
        });

        FrameLayout fbAdLayout = findViewById(R.id.ad_fl_placeholder);
        // The ad is drawn into the placeholder frame with theme 0 and no click listener.
        FbAdRenderer.showFbFull(fbNativeAd, 0, fbAdLayout, null);
    }

    /**
     * Destroys the ad even if a close path already did, so leaving by any route still releases it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }
    }
}
