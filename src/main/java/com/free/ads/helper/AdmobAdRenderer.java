/*
 * Turns Admob advanced native ads, either app-install or content ads, into inflated template views
 * in a caller's container. Each show method first empties the container. It then inflates the
 * layout that matches the ad's concrete class and binds the assets through bindAppInstallView or
 * bindContentView. Image ads then have their image sized by AdNativeLayoutHelper, and the filled
 * view is added last. Any exception is printed and swallowed, so a failure before the final
 * addView leaves the container empty. The theme argument is 0 for light title and body colours and
 * anything else for dark ones.
 */
package com.free.ads.helper;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.free.ads.AdCacheManager;
import com.free.ads.R;
import com.free.ads.bean.AdmobAdvanceAd;
import com.free.ads.bean.AdmobNativeAd;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.listener.AdOnClickListener;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

/**
 * Admob广告view 渲染类
 */

public class AdmobAdRenderer {

    //首页小大图模板广告
    public static void showSmallMedia(AdmobAdvanceAd ad, int theme, ViewGroup container) {
        // The container is cleared first, so a null ad, a null item or an exception still leaves
        // nothing of a previous ad on screen.
        container.removeAllViews();
        try {
            if (ad != null && ad.getAdItem() != null) {
                NativeAd nativeAds = ad.getAdItem();
                NativeAdView adView = null;
                // Only the two Admob native formats are handled; any other NativeAd subtype leaves
                // adView null and nothing is added.
                if (nativeAds instanceof NativeAppInstallAd) {
                    NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAds;
                    // With a null parent the layout's root is returned as-is. The cast assumes the
                    // layout's root element is a NativeAppInstallAdView.
                    NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) LayoutInflater.from(Utils.getApp())
                            .inflate(R.layout.ad_admob_adv_app_small_media_view_layout, null);
                    adView = appInstallAdView;
                    bindAppInstallView(appInstallAd, appInstallAdView, theme);
                    // Video ads keep the media view as inflated; only image ads get the
                    // image-height adjustment.
                    if (!appInstallAd.getVideoController().hasVideoContent()) {
                        AdNativeLayoutHelper.setNativeImageHeightDefault(adView, appInstallAd.getImages());
                    }
                } else if (nativeAds instanceof NativeContentAd) {
                    NativeContentAd contentAd = (NativeContentAd) nativeAds;
                    NativeContentAdView contentAdView = (NativeContentAdView) LayoutInflater.from(Utils.getApp())
                            .inflate(R.layout.ad_admob_adv_content_small_media_view_layout, null);
                    adView = contentAdView;
                    bindContentView(contentAd, contentAdView, theme);
                    if (!contentAd.getVideoController().hasVideoContent()) {
                        AdNativeLayoutHelper.setNativeImageHeightDefault(adView, contentAd.getImages());
                    }
                }
                if (adView != null) {
                    container.addView(adView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //全屏模版
    public static void showFull(AdmobAdvanceAd ad, int theme, ViewGroup container, AdOnClickListener listener) {
        container.removeAllViews();
        try {
            if (ad != null && ad.getAdItem() != null) {
                NativeAd nativeAds = ad.getAdItem();
                // The place configuration is looked up by place id and passed on as found,
                // including when no entry exists for that id.
                AdPlaceBean placeBean = AdCacheManager.getInstance().getAdPlaceBean(ad.getAdPlaceId());
                NativeAdView adView = null;
                if (nativeAds instanceof NativeAppInstallAd) {
                    NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAds;
                    NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) LayoutInflater.from(Utils.getApp())
                            .inflate(R.layout.ad_admob_adv_app_full_layout, null);
                    adView = appInstallAdView;
                    bindAppInstallView(appInstallAd, appInstallAdView, theme);
                    // Unlike the other templates, the full layout is set up for both video and
                    // image ads. The video flag, the image list and the click listener are all
                    // passed to the helper.
                    AdNativeLayoutHelper.setupNativeAdLayout(placeBean, adView, appInstallAd.getVideoController().hasVideoContent(), appInstallAd.getImages(),
                            listener);
                } else if (nativeAds instanceof NativeContentAd) {
                    NativeContentAd contentAd = (NativeContentAd) nativeAds;
                    NativeContentAdView contentAdView = (NativeContentAdView) LayoutInflater.from(Utils.getApp())
                            .inflate(R.layout.ad_admob_adv_content_full_layout, null);
                    adView = contentAdView;
                    bindContentView(contentAd, contentAdView, theme);
                    AdNativeLayoutHelper.setupNativeAdLayout(placeBean, adView, contentAd.getVideoController().hasVideoContent(), contentAd.getImages(),
                            listener);
                }
                if (adView != null) {
                    container.addView(adView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //信息流广告
    public static void showNativeExpress(AdmobNativeAd ad, ViewGroup container) {
        // No null check is done here: the ad item itself is a View that is added directly. Adding
        // a view that still has another parent throws, so the same item cannot sit in two
        // containers at once.
        container.removeAllViews();
        //清理缓存
        AdCacheManager.getInstance().removeCacheAd(ad);
        container.addView(ad.getAdItem());
    }

    /**
     * Registers each asset view with the NativeAppInstallAdView and fills it from the ad. It
     * assumes the layout has the media, image, title, body, call-to-action and icon ids with the
     * cast types used below.
     */
    public static void bindAppInstallView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView view, int theme) {
        MediaView mediaView = view.findViewById(R.id.ad_native_media_view);
        ImageView admodImageView = view.findViewById(R.id.ad_native_image_view);
        // Exactly one of the media view and the image view is shown and registered, chosen by
        // whether the ad has video.
        if (nativeAppInstallAd.getVideoController().hasVideoContent()) {
            admodImageView.setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
            view.setMediaView(mediaView);
        } else {
            mediaView.setVisibility(View.GONE);
            admodImageView.setVisibility(View.VISIBLE);
            view.setImageView(admodImageView);
            // A null image list or a failing drawable is caught here, so the ad still shows with
            // an empty image view. An empty list simply leaves the image unset.
            try {
                List<NativeAd.Image> images = nativeAppInstallAd.getImages();
                if (images.size() > 0) {
                    admodImageView.setImageDrawable(images.get(0).getDrawable());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        view.setHeadlineView(view.findViewById(R.id.ad_native_title));
        view.setBodyView(view.findViewById(R.id.ad_native_body));
        view.setCallToActionView(view.findViewById(R.id.ad_native_call_to_action));
        view.setIconView(view.findViewById(R.id.ad_native_icon));

        // Theme 0 selects the light colour resources; every other value, for example 3, selects
        // the dark ones.
        if (theme == 0) {
            ((TextView) view.getHeadlineView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_color_title));
            ((TextView) view.getBodyView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_color_subtitle));
        } else {
            ((TextView) view.getHeadlineView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_dark_color_title));
            ((TextView) view.getBodyView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_dark_color_subtitle));
        }

        ((TextView) view.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) view.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) view.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) view.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        // setNativeAd comes after every asset view is registered, so the SDK binds the ad to the
        // complete set of views.
        view.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Mirrors bindAppInstallView for content ads. The view with id ad_native_icon is registered as
     * the advertiser view here and must be a TextView in content layouts, because it receives the
     * advertiser text.
     */
    public static void bindContentView(NativeContentAd nativeContentAd, NativeContentAdView view, int theme) {
        MediaView mediaView = view.findViewById(R.id.ad_native_media_view);
        ImageView admodImageView = view.findViewById(R.id.ad_native_image_view);
        if (nativeContentAd.getVideoController().hasVideoContent()) {
            admodImageView.setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
            view.setMediaView(mediaView);
        } else {
            mediaView.setVisibility(View.GONE);
            admodImageView.setVisibility(View.VISIBLE);
            view.setImageView(admodImageView);
            // Same guard as in bindAppInstallView: a null list or a bad drawable only leaves the
            // image view empty.
            try {
                List<NativeAd.Image> images = nativeContentAd.getImages();
                if (images.size() > 0) {
                    admodImageView.setImageDrawable(images.get(0).getDrawable());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        view.setHeadlineView(view.findViewById(R.id.ad_native_title));
        view.setBodyView(view.findViewById(R.id.ad_native_body));
        view.setCallToActionView(view.findViewById(R.id.ad_native_call_to_action));
        // Content ads get no icon view; the advertiser name takes that slot.
        view.setAdvertiserView(view.findViewById(R.id.ad_native_icon));
        if (theme == 0) {
            ((TextView) view.getHeadlineView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_color_title));
            ((TextView) view.getBodyView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_color_subtitle));
        } else {
            ((TextView) view.getHeadlineView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_dark_color_title));
            ((TextView) view.getBodyView()).setTextColor(ContextCompat.getColor(Utils.getApp(), R.color.ad_dark_color_subtitle));
        }

        ((TextView) view.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) view.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) view.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) view.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        // This is called last for the same reason as in bindAppInstallView.
        view.setNativeAd(nativeContentAd);
    }


    /**
     * 退出广告
     */
    public static void showExitDialog(AdmobAdvanceAd ad, int theme, ViewGroup container) {
        // Same flow as showSmallMedia, but with the exit-dialog layouts.
        container.removeAllViews();
        try {
            if (ad != null && ad.getAdItem() != null) {
                NativeAd nativeAds = ad.getAdItem();
                NativeAdView adView = null;
                if (nativeAds instanceof NativeAppInstallAd) {
                    NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAds;
                    NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) LayoutInflater.from(Utils.getApp())
                            .inflate(R.layout.ad_admob_adv_app_exit_dialog_layout, null);
                    adView = appInstallAdView;
                    bindAppInstallView(appInstallAd, appInstallAdView, theme);
                    if (!appInstallAd.getVideoController().hasVideoContent()) {
                        // Image ads in the exit layout use setNativeImageHeight with an explicit
                        // 24 instead of the default-height variant.
                        AdNativeLayoutHelper.setNativeImageHeight(adView, appInstallAd.getImages(), 24);
                    }
                } else if (nativeAds instanceof NativeContentAd) {
                    NativeContentAd contentAd = (NativeContentAd) nativeAds;
                    NativeContentAdView contentAdView = (NativeContentAdView) LayoutInflater.from(Utils.getApp())
                            .inflate(R.layout.ad_admob_adv_content_exit_dialog_layout, null);
                    adView = contentAdView;
                    bindContentView(contentAd, contentAdView, theme);
                    if (!contentAd.getVideoController().hasVideoContent()) {
                        AdNativeLayoutHelper.setNativeImageHeight(adView, contentAd.getImages(), 24);
                    }
                }
                if (adView != null) {
                    container.addView(adView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //大图模版
    public static void showBig(AdmobAdvanceAd ad, int theme, ViewGroup container) {
        // Same flow as showSmallMedia with the big layouts. It is reached from showAdAt when an
        // advanced ad's size is big and no earlier case matched.
        container.removeAllViews();
        try {
            if (ad != null && ad.getAdItem() != null) {
                NativeAd nativeAds = ad.getAdItem();
                NativeAdView adView = null;
                if (nativeAds instanceof NativeAppInstallAd) {
                    NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAds;
                    NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) LayoutInflater.from(Utils.getApp())
                            .inflate(R.layout.ad_admob_adv_app_big_layout, null);
                    adView = appInstallAdView;
                    bindAppInstallView(appInstallAd, appInstallAdView, theme);
                    if (!appInstallAd.getVideoController().hasVideoContent()) {
                        AdNativeLayoutHelper.setNativeImageHeightDefault(adView, appInstallAd.getImages());
                    }
                } else if (nativeAds instanceof NativeContentAd) {
                    NativeContentAd contentAd = (NativeContentAd) nativeAds;
                    NativeContentAdView contentAdView = (NativeContentAdView) LayoutInflater.from(Utils.getApp())
                            .inflate(R.layout.ad_admob_adv_content_big_layout, null);
                    adView = contentAdView;
                    bindContentView(contentAd, contentAdView, theme);
                    if (!contentAd.getVideoController().hasVideoContent()) {
                        AdNativeLayoutHelper.setNativeImageHeightDefault(adView, contentAd.getImages());
                    }
                }
                if (adView != null) {
                    container.addView(adView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //切换页广告位模版
    public static void showChange(AdmobAdvanceAd ad, int theme, ViewGroup container) {
        // Same flow as showSmallMedia with the change layouts. It is reached from showAdAt when
        // the place id is vpn_change.
        container.removeAllViews();
        try {
            if (ad != null && ad.getAdItem() != null) {
                NativeAd nativeAds = ad.getAdItem();
                NativeAdView adView = null;
                if (nativeAds instanceof NativeAppInstallAd) {
                    NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAds;
                    NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) LayoutInflater.from(Utils.getApp())
                            .inflate(R.layout.ad_admob_adv_app_change_layout, null);
                    adView = appInstallAdView;
                    bindAppInstallView(appInstallAd, appInstallAdView, theme);
                    if (!appInstallAd.getVideoController().hasVideoContent()) {
                        AdNativeLayoutHelper.setNativeImageHeightDefault(adView, appInstallAd.getImages());
                    }
                } else if (nativeAds instanceof NativeContentAd) {
                    NativeContentAd contentAd = (NativeContentAd) nativeAds;
                    NativeContentAdView contentAdView = (NativeContentAdView) LayoutInflater.from(Utils.getApp())
                            .inflate(R.layout.ad_admob_adv_content_change_layout, null);
                    adView = contentAdView;
                    bindContentView(contentAd, contentAdView, theme);
                    if (!contentAd.getVideoController().hasVideoContent()) {
                        AdNativeLayoutHelper.setNativeImageHeightDefault(adView, contentAd.getImages());
                    }
                }
                if (adView != null) {
                    container.addView(adView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
