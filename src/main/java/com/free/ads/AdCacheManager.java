/*
 * Keeps a process-wide cache of loaded ads keyed by ad place, and decides per placement whether to
 * show a cached ad or load one on demand. A JSON ad configuration is stored in SPUtils, lazily
 * parsed into an AdsConfigBean, and looked up by place id through getAdPlaceBean; every show and
 * cache decision starts from that lookup. cacheAllAds walks the configured places and starts a
 * SequentialAdLoader for each eligible one, while the show methods start a TimedAdLoader when
 * nothing suitable is cached. Several boolean flags written by loader callbacks keep a second
 * on-demand load of the same placement from starting. init must run first so the stored
 * configuration exists on a first launch.
 */
package com.free.ads;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.ads.AdSettings;
import com.free.ads.bean.AdObject;
import com.free.ads.bean.ContentAdsBean;
import com.free.ads.bean.ContentAdsConfig;
import com.free.ads.bean.FamilyAdsConfig;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.config.AdsConfigBean;
import com.free.ads.helper.AppInstallTimeHelper;
import com.free.ads.listener.AdLoadListener;
import com.free.ads.report.AdReporter;
import com.free.ads.service.AdIntentService;
import com.free.ads.toast.AdToast;
import com.free.base.BaseApplication;
import com.google.android.gms.ads.AdRequest;
import com.b.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AdCacheManager {
    /**
     * Lazily created by getInstance and shared by every caller in the process.
     */
    private static AdCacheManager instance;
    /**
     * Set from init's minCacheSize argument and read back only through getCacheSize.
     */
    private int cacheSize = 0;
    /**
     * Starts from the block background colour resource and is replaced by the colour passed to
     * init.
     */
    private int color = android.support.v4.content.ContextCompat.getColor(Utils.getApp(), R.color.ad_color_block_bg);
    /**
     * Combined with the persisted debug preference in isDebugMode, so either one enables debug
     * behaviour.
     */
    private boolean debugMode;
    // Comma-separated test device ids for AdMob requests
    public String googleTestDeviceIds = "A28CE1E093F4EE1E1C9ED0C65345EA01,71BBBB569C7F5AA83BD4BBE7ED11FC9B,20DCC670C56D50EEE6FA913E6308EB23,4623BDA1C9AD38A6404B76A7952A741E,1D92862D62FC21C4F9E45BFE242F4F6F,04BB409E552B0D633113574A917AD7B8";
    // Comma-separated test device ids for Audience Network
    public String facebookTestDeviceIds = "85ed90483f3078ef8e27635f217b7b1a";
    /**
     * Parsed form of the stored configuration JSON, built lazily by getAdsConfig and rebuilt by
     * reloadConfig.
     */
    private AdsConfigBean mAdsConfig;

    private AdCacheManager() {
    }

    /**
     * Treats the app as foreground while BaseApplication reports a count above zero.
     */
    public static boolean isAppForeground() {
        return BaseApplication.getAppCount() > 0;
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each creating one.
     */
    public static AdCacheManager getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the raw configuration JSON, marks its cache time as -1 and records the parameter
     * metadata; any SPUtils failure is printed and swallowed, so the caller carries on.
     */
    private void saveConfig(String value) {
        try {
            SPUtils.getInstance().put("key_ads_config_1", value);
            SPUtils.getInstance().put("key_ads_config_cache_time_1", -1L);
            saveAdParam("local_ads_config");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records which configuration source is in use, the first-install time, the whole days elapsed
     * since that install and a false network-load flag; getInstallTime is called twice, once for
     * each value.
     */
    private void saveAdParam(String paramsType) {
        SPUtils.getInstance().put("key_ad_param_name_1", paramsType);
        SPUtils.getInstance().put("key_load_ads_install_time_1", getInstallTime());
        SPUtils.getInstance().put("key_load_ads_install_days_1", TimeUtils.getTimeSpanByNow(getInstallTime(), TimeConstants.DAY));
        SPUtils.getInstance().put("key_load_ads_from_network_1", false);
    }

    /**
     * Defaults to true, so ads stay enabled until the key_show_ads preference is written as false.
     */
    public static boolean isAdsEnabled() {
        return SPUtils.getInstance().getBoolean("key_show_ads", true);
    }

    /**
     * Ads cached across placements; entries are added by addCacheAd and dropped by removeCacheAd
     * or removeFailedAds.
     */
    private List<AdObject> cacheList = new ArrayList<>();
    private boolean menuAdLoading;
    private AdObject nativeAd;
    private AdObject interstitialAd;
    /**
     * On-demand loading flags, one per placement, that stop a second TimedAdLoader from starting
     * while a first is still pending.
     */
    private boolean startPageAdLoading;
    private boolean unlockAdLoading;
    private boolean connectedAdLoading;
    /**
     * When true, cacheAllAds returns at once without loading anything.
     */
    private boolean loadingPaused;
    /**
     * Three cases: an available cached ad for the place only logs the cache list; a place not
     * already loading gets a new SequentialAdLoader; a place already loading is only logged, so
     * one place never has two sequential loads running at once.
     */
    private void cacheAd(AdPlaceBean adPlace) {
        if (hasAvailableCache(adPlace)) {
            Logger.info("\u5df2\u6709\u7f13\u5b58\u5e7f\u544a adType = " + adPlace.getAdPlaceID());
            logCacheList();
        } else if (!adPlace.isLoading()) {
            Logger.info("\u5f00\u59cb\u987a\u5e8f\u52a0\u8f7d\u7f13\u5b58\u5e7f\u544a adPlace = " + adPlace.getAdPlaceID());
            // The callback only logs; whether the loaded ad ends up in cacheList depends on the
            // loader, not on this listener.
            new SequentialAdLoader(Utils.getApp(), adPlace).setCallback(new AdLoadListener() {
                @Override
                public void onAdShown() {
                }

                @Override
                public void onAdLoaded(AdObject adObject) {
                    Logger.info("\u52a0\u8f7d\u7f13\u5b58\u5e7f\u544a\u6210\u529f adPlace = " + adObject.getAdPlaceId() + " source = " + adObject.getSourceName() + " adPlacementId = " + adObject.getAdPlacementId());
                    AdCacheManager.this.logCacheList();
                }

                @Override
                public void onAdFailed() {
                }
            }).start();
        } else {
            Logger.info("\u6709\u6b63\u5728\u52a0\u8f7d\u4e2d\u7684\u5e7f\u544a... adPlace = " + adPlace.getAdPlaceID() + " isLoading = " + adPlace.isLoading() + " toString = " + adPlace.getClass().getName() + "@" + Integer.toHexString(adPlace.hashCode()));
        }
    }

    /**
     * Matches by place id and needs isAdAvailable to be true, so expired or used entries that are
     * still in the list do not count as cache.
     */
    private boolean hasAvailableCache(AdPlaceBean adPlace) {
        for (AdObject ad : this.cacheList) {
            if (ad != null && ad.isAdAvailable() && ad.getAdPlaceId().equals(adPlace.getAdPlaceID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the iterator's remove so that failed entries can be dropped while the list is being
     * walked without a ConcurrentModificationException.
     */
    private void removeFailedAds() {
        Iterator<AdObject> iterator = this.cacheList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isLoadFailed) {
                iterator.remove();
            }
        }
    }

    /**
     * The loop never breaks, so when several available ads share the place id the one nearest the
     * end of the list wins; null is returned when none matches.
     */
    private AdObject getAvailableCache(AdPlaceBean adPlace) {
        AdObject returnAd = null;
        for (AdObject ad : this.cacheList) {
            if (ad != null && !TextUtils.isEmpty(ad.getAdPlaceId()) && ad.getAdPlaceId().equals(adPlace.getAdPlaceID()) && ad.isAdAvailable()) {
                returnAd = ad;
            }
        }
        return returnAd;
    }

    /**
     * Dispatches on the place's priority mode: complement takes the last available cached ad,
     * weight picks among all available ads by weight, and any other mode, or an unknown place,
     * yields null.
     */
    public AdObject getAdObject(String adType) {
        AdPlaceBean adPlace = getAdPlaceBean(adType);
        if (adPlace == null) {
            return null;
        }
        int priorMode = adPlace.getPriorMode();
        if (priorMode == AdPlaceBean.PRIOR_MODE_COMPLEMENT) {
            return getAvailableCache(adPlace);
        }
        if (priorMode != AdPlaceBean.PRIOR_MODE_WEIGHT) {
            return null;
        }
        return selectCacheAd(adPlace);
    }

    /**
     * Gathers every available ad for the place and hands the whole set to WeightedAdPicker; an
     * empty set returns null before any picking.
     */
    private AdObject selectCacheAd(AdPlaceBean adPlace) {
        ArrayList<AdObject> availableAds = new ArrayList<>();
        for (AdObject ad : this.cacheList) {
            if (ad.getAdPlaceId().equals(adPlace.getAdPlaceID()) && ad.isAdAvailable()) {
                availableAds.add(ad);
            }
        }
        if (availableAds.isEmpty() || adPlace == null) {
            return null;
        }
        if (adPlace.getPriorMode() == AdPlaceBean.PRIOR_MODE_COMPLEMENT) {
            return availableAds.get(0);
        }
        return new WeightedAdPicker(availableAds).pick();
    }

    /**
     * Removal uses the equality that indexOf applies; after a hit the method at once calls
     * cacheAllAds, so taking an ad out of the cache starts loading a replacement for its place.
     */
    public void removeCacheAd(AdObject object) {
        int cacheIndex = this.cacheList.indexOf(object);
        if (cacheIndex != -1) {
            Logger.info(AdCacheManager.class.getName() + " adType = " + object.getAdPlaceId() + " removeCacheIndex = " + cacheIndex);
            this.cacheList.remove(cacheIndex);
            logCacheList();
            cacheAllAds();
        }
    }

    /**
     * Adds the test ids only in debug mode, so release builds send requests without test devices.
     */
    public void addTestDevices(AdRequest.Builder request) {
        if (getInstance().isDebugMode()) {
            for (String device : getGoogleTestDevices()) {
                request.addTestDevice(device);
            }
        }
    }

    /**
     * Non-weight places go through getAdObject, weight places through selectCacheAd; in both
     * branches the reminder toast appears only when the ad was found and isUserOper is true, and a
     * failure to show the toast is printed and ignored.
     */
    public void showCacheAd(String adType, boolean isUserOper) {
        AdPlaceBean adPlace = getAdPlaceBean(adType);
        if (adPlace == null) {
            return;
        }
        if (adPlace.getPriorMode() != AdPlaceBean.PRIOR_MODE_WEIGHT) {
            AdObject cacheAd = getAdObject(adPlace.getAdPlaceID());
            if (cacheAd != null) {
                cacheAd.showAd();
                if (isUserOper) {
                    try {
                        new AdToast(Utils.getApp(), R.string.ad_connect_int_ad_remind).show();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            AdObject weightedAd = selectCacheAd(adPlace);
            Logger.debug("getCacheAdSourceByWeight = " + weightedAd);
            if (weightedAd != null) {
                weightedAd.showAd();
                if (isUserOper) {
                    try {
                        new AdToast(Utils.getApp(), R.string.ad_connect_int_ad_remind).show();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void logCacheList() {
        StringBuilder stringBuilder = new StringBuilder();
        for (AdObject ad : this.cacheList) {
            stringBuilder.append("\n");
            stringBuilder.append(ad.toString());
            stringBuilder.append("\n");
        }
        Logger.info("cacheAdsList = " + stringBuilder.toString());
    }

    /**
     * Shows a cached connection ad when one exists; otherwise starts an on-demand load unless one
     * is marked as running.
     */
    public void showConnectedAd(final boolean isUserOperation) {
        Logger.info("showConnectedAd");
        if (!isAdsEnabled()) {
            return;
        }
        AdPlaceBean adPlace = getInstance().getAdPlaceBean("vpn_conn");
        if (adPlace == null) {
            return;
        }
        if (adPlace.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
            return;
        }
        if (getInstance().getAdObject("vpn_conn") != null) {
            Logger.info("\u5c55\u793a\u5df2\u7f13\u5b58\u7684\u8fde\u63a5\u5e7f\u544a");
            getInstance().showCacheAd("vpn_conn", isUserOperation);
            return;
        }
        // connectedAdLoading becomes true only inside the onAdShown callback, so this guard blocks
        // a second loader only after that callback has fired.
        if (!this.connectedAdLoading) {
            new TimedAdLoader(Utils.getApp(), adPlace).setCallback(new AdLoadListener() {
                @Override
                public void onAdShown() {
                    AdCacheManager.this.connectedAdLoading = true;
                    Logger.warn("\u5373\u65f6\u52a0\u8f7d\u8fde\u63a5\u5e7f\u544a...");
                }

                @Override
                public void onAdLoaded(AdObject ad) {
                    Logger.warn("\u5373\u65f6\u8fde\u63a5\u5e7f\u544a\u52a0\u8f7d\u6210\u529f...");
                    AdCacheManager.this.connectedAdLoading = false;
                }

                @Override
                public void onAdFailed() {
                    Logger.warn("\u5373\u65f6\u8fde\u63a5\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25...");
                    AdCacheManager.this.connectedAdLoading = false;
                }
            }).start();
        }
    }

    /**
     * Builds a new list on every call by splitting the comma-separated ids; an empty id string
     * gives a list holding one empty entry.
     */
    public List<String> getGoogleTestDevices() {
        ArrayList<String> result = new ArrayList<>();
        try {
            result.addAll(Arrays.asList(this.googleTestDeviceIds.split(",")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An empty defaultConfig throws before any field is set. The default configuration is written
     * only while key_first_init_1 is unset or true; after the flag is cleared, later calls keep
     * whatever configuration is stored.
     */
    public void init(boolean debugMode, String defaultConfig, int minCacheSize, int color) {
        if (TextUtils.isEmpty(defaultConfig)) {
            throw new RuntimeException("You should pass all need arguments.");
        }
        this.debugMode = debugMode;
        this.cacheSize = minCacheSize;
        this.color = color;
        if (SPUtils.getInstance().getBoolean("key_first_init_1", true)) {
            Logger.info("\u7b2c\u4e00\u6b21\u8fd0\u884c\uff0c\u521d\u59cb\u5316\u5e7f\u544a\u914d\u7f6e\u6570\u636e");
            saveConfig(defaultConfig);
            SPUtils.getInstance().put("key_first_init_1", false);
        }
    }

    /**
     * Like getAvailableCache, keeps scanning and returns the last available ad with this placement
     * id, or null for an empty id or no match.
     */
    public AdObject getAdObjectByPlacementId(String adPlacementId) {
        if (TextUtils.isEmpty(adPlacementId)) {
            return null;
        }
        AdObject returnAd = null;
        for (AdObject ad : this.cacheList) {
            if (adPlacementId.equals(ad.getAdPlacementId()) && ad.isAdAvailable()) {
                returnAd = ad;
            }
        }
        return returnAd;
    }

    public String getAudienceServerUrl() {
        return Utils.getApp().getString(R.string.audience_server_url);
    }

    /**
     * Null is ignored, and an ad already present by equals is neither re-added nor re-stamped, so
     * its first cache time is kept.
     */
    public void addCacheAd(AdObject adObject) {
        if (adObject != null) {
            if (this.cacheList.indexOf(adObject) == -1) {
                adObject.setCacheTime(System.currentTimeMillis());
                this.cacheList.add(adObject);
                logCacheList();
            }
        }
    }

    /**
     * Pausing affects only cacheAllAds; the on-demand show methods still start loaders.
     */
    public void setLoadingPaused(boolean loadingPaused) {
        this.loadingPaused = loadingPaused;
    }

    public int getCacheSize() {
        return this.cacheSize;
    }

    /**
     * Returns the first place whose id matches; a null or empty id or a missing configuration or
     * ads list gives null, which every show method treats as nothing to do.
     */
    public AdPlaceBean getAdPlaceBean(String adPlaceId) {
        if (TextUtils.isEmpty(adPlaceId) || getAdsConfig() == null || getAdsConfig().getAds() == null) {
            return null;
        }
        for (AdPlaceBean adPlace : getAdsConfig().getAds()) {
            if (adPlace.getAdPlaceID().equals(adPlaceId)) {
                return adPlace;
            }
        }
        return null;
    }

    /**
     * Only stored and logged here; no code in this class reads showingContentAd.
     */
    public void setShowingContentAd(boolean showingContentAd) {
        Logger.info("showingContentAd = " + showingContentAd);
        this.showingContentAd = showingContentAd;
    }

    /**
     * True when any configured place with this id uses CACHE_MODE_CACHE; false for an empty id or
     * missing configuration.
     */
    public boolean isCacheModeAd(String adPlaceId) {
        if (TextUtils.isEmpty(adPlaceId) || getAdsConfig() == null || getAdsConfig().getAds() == null) {
            return false;
        }
        for (AdPlaceBean adPlace : getAdsConfig().getAds()) {
            if (adPlace.getAdPlaceID().equals(adPlaceId) && adPlace.getCacheMode() == AdPlaceBean.CACHE_MODE_CACHE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to AppInstallTimeHelper for this app's own package name.
     */
    public long getInstallTime() {
        return AppInstallTimeHelper.getFirstInstallTime(Utils.getApp(), Utils.getApp().getPackageName());
    }

    private ContentAdsConfig contentAdsConfig;

    /**
     * Looks up the place before the ads-enabled check; VIP users, unknown places, switched-off
     * places and places that already have a cached ad return without loading. The empty listener
     * means a loaded ad is not shown from here.
     */
    public void loadAdIfAbsent(String adType) {
        AdPlaceBean adPlace = getAdPlaceBean(adType);
        if (!isAdsEnabled()) {
            return;
        }
        if (!SPUtils.getInstance().getBoolean("is_vip") && adPlace != null) {
            if (adPlace.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
                return;
            }
            if (getInstance().getAdObject(adType) != null) {
                return;
            }
            try {
                new TimedAdLoader(Utils.getApp(), adPlace).setCallback(new AdLoadListener() {
                    @Override
                    public void onAdShown() {
                    }

                    @Override
                    public void onAdLoaded(AdObject adObject) {
                    }

                    @Override
                    public void onAdFailed() {
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In debug mode the stored JSON is written back through saveConfig, which resets its cache
     * time and metadata, instead of being refreshed; otherwise AdIntentService is asked to refresh
     * it.
     */
    public void loadConfig() {
        if (isDebugMode()) {
            saveConfig(SPUtils.getInstance().getString("key_ads_config_1"));
            Logger.info("Debug/\u7f13\u5b58\u6a21\u5f0f\uff0c\u4ece\u672c\u5730\u52a0\u8f7d...");
            return;
        }
        AdIntentService.startRefresh(Utils.getApp());
    }

    /**
     * Forces a re-parse of the stored JSON; an empty string or a parse failure leaves the previous
     * mAdsConfig in place.
     */
    public void reloadConfig() {
        try {
            String adsConfigJson = SPUtils.getInstance().getString("key_ads_config_1");
            if (!TextUtils.isEmpty(adsConfigJson)) {
                Logger.info("\u91cd\u65b0\u5b9e\u4f8b\u5316\u5e7f\u544a\u914d\u7f6e\u5bf9\u8c61...");
                this.mAdsConfig = JSON.parseObject(adsConfigJson, AdsConfigBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses only while mAdsConfig is null, so later writes to the stored JSON are not seen until
     * reloadConfig runs; a parse failure is printed and null is returned.
     */
    public AdsConfigBean getAdsConfig() {
        try {
            if (this.mAdsConfig == null) {
                String adsConfigJson = SPUtils.getInstance().getString("key_ads_config_1");
                if (!TextUtils.isEmpty(adsConfigJson)) {
                    this.mAdsConfig = JSON.parseObject(adsConfigJson, AdsConfigBean.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.mAdsConfig;
    }

    /**
     * Paused loading returns silently, no network logs a warning, and a missing configuration also
     * logs; an empty ads list returns without logging.
     */
    public void cacheAllAds() {
        if (loadingPaused) {
            return;
        }
        String message;
        if (!NetworkUtils.isConnected()) {
            message = "\u7f51\u7edc\u672a\u8fde\u63a5\u4e0d\u52a0\u8f7d\u5e7f\u544a";
        } else {
            // Failed entries are dropped before loading so hasAvailableCache and later lookups do
            // not see them.
            removeFailedAds();
            if (getAdsConfig() == null) {
                message = "\u8fdc\u7a0b\u914d\u7f6e\u4fe1\u606f\u4e3a\u7a7a\uff0c\u4e0d\u52a0\u8f7d\u5e7f\u544a...";
            } else {
                Logger.info("\u5f00\u59cb\u7f13\u5b58\u5e7f\u544a...");
                List<AdPlaceBean> list = getAdsConfig().getAds();
                if (list != null && !list.isEmpty()) {
                    for (AdPlaceBean adPlace : list) {
                        // Eligible places are those not switched off and not in no-cache mode;
                        // vpn_unlock and vpn_shouye are never pre-cached here.
                        if (adPlace.getAdStatus() != AdPlaceBean.AD_STATUS_OFF && adPlace.getCacheMode() != AdPlaceBean.CACHE_MODE_NO_CACHE && !"vpn_unlock".equals(adPlace.getAdPlaceID()) && !"vpn_shouye".equals(adPlace.getAdPlaceID())) {
                            cacheAd(adPlace);
                        }
                    }
                    return;
                }
                return;
            }
        }
        Logger.warn(message);
    }

    /**
     * Either the init flag or the key_enable_ads_debug_mode preference is enough to enable debug
     * mode.
     */
    public boolean isDebugMode() {
        boolean prefDebugMode = SPUtils.getInstance().getBoolean("key_enable_ads_debug_mode");
        return this.debugMode || prefDebugMode;
    }

    public int getColor() {
        return this.color;
    }

    /**
     * Counts every call that passes the enabled and status checks, then shows only on each
     * showInterval-th call. With an interval of 3, counts 1 and 2 return and count 3 shows.
     */
    public void showUnlockAd() {
        if (!isAdsEnabled()) {
            return;
        }
        AdPlaceBean adPlaceBean = getAdPlaceBean("vpn_unlock2");
        if (adPlaceBean == null) {
            return;
        }
        if (adPlaceBean.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
            return;
        }
        long unlockCount = SPUtils.getInstance().getLong("key_unlock_count", 0L) + 1;
        SPUtils.getInstance().put("key_unlock_count", unlockCount);
        Logger.info("unlockCount = " + unlockCount + " showInterval = " + adPlaceBean.getShowInterval());
        // A non-positive interval returns before the modulo, so an interval of 0 never shows and
        // never divides by zero.
        if (adPlaceBean.getShowInterval() <= 0 || unlockCount % adPlaceBean.getShowInterval() != 0) {
            return;
        }
        AdReporter.reportCanShowAds("vpn_unlock2");
        AdObject adObject = getInstance().getAdObject("vpn_unlock2");
        if (adObject != null) {
            adObject.showAd();
        } else if (!this.unlockAdLoading) {
            Logger.info("\u5f00\u59cb\u987a\u5e8f\u52a0\u8f7d\u89e3\u9501\u5e7f\u544a...");
            // unlockAdLoading is set in onAdShown and cleared on load or failure; a loaded ad is
            // shown at once.
            new TimedAdLoader(Utils.getApp(), adPlaceBean).setCallback(new AdLoadListener() {
                @Override
                public void onAdShown() {
                    AdCacheManager.this.unlockAdLoading = true;
                }

                @Override
                public void onAdLoaded(AdObject ad) {
                    AdCacheManager.this.unlockAdLoading = false;
                    ad.showAd();
                }

                @Override
                public void onAdFailed() {
                    AdCacheManager.this.unlockAdLoading = false;
                }
            }).start();
        }
    }

    /**
     * Shows a cached menu ad if present; otherwise loads on demand and shows the result only if
     * the app is still in the foreground.
     */
    public void showMenuAd() {
        if (!isAdsEnabled()) {
            return;
        }
        AdPlaceBean adPlace = getInstance().getAdPlaceBean("vpn_caidan");
        if (adPlace == null) {
            return;
        }
        if (adPlace.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
            return;
        }
        AdObject cacheAd = getInstance().getAdObject("vpn_caidan");
        if (cacheAd != null) {
            cacheAd.showAd();
            return;
        }
        if (!this.menuAdLoading) {
            // Unlike the other loaders, this flag is set before start, so a repeat call while the
            // first load is pending is blocked at once.
            this.menuAdLoading = true;
            Logger.warn("\u5373\u65f6\u52a0\u8f7d\u5f69\u86cb\u5e7f\u544a...");
            new TimedAdLoader(Utils.getApp(), adPlace).setCallback(new AdLoadListener() {
                @Override
                public void onAdShown() {
                }

                @Override
                public void onAdLoaded(AdObject adObject) {
                    Logger.warn("\u5373\u65f6\u5f69\u86cb\u5e7f\u544a\u52a0\u8f7d\u6210\u529f...");
                    if (AdCacheManager.isAppForeground()) {
                        adObject.showAd();
                    }
                    AdCacheManager.this.menuAdLoading = false;
                }

                @Override
                public void onAdFailed() {
                    Logger.warn("\u5373\u65f6\u5f69\u86cb\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25\uff0c\u65e0\u53ef\u7528\u5e7f\u544a\u5c55\u793a");
                    AdCacheManager.this.menuAdLoading = false;
                }
            }).start();
        }
    }

    /**
     * Returns true on the first show (no stored time) or once the seconds since the last show
     * reach the place's interval. With an interval of 300 and a last show 120 seconds ago, 120 is
     * below 300 and the result is false. VIP users, disabled ads, unknown or switched-off places
     * and any exception give false.
     */
    public boolean shouldShowLaunchAd() {
        if (!isAdsEnabled()) {
            return false;
        }
        if (SPUtils.getInstance().getBoolean("is_vip")) {
            return false;
        }
        AdPlaceBean adPlace = getInstance().getAdPlaceBean("vpn_qidong");
        if (adPlace == null) {
            return false;
        }
        if (adPlace.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
            return false;
        }
        try {
            long lastShowLaunchAdTime = SPUtils.getInstance().getLong("last_show_launch_ad_time", 0L);
            long currentTimeMillis = System.currentTimeMillis();
            // A stored time of 0 is replaced with now, so the logged span is 0 rather than the
            // whole span since the epoch.
            long timePassed = TimeUtils.getTimeSpanByNow(lastShowLaunchAdTime == 0 ? currentTimeMillis : lastShowLaunchAdTime, TimeConstants.SEC);
            long interval = adPlace.getInterval();
            Logger.info("\u542f\u52a8\u5e7f\u544a\u5c55\u793a\u95f4\u9694 = " + timePassed + " interval = " + interval + " lastShowLaunchAdTime = " + lastShowLaunchAdTime);
            return lastShowLaunchAdTime == 0 || timePassed >= interval;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Re-checks shouldShowLaunchAd, then shows a cached launch ad or loads one; the last-show time
     * is stored only when an ad is actually shown, which starts the next interval.
     */
    public void showLaunchAd() {
        try {
            AdPlaceBean adPlace = getInstance().getAdPlaceBean("vpn_qidong");
            if (adPlace != null) {
                if (!shouldShowLaunchAd()) {
                    return;
                }
                AdObject cacheAd = getInstance().getAdObject("vpn_qidong");
                if (cacheAd != null) {
                    Logger.info("\u4ece\u7f13\u5b58\u52a0\u8f7d\u542f\u52a8\u5e7f\u544a... adType = " + cacheAd.getAdPlaceId());
                    cacheAd.showAd();
                    SPUtils.getInstance().put("last_show_launch_ad_time", System.currentTimeMillis());
                    return;
                }
                Logger.info("\u65e0\u542f\u52a8\u5e7f\u544a\u7f13\u5b58\uff0c\u5373\u65f6\u52a0\u8f7d\u5e76\u5c55\u793a");
                new TimedAdLoader(Utils.getApp(), adPlace).setCallback(new AdLoadListener() {
                    @Override
                    public void onAdShown() {
                        Logger.info("\u5f00\u59cb\u52a0\u8f7d\u542f\u52a8\u5e7f\u544a...");
                    }

                    @Override
                    public void onAdLoaded(AdObject adObject) {
                        // Uses BaseApplication.isAppForeground, unlike the menu and start-page
                        // paths that use this class's count-based check.
                        boolean isForeground = BaseApplication.isAppForeground();
                        Logger.info("\u542f\u52a8\u5e7f\u544a\u52a0\u8f7d\u6210\u529f... adType = " + adObject.getAdPlaceId() + " appForeground = " + isForeground);
                        if (isForeground) {
                            adObject.showAd();
                            SPUtils.getInstance().put("last_show_launch_ad_time", System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onAdFailed() {
                        Logger.info("\u52a0\u8f7d\u5e7f\u544a\u52a0\u8f7d\u5931\u8d25...");
                        // Clearing the time makes the next shouldShowLaunchAd see 0 and allow the
                        // launch ad again straight away.
                        SPUtils.getInstance().remove("last_show_launch_ad_time");
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean showingContentAd;

    /**
     * Same flow as the launch ad but with no interval check; events are reported for a cached
     * show, a load start, a successful foreground show and a failed load.
     */
    public void showStartPageAd() {
        if (!isAdsEnabled()) {
            return;
        }
        if (SPUtils.getInstance().getBoolean("is_vip")) {
            return;
        }
        AdPlaceBean adPlace = getInstance().getAdPlaceBean("vpn_startpage");
        if (adPlace == null) {
            return;
        }
        if (adPlace.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
            return;
        }
        AdReporter.reportCanShowAds("_vpn_startpage");
        AdObject cacheAd = getInstance().getAdObject("vpn_startpage");
        if (cacheAd != null) {
            cacheAd.showAd();
            AdReporter.postEvent("vpn_startpage_show_cache");
            return;
        }
        // startPageAdLoading is raised only from onAdShown and cleared on load or failure.
        if (!this.startPageAdLoading) {
            new TimedAdLoader(Utils.getApp(), adPlace).setCallback(new AdLoadListener() {
                @Override
                public void onAdShown() {
                    AdCacheManager.this.startPageAdLoading = true;
                    AdReporter.postEvent("vpn_startpage_load_start");
                }

                @Override
                public void onAdLoaded(AdObject ad) {
                    AdCacheManager.this.startPageAdLoading = false;
                    if (AdCacheManager.isAppForeground()) {
                        ad.showAd();
                        AdReporter.postEvent("vpn_startpage_load_success_show");
                    }
                }

                @Override
                public void onAdFailed() {
                    AdCacheManager.this.startPageAdLoading = false;
                    AdReporter.postEvent("vpn_startpage_load_failed");
                }
            }).start();
        }
    }

    public AdObject getNativeAd() {
        return this.nativeAd;
    }

    public AdObject getInterstitialAd() {
        return this.interstitialAd;
    }

    /**
     * Returns the first configured content ad whose package is not installed; no configuration,
     * every package installed, or an exception while walking the list all give null.
     */
    public ContentAdsBean getUninstalledContentAd() {
        ContentAdsConfig config = getContentAdsConfig();
        if (config != null) {
            try {
                for (ContentAdsBean bean : config.getAdsList()) {
                    boolean installed = AppUtils.isAppInstalled(bean.getPackageName());
                    if (!installed) {
                        return bean;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses the stored JSON only while no config is held in memory; an empty string or a parse
     * failure keeps it null.
     */
    public ContentAdsConfig getContentAdsConfig() {
        if (this.contentAdsConfig == null) {
            try {
                String json = SPUtils.getInstance().getString("key_content_ads_config_1");
                if (!TextUtils.isEmpty(json)) {
                    this.contentAdsConfig = JSON.parseObject(json, ContentAdsConfig.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.contentAdsConfig;
    }

    /**
     * Same lazy parse as getContentAdsConfig, using the product family key.
     */
    public FamilyAdsConfig getFamilyAdsConfig() {
        if (this.familyAdsConfig == null) {
            try {
                String json = SPUtils.getInstance().getString("key_product_family_config_1");
                if (!TextUtils.isEmpty(json)) {
                    this.familyAdsConfig = JSON.parseObject(json, FamilyAdsConfig.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.familyAdsConfig;
    }

    /**
     * A fresh list on each call, split on commas just like getGoogleTestDevices.
     */
    public List<String> getFacebookTestDevices() {
        ArrayList<String> result = new ArrayList<>();
        try {
            result.addAll(Arrays.asList(this.facebookTestDeviceIds.split(",")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Registers each id with AdSettings only in debug mode.
     */
    public void addFacebookTestDevices() {
        if (getInstance().isDebugMode()) {
            for (String deviceId : getFacebookTestDevices()) {
                AdSettings.addTestDevice(deviceId);
            }
        }
    }

    private FamilyAdsConfig familyAdsConfig;

    /**
     * A non-null config is persisted as JSON; null clears only the in-memory copy, so the next
     * getContentAdsConfig parses the stored JSON again.
     */
    public void setContentAdsConfig(ContentAdsConfig contentAdsConfig) {
        if (contentAdsConfig != null) {
            SPUtils.getInstance().put("key_content_ads_config_1", JSON.toJSONString(contentAdsConfig));
        }
        this.contentAdsConfig = contentAdsConfig;
    }

    /**
     * A null argument is ignored entirely, leaving both the stored JSON and the in-memory copy
     * unchanged.
     */
    public void setFamilyAdsConfig(FamilyAdsConfig familyAdsConfig) {
        if (familyAdsConfig != null) {
            SPUtils.getInstance().put("key_product_family_config_1", JSON.toJSONString(familyAdsConfig));
            this.familyAdsConfig = familyAdsConfig;
        }
    }
}
