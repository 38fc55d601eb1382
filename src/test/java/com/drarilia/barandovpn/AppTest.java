package com.drarilia.barandovpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarilia.barandovpn.config.ServerListActivity;
import com.drarilia.barandovpn.main.ConnectFailedActivity;
import com.drarilia.barandovpn.main.ConnectReportActivity;
import com.drarilia.barandovpn.main.MainActivity;
import com.drarilia.barandovpn.splash.SplashActivity;
import com.blankj.utilcode.util.SPUtils;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.dialog.OpenTunErrorDialog;
import com.free.allconnect.event.CannotOpenTunEvent;
import com.free.allconnect.event.ConnectionFailedEvent;
import com.free.allconnect.logger.LoggerActivity;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.service.AllStateService.ConnectState;
import com.free.allconnect.service.LoadDataService;
import com.free.allconnect.zendesk.ReportErrorDialog;
import com.free.base.action.PackageKeys;
import com.free.base.gdpr.PrivacyActivity;
import com.free.base.guide.GuideActivity;
import com.free.base.p2p.P2PUninstallDialog;
import com.free.base.rate.dialog.RateDialogFragment;
import com.free.base.settings.SettingsActivity;
import com.github.shadowsocks.bg.SSVpnService;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.logic.VpnStateService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServers;

/**
 * The app's jobs from its screens, with the stand-in servers and engines on this machine. The test
 * plays the phone: it creates the services the app starts or binds and runs the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new LinkedHashMap<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServers.start();
        Field instance = ServerConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        for (Class<?> type : new Class<?>[]{VpnStateService.class, SSVpnService.class, AllStateService.class, LoadDataService.class}) {
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service(type.getName()).onBind(intent));
        }
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        List<Service> running = new ArrayList<>(services.values());
        for (int i = running.size() - 1; i >= 0; i--) {
            running.get(i).onDestroy();
        }
    }

    private Service service(String name) throws Exception {
        Service service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
            services.put(name, service);
        }
        return service;
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Runs started services and the main looper until done, for at most the given seconds. */
    private void runUntil(int seconds, BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                service(intent.getComponent().getClassName()).onStartCommand(intent, 0, 1);
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(intent);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The last started intent that opens the given screen, or null. */
    private Intent started(Class<? extends Activity> type) {
        for (int i = started.size() - 1; i >= 0; i--) {
            ResolveInfo info = app.getPackageManager().resolveActivity(started.get(i), 0);
            if (info != null && info.activityInfo.name.equals(type.getName())) {
                return started.get(i);
            }
        }
        return null;
    }

    private ConnectState state() {
        return ((AllStateService) services.get(AllStateService.class.getName())).getState();
    }

    /** Taps connect on a new main screen and grants the VPN consent that the system asks for. */
    private MainActivity connect() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        Intent consent = new Intent("consent");
        ShadowVpnService.setPrepareResult(consent);
        main.findViewById(R.id.connect_btn).performClick();
        runUntil(10, () -> started.contains(consent));
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);
        runUntil(40, () -> started(ConnectReportActivity.class) != null);
        assertEquals(ConnectState.CONNECTED, state());
        return main;
    }

    @Test
    public void launcherLeadsThroughPrivacyOnceThenToTheMainScreen() throws Exception {
        launch(SplashActivity.class, null);
        runUntil(5, () -> started(PrivacyActivity.class) != null);
        assertNotNull(started(PrivacyActivity.class));

        launch(GuideActivity.class, null).findViewById(R.id.btnGuideStart).performClick();
        runUntil(1, () -> started(MainActivity.class) != null);
        assertNotNull(started(MainActivity.class));

        // In the EEA with no consent yet, the consent screen comes first.
        started.clear();
        ConsentInformation.setAnswer(true, ConsentStatus.UNKNOWN);
        launch(SplashActivity.class, null);
        runUntil(5, () -> started(PrivacyActivity.class) != null);
        ConsentInformation.setAnswer(false, ConsentStatus.UNKNOWN);
        assertEquals(PrivacyActivity.SHOW_CONSENT_WHEN_LOAD, started(PrivacyActivity.class).getAction());

        started.clear();
        launch(SplashActivity.class, null);
        runUntil(5, () -> started(MainActivity.class) != null);
        assertNotNull(started(MainActivity.class));
    }

    @Test
    public void connectWhenStartSettingConnectsTheMainScreenWithoutATap() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        launch(MainActivity.class, null);
        runUntil(2, () -> false);
        assertEquals(ConnectState.DISABLED, state());

        launch(SettingsActivity.class, null).findViewById(R.id.connect_vpn_starts_btn).performClick();
        launch(MainActivity.class, new Intent(PackageKeys.prefixWithPackage(".MAIN")));
        runUntil(40, () -> started(ConnectReportActivity.class) != null);
        assertEquals(ConnectState.CONNECTED, state());
    }

    @Test
    public void homeSlotShowsTheAdPreloadedForTheMainScreen() throws Exception {
        ViewGroup slot = launch(MainActivity.class, null).findViewById(R.id.homeNativeAdLayout);
        runUntil(2, () -> slot.findViewById(R.id.ad_native_title) != null);
        ViewGroup card = slot.findViewById(R.id.ad_native_container);
        assertTrue(card.getChildAt(0) instanceof NativeAppInstallAdView);
        assertEquals(View.VISIBLE, card.getVisibility());
    }

    @Test
    public void offlineSplashWaitsAndConnectIsRefused() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String offline = app.getString(R.string.no_available_network);
        launch(SplashActivity.class, null);
        runUntil(3, () -> false);
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        assertNull(started(MainActivity.class));

        ShadowToast.reset();
        launch(MainActivity.class, null).findViewById(R.id.connect_btn).performClick();
        runUntil(5, () -> ShadowToast.getLatestToast() != null);
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        assertEquals(ConnectState.DISABLED, state());
    }

    @Test
    public void restrictedRegionRefusesAndItsDialogClosesTheMainScreen() throws Exception {
        SPUtils.getInstance().put("pref_tester_key", "[\"another device\"]");
        SPUtils.getInstance().put("pref_last_ip_info_key_1", "{\"country\":\"CN\"}");
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.connect_btn).performClick();
        runUntil(10, () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(ConnectState.DISABLED, state());
        ShadowDialog.getLatestDialog().findViewById(R.id.action_ok_btn).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void tappingConnectReachesConnectedAndOpensTheReport() throws Exception {
        MainActivity main = connect();
        assertEquals(ConnectReportActivity.ACTION_START, started(ConnectReportActivity.class).getAction());
        assertTrue(main.findViewById(R.id.connect_btn).isSelected());

        // Back on the main screen while connected, it asks for a rating.
        screens.get(0).pause().resume();
        runUntil(1, () -> false);
        assertNotNull(main.getFragmentManager().findFragmentByTag(RateDialogFragment.TAG));
    }

    @Test
    public void disconnectingAsksFirstAndEndsDisabled() throws Exception {
        MainActivity main = connect();
        started.clear();
        // Switching mode while connected asks to disconnect first; cancelling keeps the connection.
        ((ViewGroup) main.findViewById(R.id.connect_options_layout)).getChildAt(3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_cancel_btn).performClick();
        runUntil(1, () -> false);
        assertEquals(ConnectState.CONNECTED, state());

        main.findViewById(R.id.connect_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_ok_btn).performClick();
        runUntil(10, () -> started(ConnectReportActivity.class) != null);
        assertEquals(ConnectState.DISABLED, state());
        assertEquals(ConnectReportActivity.ACTION_STOP, started(ConnectReportActivity.class).getAction());
        assertFalse(main.findViewById(R.id.connect_btn).isSelected());
    }

    @Test
    public void failureScreenTryAgainConnectsAgain() throws Exception {
        // VPN consent was given before.
        ShadowVpnService.setPrepareResult(null);
        MainActivity main = launch(MainActivity.class, null);
        EventBus.getDefault().post(new ConnectionFailedEvent());
        runUntil(1, () -> started(ConnectFailedActivity.class) != null);
        Intent failed = started(ConnectFailedActivity.class);
        ConnectFailedActivity screen = launch(ConnectFailedActivity.class, failed);
        screen.findViewById(R.id.tv_dialog_tips3).performClick();
        assertTrue(screen.isFinishing());

        shadowOf(main).receiveResult(failed, shadowOf(screen).getResultCode(), null);
        runUntil(40, () -> state() == ConnectState.CONNECTED);
        assertEquals(app.getString(R.string.connection_failed_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(ConnectState.CONNECTED, state());
    }

    @Test
    public void refusingVpnConsentOrCancellingEndsDisabled() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        Intent consent = new Intent("consent");
        ShadowVpnService.setPrepareResult(consent);
        main.findViewById(R.id.connect_btn).performClick();
        runUntil(10, () -> started.contains(consent));
        assertEquals(ConnectState.SELECTING, state());

        shadowOf(main).receiveResult(consent, Activity.RESULT_CANCELED, null);
        runUntil(1, () -> false);
        assertEquals(ConnectState.DISABLED, state());

        // A second tap while the server is being chosen cancels.
        main.findViewById(R.id.connect_btn).performClick();
        runUntil(10, () -> state() == ConnectState.SELECTING);
        main.findViewById(R.id.connect_btn).performClick();
        runUntil(1, () -> state() == ConnectState.DISABLED);
        assertEquals(ConnectState.DISABLED, state());
    }

    @Test
    public void switchingModeSavesItAndConnectsWithIt() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        MainActivity main = launch(MainActivity.class, null);
        TextView ike = (TextView) ((ViewGroup) main.findViewById(R.id.connect_options_layout)).getChildAt(3);
        ike.performClick();
        assertEquals("connect_mode_ike_vpn", ServerConfigManager.getInstance().getCurrentConnectMode());
        assertTrue(ike.isSelected());
        runUntil(40, () -> state() == ConnectState.CONNECTED);
        assertEquals("mode_ike_vpn", ServerConfigManager.getInstance().getLastConnectMode());
    }

    @Test
    public void p2pActionDisconnectsAndShowsTheApps() throws Exception {
        Intent p2p = new Intent(PackageKeys.prefixWithPackage(".P2P_DISCONNECT_VPN"));
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(p2p, 0).activityInfo.name);
        connect();
        screens.get(0).newIntent(p2p);
        runUntil(10, () -> state() == ConnectState.DISABLED);
        assertEquals(ConnectState.DISABLED, state());
        assertTrue(ShadowDialog.getLatestDialog() instanceof P2PUninstallDialog);
    }

    /** Its row in the list whose name starts so. */
    private static View row(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.item_country_name);
            if (title != null && title.getText().toString().startsWith(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static int loadColor(RecyclerView rows, String name) {
        return ((TextView) row(rows, name).findViewById(R.id.item_server_load)).getCurrentTextColor();
    }

    @Test
    public void choosingAServerMakesItCurrentAndReconnects() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        MainActivity main = launch(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.menu_server_list);
        runUntil(1, () -> started(ServerListActivity.class) != null);
        Intent intent = started(ServerListActivity.class);
        ServerListActivity list = launch(ServerListActivity.class, intent);
        RecyclerView rows = list.findViewById(R.id.lv_server_list);
        runUntil(1, () -> false);
        // Load up to 30 % is best, up to 60 % good, more bad.
        assertEquals(app.getResources().getColor(R.color.color_best), loadColor(rows, "United States"));
        assertEquals(app.getResources().getColor(R.color.color_good), loadColor(rows, "Germany"));
        assertEquals(app.getResources().getColor(R.color.color_bad), loadColor(rows, "Japan"));

        row(rows, "Germany").performClick();
        runUntil(1, () -> false);
        row(rows, "DE 1").findViewById(R.id.item_radio_button).performClick();
        // Not pinged yet: the list asks before taking it.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_ok_btn).performClick();
        assertTrue(list.isFinishing());
        assertEquals("DE 1", ServerConfigManager.getInstance().getCurrentServer().getAliaName());

        shadowOf(main).receiveResult(intent, shadowOf(list).getResultCode(), null);
        runUntil(40, () -> state() == ConnectState.CONNECTED);
        assertEquals(ConnectState.CONNECTED, state());
    }

    @Test
    public void reportShowsTheServerAndKeepsCountingAfterAPause() throws Exception {
        ServerConfigManager.getInstance().setConnectStartTime(System.currentTimeMillis() - 3725000);
        ActivityController<ConnectReportActivity> report = Robolectric.buildActivity(ConnectReportActivity.class,
                new Intent(ConnectReportActivity.ACTION_START)).setup();
        screens.add(report);
        runUntil(1, () -> false);
        TextView time = report.get().findViewById(R.id.tv_connect_time);
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("01:02:"));
        assertEquals(ServerConfigManager.getInstance().getCurrentServer().getHost(),
                ((TextView) report.get().findViewById(R.id.tv_server_ip)).getText().toString());

        // The timer message that comes while paused is dropped; resuming starts the timer again.
        report.pause();
        runUntil(2, () -> false);
        report.resume();
        ServerConfigManager.getInstance().setConnectStartTime(System.currentTimeMillis() - 7200000);
        runUntil(2, () -> false);
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("02:00:"));
    }

    @Test
    public void mainScreenRefusesWhileP2pRunsAndShowsTipsAndLog() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.utorrent.client";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        ActivityManager.RunningServiceInfo torrent = new ActivityManager.RunningServiceInfo();
        torrent.service = new ComponentName("com.utorrent.client", "com.utorrent.client.TorrentService");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(torrent));
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.connect_btn).performClick();
        runUntil(5, () -> ShadowDialog.getLatestDialog() instanceof P2PUninstallDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof P2PUninstallDialog);
        assertEquals(ConnectState.DISABLED, state());

        EventBus.getDefault().post(new CannotOpenTunEvent());
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenTunErrorDialog);

        main.findViewById(R.id.connect_btn).performLongClick();
        runUntil(1, () -> false);
        assertNull(started(LoggerActivity.class));
        SPUtils.getInstance().put("key_enable_show_log_window", true);
        main.findViewById(R.id.connect_btn).performLongClick();
        runUntil(1, () -> started(LoggerActivity.class) != null);
        assertNotNull(started(LoggerActivity.class));
    }

    @Test
    public void failureScreenOpensWifiSettingsServerListOrReport() throws Exception {
        ConnectFailedActivity screen = launch(ConnectFailedActivity.class, null);
        screen.findViewById(R.id.btnReportLog).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReportErrorDialog);

        screen.findViewById(R.id.tv_dialog_tips1).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());

        screen = launch(ConnectFailedActivity.class, null);
        screen.findViewById(R.id.tv_dialog_tips2).performClick();
        assertEquals(ServerListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serverListRefreshesAndShowsDebugInfo() throws Exception {
        ServerListActivity list = launch(ServerListActivity.class, null);
        SwipeRefreshLayout refresh = list.findViewById(R.id.swipeRefreshLayout);
        shadowOf(list).clickMenuItem(R.id.refresh);
        assertTrue(refresh.isRefreshing());
        // It ends when the new list is pinged, before the refresh would time out.
        runUntil(12, () -> !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());

        Toolbar toolbar = list.findViewById(R.id.toolbar);
        // The dark primary colour under the white title.
        assertEquals(app.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) toolbar.getBackground()).getColor());
        toolbar.performLongClick();
        assertEquals(SPUtils.getInstance().getString("load_source"), toolbar.getTitle());
    }
}
