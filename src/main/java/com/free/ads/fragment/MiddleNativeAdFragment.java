/*
 * Fragment that places one home-screen native ad, from the "vpn_shouye2" placement, into a
 * container that stays hidden until an ad is inflated. Arguments from newInstance pick the layout
 * variant (card or plain), the colour theme and the ad type. When the placement runs in cache
 * mode, a cached AdObject is rendered here by its concrete type: Admob express, Admob advanced, or
 * Facebook with one of two layouts. Otherwise rendering is delegated to AdViewDispatcher. Every
 * close button removes the fragment from its manager, and onDestroy then destroys the cached ad
 * rendered here.
 */
package com.free.ads.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.logging.Logger;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.free.ads.AdCacheManager;
import com.free.ads.R;
import com.free.ads.bean.AdObject;
import com.free.ads.bean.AdmobAdvanceAd;
import com.free.ads.bean.AdmobNativeAd;
import com.free.ads.bean.FbNativeAd;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.helper.AdViewDispatcher;
import com.free.ads.helper.AdmobAdRenderer;
import com.free.ads.listener.AdOnClickListener;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

public class MiddleNativeAdFragment extends Fragment {

    private FrameLayout adContainer;

    /**
     * The views below are kept so that removeSubViews can detach them from any parent before a new
     * ad is shown.
     */
    private View nativeAdView;
    private View nativeAdView1;
    private NativeExpressAdView nativeExpressAdView;
    /**
     * Ad rendered through inflateAdLayout, kept so onDestroy can destroy it. Ads shown through
     * AdViewDispatcher are not stored here.
     */
    private AdObject bigNativeAd;
    private AdPlaceBean adPlaceBean;

    /**
     * Bundle keys and values read back in onCreate. adType equal to TYPE_HOME_NATIVE_AD selects
     * the native ad and the first Facebook layout; any other value selects the interstitial ad and
     * the "_1" layout.
     */
    public static final String AD_TYPE = "ad_type";
    public static final String TYPE_HOME_NATIVE_AD = "home_native_ad";
    public static final String TYPE_HOME_NATIVE_AD_1 = "home_native_ad_1";
    private String adType = TYPE_HOME_NATIVE_AD;

    public static final String AD_THEME = "ad_theme";
    /**
     * 0 selects the light title and body colours; any other value selects the dark ones.
     */
    private int adTheme = 0;
    public static final String AD_LAYOUT_TYPE = "ad_layout_type";
    public static final int LAYOUT_TYPE_CARD = 0;
    public static final int LAYOUT_TYPE_COMMON = 1;
    private int layoutType = LAYOUT_TYPE_CARD;

    /**
     * Passes AdCacheManager's cache size as the theme argument and uses the card layout.
     */
    public static MiddleNativeAdFragment newInstance(String type) {
        return MiddleNativeAdFragment.newInstance(type, AdCacheManager.getInstance().getCacheSize());
    }


    public static MiddleNativeAdFragment newInstance(String type, int adTheme) {
        return MiddleNativeAdFragment.newInstance(type, adTheme, LAYOUT_TYPE_CARD);
    }

    public static MiddleNativeAdFragment newInstance(String type, int adTheme, int layoutType) {
        MiddleNativeAdFragment fragment = new MiddleNativeAdFragment();
        Bundle args = new Bundle();
        args.putString(AD_TYPE, type);
        args.putInt(AD_THEME, adTheme);
        args.putInt(AD_LAYOUT_TYPE, layoutType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults stay: home native type, theme 0 and the card
        // layout.
        if (getArguments() != null) {
            adType = getArguments().getString(AD_TYPE);
            adTheme = getArguments().getInt(AD_THEME);
            layoutType = getArguments().getInt(AD_LAYOUT_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The card layout's container is cast to CardView so that it can take the cache manager's
        // colour. The plain layout only needs to be a FrameLayout.
        if (layoutType == LAYOUT_TYPE_CARD) {
            view = inflater.inflate(R.layout.ad_fragment_home_native_card, container, false);
            adContainer = view.findViewById(R.id.ad_native_container);
            adContainer.setVisibility(View.GONE);
            ((CardView) adContainer).setCardBackgroundColor(AdCacheManager.getInstance().getColor());
        } else {
            view = inflater.inflate(R.layout.ad_fragment_home_native, container, false);
            adContainer = view.findViewById(R.id.ad_native_container);
            adContainer.setVisibility(View.GONE);
        }

        // The ad is requested while the view is being created, so adContainer must already be
        // assigned at this point.
        showHomeNativeAd(adType);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyNativeAd();
    }

    /**
     * Only the object kept by inflateAdLayout is destroyed. Nothing is destroyed when an ad was
     * shown through the dispatcher.
     */
    private void destroyNativeAd() {
        if (bigNativeAd != null) {
            bigNativeAd.destroy();
        }
    }

    public void showHomeNativeAd(String adType) {
        // The placement id is fixed; the adType argument only chooses which ad object the
        // dispatcher gets and which Facebook layout is used.
        adPlaceBean = AdCacheManager.getInstance().getAdPlaceBean("vpn_shouye2");

        if (adPlaceBean == null) {
            return;
        } else if (adPlaceBean.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
            return;
        }

        // A true "is_vip" flag in SPUtils' default store suppresses the ad, and the container
        // stays hidden.
        if (SPUtils.getInstance().getBoolean("is_vip")) {
            return;
        }

        try {
            AdObject adObject = AdCacheManager.getInstance().getAdObject("vpn_shouye2");
            // The ad is taken out of the cache before the mode check, so it is consumed even when
            // the dispatcher branch runs instead.
            AdCacheManager.getInstance().removeCacheAd(adObject);

            if (AdCacheManager.getInstance().isCacheModeAd("vpn_shouye2") && adObject != null) {
                inflateAdLayout(adObject);
            } else {
                // Dispatcher branch: TYPE_HOME_NATIVE_AD gets the cache manager's native ad and
                // any other type gets its interstitial ad. The listener's click removes this
                // fragment.
                AdViewDispatcher.showAdWithListener(adType.equals(TYPE_HOME_NATIVE_AD) ? AdCacheManager.getInstance().getNativeAd() :
                        AdCacheManager.getInstance().getInterstitialAd(), adContainer, new AdOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCloseHomeNativeAd();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeSubViews() {
        removeSelfFromParentView(nativeAdView);
        removeSelfFromParentView(nativeAdView1);
        removeSelfFromParentView(nativeExpressAdView);
    }

    /**
     * A view can have only one parent, so each kept ad view is cleared of animation and detached
     * before the container is reused.
     */
    private void removeSelfFromParentView(View view) {
        if (view != null) {
            view.clearAnimation();

            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    /**
     * Other AdObject subclasses make the container visible and play the slide-in, but add no view.
     */
    private void inflateAdLayout(AdObject adObject) {
        this.bigNativeAd = adObject;
        removeSubViews();
        adContainer.setVisibility(View.VISIBLE);
        if (adObject instanceof AdmobNativeAd) {
            inflateAdmobNativeAd((AdmobNativeAd) adObject);
        } else if (adObject instanceof AdmobAdvanceAd) {
            AdmobAdRenderer.showBig((AdmobAdvanceAd) adObject, adTheme, adContainer);
        } else if (adObject instanceof FbNativeAd) {
            if (adType.equals(TYPE_HOME_NATIVE_AD)) {
                inflateFbNativeAd((FbNativeAd) adObject);
            } else {
                inflateFbNativeAd1((FbNativeAd) adObject);
            }
        }
        adContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.ad_anim_from_down_in));
    }

    /**
     * The express view may still belong to an earlier container. addView throws
     * IllegalStateException on a view that has a parent, so it is detached first.
     */
    private void inflateAdmobNativeAd(AdmobNativeAd admobNativeAd) {
        AdCacheManager.getInstance().removeCacheAd(admobNativeAd);

        nativeExpressAdView = admobNativeAd.getAdItem();
        ViewGroup parent = (ViewGroup) nativeExpressAdView.getParent();
        if (parent != null) {
            parent.removeView(nativeExpressAdView);
        }

        adContainer.addView(nativeExpressAdView);
    }

    private void inflateFbNativeAd(FbNativeAd fbNativeAd) {
        try {
            AdCacheManager.getInstance().removeCacheAd(fbNativeAd);
            NativeAd nativeAd = fbNativeAd.getAdItem();

            FrameLayout adTemplate = new FrameLayout(Utils.getApp());
            // Inflating with a root returns that root, so nativeAdView is the wrapping
            // FrameLayout, and that wrapper is what gets registered and added to the container.
            nativeAdView = LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_fb_native_home_layout, adTemplate);
            MediaView adMedia = nativeAdView.findViewById(R.id.ad_native_media_view);
            ImageView adIcon = nativeAdView.findViewById(R.id.ad_native_icon);
            LinearLayout adChoices = nativeAdView.findViewById(R.id.ad_native_choice_container);
            TextView adTitle = nativeAdView.findViewById(R.id.ad_native_title);
            TextView adBody = nativeAdView.findViewById(R.id.ad_native_body);

            if (adTheme == 0) {
                adTitle.setTextColor(getResources().getColor(R.color.ad_color_title));
                adBody.setTextColor(getResources().getColor(R.color.ad_color_subtitle));
            } else {
                adTitle.setTextColor(getResources().getColor(R.color.ad_dark_color_title));
                adBody.setTextColor(getResources().getColor(R.color.ad_dark_color_subtitle));
            }

            TextView adAction = nativeAdView.findViewById(R.id.ad_native_call_to_action);
            ImageView adClose = nativeAdView.findViewById(R.id.ad_native_close);
            adClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseHomeNativeAd();
                }
            });

            // The media view gets the ad only when there is a cover image; otherwise it stays
            // empty but is still registered as clickable.
            if (nativeAd.getAdCoverImage() != null) {
                adMedia.setNativeAd(nativeAd);
            }

            if (nativeAd.getAdIcon() != null && adIcon != null) {
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
            }

            // The AdChoices view is built with the application context and goes into the layout's
            // choice container.
            AdChoicesView adChoicesView = new AdChoicesView(Utils.getApp(), nativeAd, true);
            adChoices.addView(adChoicesView);

            //动态控制关闭广告view的大小与背景
            if (adPlaceBean != null) {
                // Close-button size comes from config in dp, e.g. 20 -> 60px at 3x density.
                // A null or malformed colour string, or a close drawable that is not a
                // GradientDrawable, keeps the layout's colour instead of dropping the ad view.
                int adCloseWidth = ConvertUtils.dp2px(adPlaceBean.getShowCloseSize());

                try {
                    GradientDrawable adCloseDrawable = (GradientDrawable) adClose.getBackground();
                    adCloseDrawable.setColor(Color.parseColor(adPlaceBean.getBackGroundColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adCloseWidth, adCloseWidth);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // ALIGN_PARENT_END exists only from API 17; older devices rely on
                // ALIGN_PARENT_RIGHT alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                }

                params.setMargins(0, 0, 0, ConvertUtils.dp2px(2));
                adClose.setLayoutParams(params);
            }

            adTitle.setText(nativeAd.getAdTitle());
            adBody.setText(nativeAd.getAdBody());
            adAction.setText(nativeAd.getAdCallToAction());

            // The close button is left out of this list, so tapping it closes the ad without
            // counting as an ad click.
            ArrayList<View> clickableViews = new ArrayList<View>();
            clickableViews.add(adMedia);
            clickableViews.add(adIcon);
            clickableViews.add(adTitle);
            clickableViews.add(adBody);
            clickableViews.add(adAction);
            nativeAd.registerViewForInteraction(nativeAdView, clickableViews);
            adContainer.addView(nativeAdView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as inflateFbNativeAd, using the "_1" layout and ids and the nativeAdView1 field;
     * used for every adType other than TYPE_HOME_NATIVE_AD.
     */
    private void inflateFbNativeAd1(FbNativeAd fbNativeAd) {
        try {
            AdCacheManager.getInstance().removeCacheAd(fbNativeAd);
            NativeAd nativeAd = fbNativeAd.getAdItem();

            FrameLayout adTemplate = new FrameLayout(Utils.getApp());
            nativeAdView1 = LayoutInflater.from(Utils.getApp()).inflate(R.layout.ad_fb_native_home_layout_1, adTemplate);
            MediaView adMedia = nativeAdView1.findViewById(R.id.ad_native_media_view_1);
            ImageView adIcon = nativeAdView1.findViewById(R.id.ad_native_icon_1);
            LinearLayout adChoices = nativeAdView1.findViewById(R.id.ad_native_choice_container_1);
            TextView adTitle = nativeAdView1.findViewById(R.id.ad_native_title_1);
            TextView adBody = nativeAdView1.findViewById(R.id.ad_native_body_1);

            if (adTheme == 0) {
                adTitle.setTextColor(getResources().getColor(R.color.ad_color_title));
                adBody.setTextColor(getResources().getColor(R.color.ad_color_subtitle));
            } else {
                adTitle.setTextColor(getResources().getColor(R.color.ad_dark_color_title));
                adBody.setTextColor(getResources().getColor(R.color.ad_dark_color_subtitle));
            }

            TextView adAction = nativeAdView1.findViewById(R.id.ad_native_call_to_action_1);
            ImageView adClose = nativeAdView1.findViewById(R.id.ad_native_close_1);
            adClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseHomeNativeAd();
                }
            });

            if (nativeAd.getAdCoverImage() != null) {
                adMedia.setNativeAd(nativeAd);
            }

            if (nativeAd.getAdIcon() != null && adIcon != null) {
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
            }

            AdChoicesView adChoicesView = new AdChoicesView(Utils.getApp(), nativeAd, true);
            adChoices.addView(adChoicesView);

            //动态控制关闭广告view的大小与背景
            if (adPlaceBean != null) {
                int adCloseWidth = ConvertUtils.dp2px(adPlaceBean.getShowCloseSize());

                try {
                    GradientDrawable adCloseDrawable = (GradientDrawable) adClose.getBackground();
                    adCloseDrawable.setColor(Color.parseColor(adPlaceBean.getBackGroundColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adCloseWidth, adCloseWidth);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_END);
                }

                params.setMargins(0, 0, 0, ConvertUtils.dp2px(2));
                adClose.setLayoutParams(params);
            }

            adTitle.setText(nativeAd.getAdTitle());
            adBody.setText(nativeAd.getAdBody());
            adAction.setText(nativeAd.getAdCallToAction());

            ArrayList<View> clickableViews = new ArrayList<View>();
            clickableViews.add(adMedia);
            clickableViews.add(adIcon);
            clickableViews.add(adTitle);
            clickableViews.add(adBody);
            clickableViews.add(adAction);
            nativeAd.registerViewForInteraction(nativeAdView1, clickableViews);
            adContainer.addView(nativeAdView1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A nested fragment has to be removed through its parent's child manager and a top-level one
     * through the activity's manager. commitAllowingStateLoss lets the close work even after the
     * host has saved its state. Removal leads to onDestroy, which destroys bigNativeAd.
     */
    private void onCloseHomeNativeAd() {
        Logger.log("onCloseHomeNativeAdClicked...");

        try {
            Fragment parentFragment = getParentFragment();
            FragmentManager fragmentManager;
            if (parentFragment != null) {
                fragmentManager = parentFragment.getChildFragmentManager();
            } else {
                fragmentManager = getActivity().getSupportFragmentManager();
            }
            fragmentManager.beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
