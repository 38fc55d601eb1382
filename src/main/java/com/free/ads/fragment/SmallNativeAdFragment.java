/*
 * Shows one native ad for the "vpn_shouye2" place in a card or plain layout that stays hidden
 * until an ad is ready. onCreateView inflates the chosen layout and calls showHomeNativeAd. That
 * method checks the global switch, the "is_vip" preference and the place status, then takes a
 * cached ad or starts a TimedAdLoader whose onAdLoaded supplies one. Both paths end in
 * doInflateAd, which reveals the view after 300 ms, renders the ad with a slide-in and records the
 * show time. onResume fetches again once the place interval has passed or a click set needRefresh,
 * and onDestroy releases the ad and the loader.
 */
package com.free.ads.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.b.logging.Logger;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.free.ads.AdCacheManager;
import com.free.ads.R;
import com.free.ads.TimedAdLoader;
import com.free.ads.bean.AdObject;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.helper.AdViewDispatcher;
import com.free.ads.listener.AdClickListener;
import com.free.ads.listener.AdLoadListener;

public class SmallNativeAdFragment extends Fragment implements AdClickListener {
    public static final int LAYOUT_TYPE_CARD = 0;

    public static final int LAYOUT_TYPE_COMMON = 1;

    public static final String KEY_AD_THEME = "key_ad_theme";
    public static final String KEY_LAYOUT_TYPE = "key_layout_type";

    /**
     * Handler bound to the thread that constructs the fragment; the delayed show runnables run on
     * it.
     */
    private Handler handler = new Handler();
    /**
     * Filled in onCreate from KEY_AD_THEME, which newInstance fills with a cache size; this class
     * only writes it.
     */
    public int adTheme = 0;
    public int layoutType = LAYOUT_TYPE_CARD;

    private View adRootView;
    private FrameLayout adContainer;
    private AdObject nativeAdObject;

    private TimedAdLoader noCacheSyncAdLoader;

    /**
     * Wall-clock milliseconds of the last show. It stays 0 until the first show, so onResume
     * cannot trigger a time-based refresh before anything has appeared.
     */
    private long lastShowNativeTime;

    /**
     * Set by a click on the shown ad and cleared when showHomeNativeAd fetches again, so the next
     * onResume replaces a clicked ad at once, whatever the interval.
     */
    private boolean needRefresh;

    private AdPlaceBean adPlaceBean;

    /**
     * Releases both the shown ad and any pending loader. It is called from onDestroy, not
     * onDestroyView, and before each new ad is fetched.
     */
    private void destroyNativeAd() {
        if (nativeAdObject != null) {
            nativeAdObject
                    .destroy();
        }
        if (noCacheSyncAdLoader != null) {
            noCacheSyncAdLoader
                    .destroy();
        }
    }

    /**
     * The 300 ms delay lets the runnable outlive the view, so the isAdded and null checks drop it
     * when the fragment is detached or holds no ad. The click callback is attached after
     * rendering, so clicks reach onAdClicked.
     */
    private void doInflateAd() {
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || nativeAdObject == null) {
                            return;
                        }
                        adRootView.setVisibility(View.VISIBLE);
                        AdViewDispatcher.showAd(nativeAdObject, adContainer);
                        Animation slideInAnim =
                                AnimationUtils.loadAnimation(
                                        getContext(),
                                        R.anim
                                                .fab_slide_in_from_right_acc_dec);
                        adContainer.startAnimation(slideInAnim);
                        lastShowNativeTime = System.currentTimeMillis();
                        if (nativeAdObject != null) {
                            nativeAdObject
                                    .setAdClickCallback(SmallNativeAdFragment.this);
                        }
                    }
                },
                300);
    }

    /**
     * The value is compared in onResume against a span measured in seconds; DEFAULT_INTERVAL
     * applies when the place has no config.
     */
    private int getHomeNativeRefreshTime() {
        AdPlaceBean adPlaceBean =
                AdCacheManager.getInstance()
                        .getAdPlaceBean("vpn_shouye2");
        if (adPlaceBean != null) {
            return adPlaceBean.getInterval();
        }
        return AdPlaceBean.DEFAULT_INTERVAL;
    }

    /**
     * Uses the manager's current cache size as the KEY_AD_THEME value and the card layout.
     */
    public static SmallNativeAdFragment newInstance() {
        int cacheSize = AdCacheManager.getInstance().getCacheSize();
        return newInstance(cacheSize);
    }

    public static SmallNativeAdFragment newInstance(int cacheSize) {
        return newInstance(cacheSize, LAYOUT_TYPE_CARD);
    }

    /**
     * Values go into the arguments bundle so they survive recreation of the fragment and onCreate
     * can read them back.
     */
    public static SmallNativeAdFragment newInstance(int cacheSize, int type) {
        SmallNativeAdFragment fragment = new SmallNativeAdFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_AD_THEME, cacheSize);
        bundle.putInt(KEY_LAYOUT_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAdClicked() {
        // Only marks the ad as stale; the replacement happens on the next onResume.
        needRefresh = true;
        Logger.log("SmallNativeAd onAdClicked needRefresh = " + needRefresh);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the defaults 0 and LAYOUT_TYPE_CARD remain.
        if (getArguments() != null) {
            adTheme = getArguments().getInt(KEY_AD_THEME);
            layoutType = getArguments().getInt(KEY_LAYOUT_TYPE);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // In the card layout, adContainer is cast to CardView, so that layout's
        // ad_native_container must be a CardView. Any layoutType other than LAYOUT_TYPE_CARD takes
        // the plain layout.
        if (layoutType == LAYOUT_TYPE_CARD) {
            view =
                    inflater.inflate(
                            R.layout.ad_fragment_middle_native_ad, container, false);
            adRootView = view.findViewById(R.id.ad_root_view);
            adContainer = view.findViewById(R.id.ad_native_container);
            adContainer.setVisibility(View.GONE);
            ((CardView) adContainer)
                    .setCardBackgroundColor(
                            AdCacheManager.getInstance().getColor());

        } else {
            view =
                    inflater.inflate(
                            R.layout.ad_fragment_home_native, container, false);
            adRootView = view.findViewById(R.id.ad_root_view);
            adContainer = view.findViewById(R.id.ad_native_container);
            adContainer.setVisibility(View.GONE);
        }
        // Both views start hidden so that no empty frame is visible before an ad arrives.
        adRootView.setVisibility(View.GONE);
        // Fetching starts as soon as the view exists, before the first onResume.
        showHomeNativeAd();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyNativeAd();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        long time = TimeUtils.getTimeSpanByNow(lastShowNativeTime, TimeConstants.SEC);

        // Example: interval 60 and last show 90 s ago gives 90 > 60, so a new ad is fetched; at 40
        // s nothing happens unless needRefresh is set.
        if ((lastShowNativeTime != 0 && time > getHomeNativeRefreshTime())
                || needRefresh) {
            showHomeNativeAd();
        }
    }

    public void showHomeNativeAd() {
        // The place config is read before the switches, so the field reflects the current config
        // even when showing is skipped.
        adPlaceBean = AdCacheManager.getInstance().getAdPlaceBean("vpn_shouye2");
        //1、广告总开关
        if (!AdCacheManager.isAdsEnabled()) {
            return;
        }
        if (SPUtils.getInstance().getBoolean("is_vip")) {
            return;
        }
        // A missing place config ends here without starting a loader.
        if (adPlaceBean != null) {
            //广告位开关
            if (adPlaceBean.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
                return;
            }
            try {
                // The ad and loader of an earlier show are released before they are replaced.
                destroyNativeAd();
                needRefresh = false;
                // The ad is taken out of the cache so that no other place reuses the same object.
                nativeAdObject = AdCacheManager.getInstance().getAdObject("vpn_shouye2");
                AdCacheManager.getInstance().removeCacheAd(nativeAdObject);
                if (nativeAdObject != null) {
                    doInflateAd();
                } else {
                    // The loader hands its ad to the same delayed show path. onAdShown and
                    // onAdFailed do nothing, so a failed load leaves the view hidden.
                    noCacheSyncAdLoader = new TimedAdLoader(getContext(), adPlaceBean)
                            .setCallback(new AdLoadListener() {

                                @Override
                                public void onAdShown() {

                                }

                                @Override
                                public void onAdLoaded(AdObject ad) {
                                    nativeAdObject = ad;
                                    doInflateAd();
                                }

                                @Override
                                public void onAdFailed() {

                                }
                            })
                            .start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
