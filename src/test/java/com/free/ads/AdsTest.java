/*
 * Exercises the ad module under Robolectric by driving the cache manager, the unlock receiver, the
 * refresh service and the ad activities and dialogs, then checking cached ad objects, started
 * intents, rendered views and shared-preference keys. The state the tests share is the
 * AdCacheManager singleton, which setUp clears by reflection before each test, and the messages of
 * ReportEvent posts, which this class collects through the default EventBus between setUp and
 * tearDown. Loads and displays are posted to the main looper, so most steps are followed by idle()
 * before anything is asserted. The tests before the "rules and error paths" marker follow whole
 * app flows, and the tests after it pin single rules and failure cases.
 */
package com.free.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.drarilia.barandovpn.main.ConnectReportActivity;
import com.drarilia.barandovpn.main.MainActivity;
import com.free.ads.bean.AdObject;
import com.alibaba.fastjson.JSON;
import com.free.ads.activity.FamilyProductActivity;
import com.free.ads.admob.AdmobNativeIntAd;
import com.free.ads.bean.AdmobIntAd;
import com.free.ads.bean.AdmobNativeAd;
import com.free.ads.bean.ContentAdsBean;
import com.free.ads.bean.ContentAdsConfig;
import com.free.ads.bean.FamilyAdsConfig;
import com.free.ads.bean.FbIntAd;
import com.free.ads.bean.FbNativeAd;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.config.AdSourcesBean;
import com.free.ads.content.ContentIntAd;
import com.free.ads.dialog.ExitAdDialog;
import com.free.ads.fragment.SmallNativeAdFragment;
import com.free.ads.listener.AdLoadListener;
import com.free.ads.mix.NativeIntAd;
import com.free.ads.receiver.AudienceReceiver;
import com.free.ads.service.AdIntentService;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.service.LoadDataService;
import com.free.base.event.ReportEvent;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The ad jobs as the app drives them, with the ad SDK stand-ins answering, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Placement ids that the first test expects to be filled after one unpaused cacheAllAds call.
     */
    static final String[] PLACES = {"vpn_qidong", "vpn_conn", "vpn_unlock2", "vpn_shouye2"};
    /**
     * Messages of every ReportEvent posted during one test, in arrival order; JUnit builds a new
     * test object per test, so each test starts with an empty list.
     */
    final List<String> events = new ArrayList<>();

    /**
     * Found by EventBus.register through the annotation, and it receives only ReportEvent posts.
     */
    @Subscribe
    public void onReport(ReportEvent event) {
        // Only the message string is kept, so tests match events by exact text or count them with
        // Collections.frequency.
        events.add(event.getMessage());
    }

    @Before
    public void setUp() throws Exception {
        // a fresh manager on the config App.onCreate stored, without ads cached by earlier tests
        Field instance = AdCacheManager.class.getDeclaredField("instance");
        // Lets the reflective write go through whatever access modifier the field has.
        instance.setAccessible(true);
        // The target is null because the field is static, and the cleared slot makes the next
        // getInstance call build a new manager.
        instance.set(null, null);
        // Registered after the reset so the subscription is in place before the test acts; without
        // the unregister in tearDown, earlier test objects would stay on the process-wide default
        // bus and keep collecting later tests' events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** The main screen, with the VPN services it binds left unbound (the VPN is no part of these jobs). */
    static MainActivity mainScreen() {
        // Robolectric then makes bindService fail for this component, so setting up MainActivity
        // does not connect to the service.
        shadowOf(Utils.getApp()).declareComponentUnbindable(new ComponentName(Utils.getApp(), AllStateService.class));
        shadowOf(Utils.getApp()).declareComponentUnbindable(new ComponentName(Utils.getApp(), LoadDataService.class));
        // setupActivity drives the activity through create, start and resume, so anything
        // MainActivity starts or shows on launch has already been queued when this returns.
        return Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Runs the main-looper tasks due within the next second of Robolectric's clock, which lets
     * posted loads and callbacks finish; delays longer than one second need a longer idleFor, as
     * in the exit-dialog test.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void assetConfigIsStoredAndBackgroundCachingFillsEachPlacementUnlessPaused() {
        // The cache-time key reads -1 before any fetch, and the refresh test below writes -1
        // itself to put the stored config back in that state.
        assertEquals(-1L, SPUtils.getInstance().getLong("key_ads_config_cache_time_1", 0));
        // While loading is paused, cacheAllAds fills nothing even after the looper runs, so
        // vpn_conn stays empty.
        AdCacheManager.getInstance().setLoadingPaused(true);
        AdCacheManager.getInstance().cacheAllAds();
        idle();
        assertNull(AdCacheManager.getInstance().getAdObject("vpn_conn"));
        AdCacheManager.getInstance().setLoadingPaused(false);
        // Once loading is resumed, a single call fills each of the four placements in PLACES.
        AdCacheManager.getInstance().cacheAllAds();
        idle();
        for (String place : PLACES) {
            assertNotNull(place, AdCacheManager.getInstance().getAdObject(place));
        }
    }

    @Test
    public void staleConfigIsFetchedFromTheAdServerWhenRemoteConfigFailsEachTime() throws Exception {
        // Started before loadConfig so that the config requests made below have servers to answer
        // them.
        StandInServers.start();
        AdCacheManager.getInstance().loadConfig();
        // Each call removes one intent from the queue of started services, so the loop discards
        // other services' intents until the AdIntentService one comes up.
        Intent refresh = shadowOf(Utils.getApp()).getNextStartedService();
        while (!refresh.getComponent().getClassName().equals(AdIntentService.class.getName())) {
            refresh = shadowOf(Utils.getApp()).getNextStartedService();
        }
        // The service is created once, and both rounds send their start commands to this same
        // instance.
        ServiceController<AdIntentService> service = Robolectric.buildService(AdIntentService.class, refresh).create();
        for (int round = 1; round <= 2; round++) {
            // the second refresh goes to the same service, after the stored config has gone stale
            SPUtils.getInstance().put("key_ads_config_cache_time_1", round == 1 ? -1 : System.currentTimeMillis() - 4 * 3600_000L);
            // The start id equals the round number, so the two commands reach the service with ids
            // 1 and 2.
            service.startCommand(0, round);
            // the service waits 5 s (real time) for Remote Config before it asks the ad config server
            for (int i = 0; i < 300 && Collections.frequency(events, "loadFromGithub") < round; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(50);
            }
            // The exact count shows that each round fetched once, so round 2 must give a total of
            // 2; events.toString() is the failure message, so the full event log is shown when
            // this fails.
            assertEquals(events.toString(), round, Collections.frequency(events, "loadFromGithub"));
            // A successful fetch stamps the cache time, and this checks that the stamp lies within
            // the last hour.
            assertTrue(SPUtils.getInstance().getLong("key_ads_config_cache_time_1", -1) > System.currentTimeMillis() - 3600_000L);
        }
        assertEquals("1", SPUtils.getInstance().getString("key_ad_param_name_1"));
    }

    @Test
    public void unlockAdShowsOnEveryThirdUnlockAndIsReported() {
        Intent unlock = new Intent(Intent.ACTION_USER_PRESENT);
        AudienceReceiver receiver = new AudienceReceiver();
        // The first unlock only starts caching, and idle lets the vpn_unlock2 interstitial finish
        // loading.
        receiver.onReceive(Utils.getApp(), unlock);
        idle();
        // The cast holds only while the stored config gives vpn_unlock2 an admob interstitial
        // source.
        AdmobIntAd cached = (AdmobIntAd) AdCacheManager.getInstance().getAdObject("vpn_unlock2");
        assertTrue(cached.getAdItem().isLoaded());
        assertTrue(events.contains("vpn_unlock2admobintReqAdsSuccess"));
        // Under the stored config the second unlock reports no show, and the third does; because
        // events is cumulative, the assertion after the third unlock proves the show came on that
        // unlock.
        receiver.onReceive(Utils.getApp(), unlock);
        assertFalse(events.contains("CanShowAdsvpn_unlock2"));
        receiver.onReceive(Utils.getApp(), unlock);
        assertTrue(events.contains("CanShowAdsvpn_unlock2"));
        assertTrue(events.contains("vpn_unlock2admobintShowAds"));
        // Showing the interstitial uses it up, so its item is no longer loaded.
        assertFalse(cached.getAdItem().isLoaded());
    }

    @Test
    public void launchAdOpensFullScreenOncePerIntervalAndNotForVipUsers() {
        Robolectric.buildActivity(Activity.class).setup();
        AdCacheManager.getInstance().showLaunchAd();
        idle();
        // The intent that showLaunchAd started is replayed to build NativeIntAd, whose placeholder
        // must then hold the native app-install view.
        NativeIntAd ad = Robolectric.buildActivity(NativeIntAd.class, shadowOf(Utils.getApp()).getNextStartedActivity()).setup().get();
        assertTrue(((ViewGroup) ad.findViewById(R.id.ad_fl_placeholder)).getChildAt(0) instanceof NativeAppInstallAdView);
        // The launch ad was just shown, so another one is refused until the interval has passed.
        assertFalse(AdCacheManager.getInstance().shouldShowLaunchAd());
        // Moving the last show time 61 s back lets the launch ad show again, so under this config
        // the interval is no longer than 61 s.
        SPUtils.getInstance().put("last_show_launch_ad_time", System.currentTimeMillis() - 61_000L);
        assertTrue(AdCacheManager.getInstance().shouldShowLaunchAd());
        // The VIP flag blocks the launch ad even though the interval has passed.
        SPUtils.getInstance().put("is_vip", true);
        assertFalse(AdCacheManager.getInstance().shouldShowLaunchAd());
    }

    @Test
    public void reportShowsANativeAdInItsSlotAndTheConnectedAdOnLeaving() {
        // Caches all placements first so that vpn_conn holds a loaded interstitial before the
        // report screen opens.
        AdCacheManager.getInstance().cacheAllAds();
        idle();
        AdmobIntAd connected = (AdmobIntAd) AdCacheManager.getInstance().getAdObject("vpn_conn");
        ConnectReportActivity report = Robolectric.buildActivity(ConnectReportActivity.class).setup().get();
        idle();
        // The native slot is checked only after two seconds of looper time.
        idle();
        assertTrue(((ViewGroup) report.findViewById(R.id.ad_native_container)).getChildAt(0) instanceof NativeAppInstallAdView);
        // Leaving the report screen shows the connected interstitial, which uses up its item and
        // removes it from the cache.
        report.onBackPressed();
        assertFalse(connected.getAdItem().isLoaded());
        assertNull(AdCacheManager.getInstance().getAdObject("vpn_conn"));
    }

    @Test
    public void onDemandLoadOfADisabledPlacementOrForAVipUserGivesNoAd() {
        // A VIP user gets no on-demand load.
        SPUtils.getInstance().put("is_vip", true);
        AdCacheManager.getInstance().loadAdIfAbsent("vpn_shouye2");
        idle();
        assertNull(AdCacheManager.getInstance().getAdObject("vpn_shouye2"));
        SPUtils.getInstance().put("is_vip", false);
        // This changes the bean the manager holds in place; status 0 blocks the load for a non-VIP
        // user, and setting it back to 1 lets the same call fill the placement.
        AdCacheManager.getInstance().getAdPlaceBean("vpn_shouye2").setAdStatus(0);
        AdCacheManager.getInstance().loadAdIfAbsent("vpn_shouye2");
        idle();
        assertNull(AdCacheManager.getInstance().getAdObject("vpn_shouye2"));
        AdCacheManager.getInstance().getAdPlaceBean("vpn_shouye2").setAdStatus(1);
        AdCacheManager.getInstance().loadAdIfAbsent("vpn_shouye2");
        idle();
        assertNotNull(AdCacheManager.getInstance().getAdObject("vpn_shouye2"));
    }

    @Test
    public void debugModeShowsALoadToast() {
        // With this flag set, each load shows a toast whose custom view carries the placement id.
        SPUtils.getInstance().put("key_enable_ads_debug_mode", true);
        AdCacheManager.getInstance().loadAdIfAbsent("vpn_shouye2");
        idle();
        TextView place = ShadowToast.getLatestToast().getView().findViewById(R.id.ad_debug_ad_place_id);
        assertEquals("Place: vpn_shouye2", place.getText().toString());
    }

    @Test
    public void fullScreenAdsDrawFacebookAndExpressNatives() {
        AdPlaceBean unlock = AdCacheManager.getInstance().getAdPlaceBean("vpn_unlock2");
        // An interval of 1 with a single Facebook native source makes showUnlockAd load and show a
        // native ad through NativeIntAd on its first call.
        unlock.setShowInterval(1);
        unlock.setAdSources(JSON.parseArray("[{adSourceName:'fb',adFormatType:'nav',adPlaceID:'f',adStatus:1,adSize:'big'}]", AdSourcesBean.class));
        // vpn_conn is given an admob native source of size big, so its connected ad is drawn as an
        // express native.
        AdCacheManager.getInstance().getAdPlaceBean("vpn_conn").setAdSources(
                JSON.parseArray("[{adSourceName:'admob',adFormatType:'nav',adPlaceID:'x',adStatus:1,adSize:'big'}]", AdSourcesBean.class));
        AdCacheManager.getInstance().showUnlockAd();
        idle();
        NativeIntAd fb = Robolectric.buildActivity(NativeIntAd.class, shadowOf(Utils.getApp()).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewGroup) fb.findViewById(R.id.ad_fl_placeholder)).getChildCount());
        AdCacheManager.getInstance().loadAdIfAbsent("vpn_conn");
        idle();
        // This starts AdmobNativeIntAd, which puts a NativeExpressAdView with a non-zero minimum
        // height into its layout.
        AdCacheManager.getInstance().showConnectedAd(false);
        AdmobNativeIntAd express = Robolectric.buildActivity(AdmobNativeIntAd.class, shadowOf(Utils.getApp()).getNextStartedActivity()).setup().get();
        View expressView = ((ViewGroup) express.findViewById(R.id.ad_native_layout)).getChildAt(0);
        assertTrue(expressView instanceof NativeExpressAdView);
        assertTrue(expressView.getMinimumHeight() > 0);
    }

    @Test
    public void leavingTheMainScreenShowsTheExitDialogWithTheHomeAdOrStopsWaitingWithoutOne() {
        MainActivity main = mainScreen();
        // On the main screen, back opens ExitAdDialog with the home native ad instead of closing
        // at once; the dialog's exit button then finishes MainActivity.
        main.onBackPressed();
        idle();
        ExitAdDialog dialog = (ExitAdDialog) ShadowDialog.getLatestDialog();
        ViewGroup card = dialog.findViewById(R.id.ad_native_container);
        assertTrue(card.getChildAt(0) instanceof NativeAppInstallAdView);
        card.findViewById(R.id.ad_native_dialog_exit).performClick();
        assertTrue(main.isFinishing());
        // As a VIP user no ad comes, and once four seconds of looper time pass, the dialog hides
        // its progress bar and shows the load-failed layout.
        SPUtils.getInstance().put("is_vip", true);
        // The second dialog is opened on a plain activity, so it does not depend on the main
        // screen that was just finished.
        dialog = ExitAdDialog.showExitDialogAd(Robolectric.setupActivity(Activity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.adLoadFailedLayout).getVisibility());
    }

    @Test
    public void familyPageFromTheMainMenuListsTheOtherAppsAndOpensTheStoreForOneNotInstalled() {
        // The list holds the test app's own package and two others; under Robolectric only the
        // app's own package counts as installed.
        AdCacheManager.getInstance().setFamilyAdsConfig(JSON.parseObject("{family_list:[{title:'Self',package_name:'"
                + Utils.getApp().getPackageName() + "'},{title:'Notes',package_name:'com.example.notes'},{title:'Clock',package_name:'com.example.clock'}]}", FamilyAdsConfig.class));
        MainActivity main = mainScreen();
        shadowOf(main).clickMenuItem(R.id.menu_family);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FamilyProductActivity.class.getName(), open.getComponent().getClassName());
        FamilyProductActivity page = Robolectric.buildActivity(FamilyProductActivity.class, open).setup().get();
        // The app's own entry is dropped, Notes takes the primary card, and Clock is the single
        // row left in the list.
        assertEquals("Notes", ((TextView) page.findViewById(R.id.tv_primary_title)).getText().toString());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        page.findViewById(R.id.primary_call_to_action).performClick();
        // The call to action opens the store page of the primary card's package.
        assertEquals("market://details?id=com.example.notes", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void mainScreenShowsTheHouseAdOfAnUninstalledContentApp() {
        // With app_status 1 and one uninstalled app in the list, opening the main screen starts
        // ContentIntAd for that app.
        AdCacheManager.getInstance().setContentAdsConfig(JSON.parseObject("{app_status:1,ads_list:[{title:'Notes',desc:'Take notes',package_name:'com.example.notes'}]}", ContentAdsConfig.class));
        mainScreen();
        // Read from the application's shadow, which records activities started from any context.
        Intent started = shadowOf(Utils.getApp()).getNextStartedActivity();
        ContentIntAd ad = Robolectric.buildActivity(ContentIntAd.class, started).setup().get();
        assertEquals("Notes", ((TextView) ad.findViewById(R.id.ad_native_title)).getText().toString());
        // A tap on the ad layout opens the store page of the advertised package.
        ad.findViewById(R.id.ad_native_layout).performClick();
        assertEquals("market://details?id=com.example.notes", shadowOf(Utils.getApp()).getNextStartedActivity().getDataString());
    }

    // rules and error paths

    @Test
    public void storedConfigIsRefetchedOnlyWhenOlderThanThreeHours() {
        // Each check below builds a new service from this refresh intent and starts it with id 1.
        Intent refresh = new Intent(Utils.getApp(), AdIntentService.class).setAction("com.free.ads.service.action.refresh_data");
        // A config two hours old is younger than the three-hour limit, so no fetch starts; four
        // hours old is past it, so a fetch starts.
        SPUtils.getInstance().put("key_ads_config_cache_time_1", System.currentTimeMillis() - 2 * 3600_000L);
        Robolectric.buildService(AdIntentService.class, refresh).create().startCommand(0, 1);
        // No idle runs before this check, so the service decides whether to fetch inside
        // startCommand.
        assertFalse(events.contains("loadStart"));
        SPUtils.getInstance().put("key_ads_config_cache_time_1", System.currentTimeMillis() - 4 * 3600_000L);
        Robolectric.buildService(AdIntentService.class, refresh).create().startCommand(0, 1);
        assertTrue(events.contains("loadStart"));
    }

    @Test
    public void unlockIntervalZeroShowsNothingAndCachingGoesOn() {
        // An interval of 0 means the unlock never shows an ad, but the receiver still caches the
        // other placements, including vpn_conn.
        AdCacheManager.getInstance().getAdPlaceBean("vpn_unlock2").setShowInterval(0);
        new AudienceReceiver().onReceive(Utils.getApp(), new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertFalse(events.contains("CanShowAdsvpn_unlock2"));
        assertNotNull(AdCacheManager.getInstance().getAdObject("vpn_conn"));
    }

    @Test
    public void loaderSkipsUnknownAndDisabledSourcesAndReportsWhenAllFail() {
        final List<Object> results = new ArrayList<>();
        // Results are appended in call order, so indexes 0, 1 and 2 belong to the three loads
        // below.
        AdLoadListener listener = new AdLoadListener() {
            public void onAdLoaded(AdObject ad) { results.add(ad); }
            public void onAdShown() { }
            public void onAdFailed() { results.add("failed"); }
        };
        // The banner source is skipped and the status-0 source is disabled, so only the Facebook
        // interstitial can load, and it comes first in results.
        AdPlaceBean place = JSON.parseObject("{adPlaceID:'t',adStatus:1,adSources:[{adSourceName:'admob',adFormatType:'ban',adPlaceID:'b',adStatus:1},"
                + "{adSourceName:'admob',adFormatType:'int',adPlaceID:'off',adStatus:0},{adSourceName:'fb',adFormatType:'int',adPlaceID:'f',adStatus:1}]}", AdPlaceBean.class);
        new TimedAdLoader(Utils.getApp(), place).setCallback(listener).start();
        idle();
        assertTrue(results.get(0) instanceof FbIntAd);
        // Its only source has an empty placement id, so the loader reports failure and also clears
        // the bean's loading flag.
        AdPlaceBean empty = JSON.parseObject("{adPlaceID:'e',adStatus:1,adSources:[{adSourceName:'admob',adFormatType:'int',adPlaceID:'',adStatus:1}]}", AdPlaceBean.class);
        new SequentialAdLoader(Utils.getApp(), empty).setCallback(listener).start();
        idle();
        assertEquals("failed", results.get(1));
        assertFalse(empty.isLoading());
        // The banner source is skipped again, and the small admob native produces an AdmobNativeAd
        // whose view has a non-zero minimum height.
        AdPlaceBean express = JSON.parseObject("{adPlaceID:'n',adStatus:1,adSources:[{adSourceName:'admob',adFormatType:'ban',adPlaceID:'b',adStatus:1},"
                + "{adSourceName:'admob',adFormatType:'nav',adPlaceID:'x',adStatus:1,adSize:'small'}]}", AdPlaceBean.class);
        new SequentialAdLoader(Utils.getApp(), express).setCallback(listener).start();
        idle();
        assertTrue(((AdmobNativeAd) results.get(2)).getAdItem().getMinimumHeight() > 0);
    }

    @Test
    public void weightedPickNeverTakesAZeroWeightAd() {
        // heavy has weight 2, while none has its weight left unset, and the test treats it as zero
        // weight.
        AdObject heavy = new AdmobIntAd();
        heavy.setWeight(2);
        AdObject none = new AdmobIntAd();
        // Twenty picks must all return heavy, which a single lucky pick could not prove.
        for (int i = 0; i < 20; i++) {
            assertEquals(heavy, new WeightedAdPicker(Arrays.asList(heavy, none)).pick());
        }
    }

    @Test
    public void houseAdShowsWhenTheLaunchPlacementGivesNoCloseColour() {
        // The launch placement's background colour is cleared before the house ad opens, and
        // ContentIntAd must still stay open.
        AdCacheManager.getInstance().getAdPlaceBean("vpn_qidong").setBackGroundColor(null);
        Intent show = new Intent(Utils.getApp(), ContentIntAd.class)
                .putExtra(ContentIntAd.CONTENT_ADS_KEY, JSON.parseObject("{title:'Notes',package_name:'com.example.notes'}", ContentAdsBean.class));
        assertFalse(Robolectric.buildActivity(ContentIntAd.class, show).setup().get().isFinishing());
    }

    @Test
    public void smallNativeAdRefreshReleasesTheShownAdAndTheLoaderItReplaces() {
        // A single Facebook native source for vpn_shouye2, so the cached ad can be cast to
        // FbNativeAd below.
        AdCacheManager.getInstance().getAdPlaceBean("vpn_shouye2").setAdSources(
                JSON.parseArray("[{adSourceName:'fb',adFormatType:'nav',adPlaceID:'f',adStatus:1,adSize:'big'}]", AdSourcesBean.class));
        AdCacheManager.getInstance().loadAdIfAbsent("vpn_shouye2");
        idle();
        // Pausing keeps background caching from refilling vpn_shouye2, so the placement stays
        // empty for the fragment's refreshes.
        AdCacheManager.getInstance().setLoadingPaused(true);
        FbNativeAd shown = (FbNativeAd) AdCacheManager.getInstance().getAdObject("vpn_shouye2");
        SmallNativeAdFragment fragment = SmallNativeAdFragment.newInstance(0, 0);
        // commitNow attaches the fragment at once, so its views exist before showHomeNativeAd is
        // called.
        Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        // two refreshes with nothing cached: the second loader replaces the first while it loads
        fragment.showHomeNativeAd();
        fragment.showHomeNativeAd();
        idle();
        // After both refreshes, the ad that was shown before them has been released and no longer
        // reports itself loaded, and nothing is left cached for the placement.
        assertFalse(shown.getAdItem().isAdLoaded());
        assertNull(AdCacheManager.getInstance().getAdObject("vpn_shouye2"));
    }
}
