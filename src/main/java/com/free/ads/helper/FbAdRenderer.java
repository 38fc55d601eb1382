/*
 * Builds Facebook native ad views from two inflated templates, full and big, and adds them to a
 * caller's container. Both clear the container, take the SDK NativeAd from the wrapper and apply
 * the theme colours. They fill the title, body, icon, media and call-to-action views, add an
 * AdChoices view, register the clickable views with the SDK and add the layout to the container
 * last. Exceptions are printed and swallowed, so a failure before that last step leaves the
 * container empty.
 */
package com.free.ads.helper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.free.ads.AdCacheManager;
import com.free.ads.R;
import com.free.ads.bean.FbNativeAd;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.listener.AdOnClickListener;

import java.util.ArrayList;

/**
 * facebook 广告模板
 */

public class FbAdRenderer {

    //全屏模版
    public static void showFbFull(FbNativeAd ad, int theme, ViewGroup container, AdOnClickListener listener) {
        try {
            container.removeAllViews();
            NativeAd nativeAd = ad.getAdItem();
            // With a non-null root, inflate attaches the layout to the new FrameLayout and returns
            // that FrameLayout. The lookups below therefore search inside it, and the wrapper is
            // what gets added to the container.
            View adLayoutView = LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_fb_native_full_layout, new FrameLayout(Utils.getApp()));
            LinearLayout mAdChoiceContainer = adLayoutView.findViewById(R.id.ad_native_choice_container);
            MediaView mediaView = adLayoutView.findViewById(R.id.ad_native_media_view);
            ImageView nativeAdIcon = adLayoutView.findViewById(R.id.ad_native_icon);
            TextView nativeAdTitle = adLayoutView.findViewById(R.id.ad_native_title);
            TextView nativeAdBody = adLayoutView.findViewById(R.id.ad_native_body);
            // Theme 0 selects the light colour resources and any other value selects the dark
            // ones, as in the Admob templates.
            if (theme == 0) {
                nativeAdTitle.setTextColor(Utils.getApp().getResources().getColor(R.color.ad_color_title));
                nativeAdBody.setTextColor(Utils.getApp().getResources().getColor(R.color.ad_color_subtitle));
            } else {
                nativeAdTitle.setTextColor(Utils.getApp().getResources().getColor(R.color.ad_dark_color_title));
                nativeAdBody.setTextColor(Utils.getApp().getResources().getColor(R.color.ad_dark_color_subtitle));
            }
            TextView nativeAdCallToAction = adLayoutView.findViewById(R.id.ad_native_call_to_action);

            RelativeLayout ad_native_layout = adLayoutView.findViewById(R.id.ad_native_layout);
            //清理缓存
            AdCacheManager.getInstance().removeCacheAd(ad);
            AdPlaceBean placeBean = AdCacheManager.getInstance().getAdPlaceBean(ad.getAdPlaceId());
            // The place configuration found by place id and the caller's listener are both handed
            // to the helper that sets up the media area.
            AdNativeLayoutHelper.setupNativeMediaView(placeBean, adLayoutView, listener);

            try {
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdBody.setText(nativeAd.getAdBody());
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                // The icon is downloaded only when the ad has one and the layout has an icon view;
                // otherwise the icon view is left as inflated.
                if (adIcon != null) {
                    if (nativeAdIcon != null) {
                        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                    }
                }
                if (mediaView != null) {
                    mediaView.setNativeAd(nativeAd);
                }
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                mAdChoiceContainer.setVisibility(View.VISIBLE);
                AdChoicesView adChoicesView = new AdChoicesView(Utils.getApp(), nativeAd, true);
                mAdChoiceContainer.addView(adChoicesView);
                ArrayList<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdBody);
                clickableViews.add(nativeAdIcon);
                clickableViews.add(mediaView);
                clickableViews.add(nativeAdCallToAction);
                // Interaction is registered on the inner ad_native_layout, with title, body, icon,
                // media and call-to-action as the clickable views.
                nativeAd.registerViewForInteraction(ad_native_layout, clickableViews);
                // Added only after registration succeeds, so an exception in this block leaves the
                // container empty.
                container.addView(adLayoutView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    //大图模版
    public static void showFbBig(FbNativeAd ad, int theme, ViewGroup container, AdOnClickListener listener) {
        try {
            container.removeAllViews();
            NativeAd nativeAd = ad.getAdItem();
            View adView = LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_fb_native_big_layout, new FrameLayout(Utils.getApp()));
            MediaView mediaView = adView.findViewById(R.id.ad_native_media_view);
            ImageView nativeAdIcon = adView.findViewById(R.id.ad_native_icon);
            LinearLayout mAdChoiceContainer = adView.findViewById(R.id.ad_native_choice_container);
            TextView nativeAdTitle = adView.findViewById(R.id.ad_native_title);
            TextView nativeAdBody = adView.findViewById(R.id.ad_native_body);
            if (theme == 0) {
                nativeAdTitle.setTextColor(Utils.getApp().getResources().getColor(R.color.ad_color_title));
                nativeAdBody.setTextColor(Utils.getApp().getResources().getColor(R.color.ad_color_subtitle));
            } else {
                nativeAdTitle.setTextColor(Utils.getApp().getResources().getColor(R.color.ad_dark_color_title));
                nativeAdBody.setTextColor(Utils.getApp().getResources().getColor(R.color.ad_dark_color_subtitle));
            }
            TextView nativeAdCallToAction = adView.findViewById(R.id.ad_native_call_to_action);
            ImageView adClose = adView.findViewById(R.id.ad_native_close);
            // The caller's listener becomes the close button's click handler; with the
            // dispatcher's plain showAd path it is null.
            adClose.setOnClickListener(listener);
            // The media view is bound only when the ad has a cover image; otherwise it stays
            // unbound.
            if (nativeAd.getAdCoverImage() != null) {
                mediaView.setNativeAd(nativeAd);
            }
            if (nativeAd.getAdIcon() != null) {
                if (nativeAdIcon != null) {
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                }
            }
            AdChoicesView adChoicesView = new AdChoicesView(Utils.getApp(), nativeAd, true);
            mAdChoiceContainer.addView(adChoicesView);
            AdPlaceBean placeBean = AdCacheManager.getInstance().getAdPlaceBean(ad.getAdPlaceId());
            // Without a place configuration the close button keeps its size, position and colour
            // from the layout.
            if (placeBean != null) {
                // The configured size is in dp; for example, 20 dp on a density-2.0 screen gives
                // about 40 px for both width and height.
                int closeViewSize = ConvertUtils.dp2px(placeBean.getShowCloseSize());
                // A background that is not a GradientDrawable, or a null or malformed colour,
                // keeps the layout's colour instead of dropping the whole ad.
                try {
                    GradientDrawable drawable = (GradientDrawable) (adClose.getBackground());
                    drawable.setColor(Color.parseColor(placeBean.getBackGroundColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // New layout params replace the ones from the layout, so the button is
                // right-aligned with a 2 dp bottom margin whatever the layout set.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(closeViewSize, closeViewSize);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // ALIGN_PARENT_END exists only from API 17, so older devices rely on the right
                // alignment alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                lp.setMargins(0, 0, 0, ConvertUtils.dp2px(2f));
                adClose.setLayoutParams(lp);
            }

            nativeAdTitle.setText(nativeAd.getAdTitle());
            nativeAdBody.setText(nativeAd.getAdBody());
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

            ArrayList<View> clickableViews = new ArrayList<>();
            clickableViews.add(mediaView);
            clickableViews.add(nativeAdIcon);
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdBody);
            clickableViews.add(nativeAdCallToAction);

            // Unlike the full template, interaction is registered on the caller's container rather
            // than on a view inside the inflated layout.
            nativeAd.registerViewForInteraction(container, clickableViews);
            container.addView(adView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
