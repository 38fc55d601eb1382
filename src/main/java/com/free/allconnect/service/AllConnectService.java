/*
 * Starts one of three VPN back ends (Shadowsocks, IKEv2 through CharonVpnService, or OpenVPN)
 * based on the action of each Intent it receives, and stops them when it gets a stop action.
 * Connection parameters arrive as Intent extras and are kept in a field so that later fallbacks
 * can reuse them. On creation the service binds to AllStateService and registers itself as a
 * listener. stateChanged then reacts to the CONNECTED, AUTH_ERROR and DISABLED states, and in the
 * auto modes it tries other protocols in turn. The flags that track progress live in the
 * ServerConfigManager singleton and are shared between the start methods and stateChanged; when
 * the fallbacks run out, a ConnectionFailedEvent goes to the default EventBus.
 */
package com.free.allconnect.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.b.logging.Logger;
import com.blankj.utilcode.util.Utils;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.diagnostics.LogFileUtils;
import com.free.allconnect.event.ConnectionFailedEvent;
import com.free.allconnect.traffic.TrafficMonitor;
import com.github.shadowsocks.bg.SSVpnService;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnProfile;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.strongswan.android.logic.CharonVpnService;

public class AllConnectService extends Service implements AllStateService.StateListener {
    /**
     * Created while the service object is constructed, so it posts to that thread's looper; only
     * the delayed stop uses it.
     */
    private Handler handler = new Handler();

    /**
     * Counts fallback attempts in the current auto sequence. It is reset by each start command and
     * by both auto starters, and stateChanged compares it against 2 for Shadowsocks auto and 1 for
     * plain auto.
     */
    private int retryCount;
    /**
     * Limits IKE restarts after AUTH_ERROR to one per start command.
     */
    private int authRetryCount;
    /**
     * Extras of the last non-stop start command, or null before one arrives; every start method
     * reads host and country from it.
     */
    private Bundle bundle;
    private AllStateService stateService;
    /**
     * Set only by the auto starters; stateChanged uses it to pick the fallback order.
     */
    private String lastConnectMode;
    /**
     * Until this callback runs, stateService is null, so state updates and setState calls are
     * skipped.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            stateService = ((AllStateService.StateBinder) service).getService();
            stateService.addStateListener(AllConnectService.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stateService = null;
        }
    };

    /**
     * The proxy flag sends stateChanged into the Shadowsocks fallback branch. With no stored mode
     * it defaults to Shadowsocks, and any stored mode other than ss or ike falls to OpenVPN with
     * connectType 0.
     */
    private void startShadowsocksAuto() {
        Logger.log("start ss auto");
        ServerConfigManager.getInstance().setProxyEnabled(true);
        retryCount = 0;
        lastConnectMode = ServerConfigManager.getInstance().getLastConnectMode();
        if (TextUtils.isEmpty(lastConnectMode)) {
            lastConnectMode = "mode_ss_vpn";
        }

        Logger.log("start ss auto lastSuccessConnectMode = " + lastConnectMode);

        if (TextUtils.equals(lastConnectMode, "mode_ss_vpn")) {
            startShadowsocks(bundle);
        } else if (TextUtils.equals(lastConnectMode, "mode_ike_vpn")) {
            startIke(bundle);
        } else {
            startOpenVpn(bundle, 0);
        }
    }

    /**
     * Sends the stop action to this same service, so onStartCommand handles it on the service's
     * thread.
     */
    public static void stop(Context context) {
        Intent intent = new Intent(context, AllConnectService.class);
        intent.setAction("com.free.allconnect.ACTION_STOP");
        context.startService(intent);
    }

    /**
     * Handled by stopDelayed, which waits 500 ms before stopping.
     */
    public static void stopDelay(Context context) {
        Intent intent = new Intent(context, AllConnectService.class);
        intent.setAction("com.free.allconnect.ACTION_STOP_DELAY");
        context.startService(intent);
    }

    /**
     * The map keys must be decimal port strings, because parseInt throws NumberFormatException on
     * anything else. With an empty map no service is started, yet the connecting flag stays true.
     */
    private void startShadowsocks(Bundle bundle) {
        Logger.log("start shadowsocks...");
        ServerConfigManager.getInstance().setConnectingVpn(true);

        Intent shadowIntent = new Intent(this, SSVpnService.class);
        shadowIntent.putExtra("KEY_SERVER", bundle.getString("bundle_host"));
        shadowIntent.putExtra("KEY_METHOD", ServerConfigManager.getInstance().getSsMethod());
        shadowIntent.putExtra("KEY_NAME", "VPN - " + bundle.getString("bundle_country_name"));

        // only the first port/password entry is used
        for (Map.Entry<String, String> entry : ServerConfigManager.getInstance().getProxyPortMap().entrySet()) {
            shadowIntent.putExtra("KEY_SERVER_PORT", Integer.parseInt(entry.getKey()));
            shadowIntent.putExtra("KEY_PASSWORD", entry.getValue());
            startService(shadowIntent);
            ServerConfigManager.getInstance().saveFinalConnectProtocol("SS");
            ServerConfigManager.getInstance().setFinalConnectPort(Integer.parseInt(entry.getKey()));
            // Writes the entry's hash code and its port, joined by '@', to the log file.
            LogFileUtils.writeLog(entry.hashCode() + "@" + entry.getKey(), false);
            break;
        }
    }

    /**
     * onStartCommand passes 2 for TCP, 1 for UDP and 0 for the plain OpenVPN action. A null
     * profile launches nothing but leaves the connecting flag set.
     */
    private void startOpenVpn(Bundle bundle, int connectType) {
        ServerConfigManager.getInstance().setConnectingVpn(true);
        Logger.log("start open connectType = " + connectType);
        VpnProfile vpnProfile = ProfileManager.getInstance().createVpnProfile(bundle, connectType);
        if (vpnProfile != null) {
            VPNLaunchHelper.startOpenVpn(vpnProfile, Utils.getApp());
        }
    }

    /**
     * Goes through the application context from Utils, so callers need no Context; the action
     * should be one of the connect_mode_* strings handled in onStartCommand.
     */
    public static void startWithAction(Bundle bundle, String action) {
        Intent intent = new Intent(Utils.getApp(), AllConnectService.class);
        intent.setAction(action);
        intent.putExtras(bundle);
        Utils.getApp().startService(intent);
    }

    /**
     * Binding is not offered, so clients can only start this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Binding is asynchronous, so a command that arrives right after creation runs with
        // stateService still null.
        bindService(new Intent(this, AllStateService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Plain auto uses only IKE or OpenVPN. A stored mode of mode_ss_vpn, or any mode other than
     * ike, starts OpenVPN.
     */
    private void startAuto() {
        Logger.log("start auto");
        ServerConfigManager.getInstance().setReconnecting(true);
        retryCount = 0;
        lastConnectMode = ServerConfigManager.getInstance().getLastConnectMode();
        if (TextUtils.isEmpty(lastConnectMode)) {
            lastConnectMode = "mode_open_vpn";
        }
        Logger.log("start auto lastSuccessConnectMode = " + lastConnectMode);

        if (TextUtils.equals(lastConnectMode, "mode_ike_vpn")) {
            startIke(bundle);
        } else {
            startOpenVpn(bundle, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only if the connection completed, since stateService is null otherwise.
        if (stateService != null) {
            stateService.removeStateListener(this);
            unbindService(serviceConnection);
            stateService = null;
        }
        TrafficMonitor.getInstance().stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null Intent when it restarts a sticky service without a pending
        // command; nothing is restarted then.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (TextUtils.equals("com.free.allconnect.ACTION_STOP", action)) {
            stopAll();
            return START_NOT_STICKY;
        } else if (TextUtils.equals("com.free.allconnect.ACTION_STOP_DELAY", action)) {
            stopDelayed();
            return START_NOT_STICKY;
        } else {
            // Any other action replaces the stored extras, even an action that turns out to be
            // unknown.
            bundle = intent.getExtras();
        }
        // Resetting both counters before dispatch gives each new connect command a fresh retry
        // budget.
        retryCount = 0;
        authRetryCount = 0;

        // Each action maps to one starter; for example, "connect_mode_open_udp" calls startOpenVpn
        // with connectType 1.
        if (TextUtils.equals("connect_mode_auto_vpn", action)) {
            startAuto();
        } else if (TextUtils.equals("connect_mode_ike_vpn", action)) {
            startIke(bundle);
        } else if (TextUtils.equals("connect_mode_open_tcp", action)) {
            startOpenVpn(bundle, 2);
        } else if (TextUtils.equals("connect_mode_open_udp", action)) {
            startOpenVpn(bundle, 1);
        } else if (TextUtils.equals("connect_mode_open_vpn", action)) {
            startOpenVpn(bundle, 0);
        } else if (TextUtils.equals("connect_mode_ss_auto_vpn", action)) {
            startShadowsocksAuto();
        } else if (TextUtils.equals("connect_mode_ss_vpn", action)) {
            startShadowsocks(bundle);
        } else {
            // An unknown action starts no connection and returns the default result.
            return super.onStartCommand(intent, flags, startId);
        }
        // Sticky so the system recreates the service; such a restart arrives as the null Intent
        // handled above.
        return START_STICKY;
    }


    /**
     * Marks the state LOADING if bound, then hands gateway, fixed username, password and display
     * name to CharonVpnService. It records IKEv2 on port 4500 as the final protocol.
     */
    private void startIke(Bundle bundle) {
        Logger.log("start ike");
        ServerConfigManager.getInstance().setConnectingVpn(true);
        if (stateService != null) {
            stateService.setState(AllStateService.ConnectState.LOADING);
        }
        Bundle ikeExtras = new Bundle();
        ikeExtras.putString("gateway", bundle.getString("bundle_host"));
        ikeExtras.putString("username", "myvpn");
        ikeExtras.putString("password", bundle.getString("bundle_pwd"));
        ikeExtras.putString("name", "VPN - " + bundle.getString("bundle_country_name"));
        Intent intent = new Intent(this, CharonVpnService.class);
        intent.putExtras(ikeExtras);
        startService(intent);
        ServerConfigManager.getInstance().saveFinalConnectProtocol("IKEv2");
        ServerConfigManager.getInstance().setFinalConnectPort(4500);
    }

    /**
     * Stops IKE and OpenVPN, then asks Shadowsocks to close through a broadcast.
     */
    private void stopAll() {
        stopCharon();
        stopOpenVpn();
        sendCloseBroadcast();
    }

    /**
     * The DISCONNECTING state is set at once and the actual stop sequence runs 500 ms later on the
     * handler.
     */
    private void stopDelayed() {
        if (stateService != null) {
            stateService.setState(AllStateService.ConnectState.DISCONNECTING);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopCharon();
                stopOpenVpn();
                sendCloseBroadcast();
            }
        }, 500);
    }

    /**
     * Shadowsocks is stopped by this broadcast rather than by an Intent to its service.
     */
    private void sendCloseBroadcast() {
        sendBroadcast(new Intent("com.github.shadowsocks.CLOSE"));
    }

    private void stopOpenVpn() {
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("com.free.base.ACTION_STOP");
        startService(intent);
    }

    /**
     * Starts CharonVpnService with an Intent carrying no action or extras.
     */
    private void stopCharon() {
        Intent intent = new Intent(this, CharonVpnService.class);
        startService(intent);
    }

    /**
     * AllStateService calls this after each state change; the branches below read the shared
     * ServerConfigManager flags to decide what to do.
     */
    @Override
    public void stateChanged() {
        if (stateService == null) {
            return;
        }
        AllStateService.ConnectState connectState = stateService.getState();
        Logger.log("AllConnectService-connectionStatus = " + connectState + " isConnectingVpn = " + ServerConfigManager.getInstance().isConnectingVpn());

        // A successful connection clears all three flags, which ends any fallback sequence in
        // progress.
        if (connectState == AllStateService.ConnectState.CONNECTED) {
            ServerConfigManager.getInstance().setProxyEnabled(false);
            ServerConfigManager.getInstance().setReconnecting(false);
            ServerConfigManager.getInstance().setConnectingVpn(false);
        } else if (connectState == AllStateService.ConnectState.AUTH_ERROR) {
            // Whatever protocol was running, the first auth error restarts IKE; later ones in the
            // same command are ignored.
            if (authRetryCount < 1) {
                startIke(bundle);
                authRetryCount++;
            }
        } else if (connectState == AllStateService.ConnectState.DISABLED && ServerConfigManager.getInstance().isConnectingVpn()) {
            //断开
            //ss自动
            if (ServerConfigManager.getInstance().isProxyEnabled()) {
                // Each drop while connecting counts as one attempt, and the third drop gives up.
                // Trace for last mode ss: first drop starts OpenVPN, second starts IKE, third
                // posts the failure event.
                retryCount++;
                if (retryCount > 2) {
                    ServerConfigManager.getInstance().setProxyEnabled(false);
                    ServerConfigManager.getInstance().setConnectingVpn(false);
                    Logger.log("AllConnectService-ssAutoConnectMode ConnectionFailedEvent retryCount = " + retryCount);
                    EventBus.getDefault().post(new ConnectionFailedEvent());
                    return;
                }
                // Each stored mode tries the other two protocols in turn, so no protocol is tried
                // twice.
                if (TextUtils.equals(lastConnectMode, "mode_ss_vpn")) {
                    if (retryCount == 1) {
                        startOpenVpn(bundle, 0);
                    } else {
                        startIke(bundle);
                    }
                } else if (TextUtils.equals(lastConnectMode, "mode_ike_vpn")) {
                    if (retryCount == 1) {
                        startShadowsocks(bundle);
                    } else {
                        startOpenVpn(bundle, 0);
                    }
                } else {
                    // Covers mode_open_vpn and any other stored mode: Shadowsocks first, then IKE.
                    if (retryCount == 1) {
                        startShadowsocks(bundle);
                    } else {
                        startIke(bundle);
                    }
                }
            } else {
                //自动
                if (ServerConfigManager.getInstance().isReconnecting()) {
                    // Plain auto allows a single fallback. Trace for last mode ike: the first drop
                    // starts OpenVPN and the second drop posts the failure event.
                    retryCount++;
                    if (retryCount > 1) {
                        ServerConfigManager.getInstance().setReconnecting(false);
                        ServerConfigManager.getInstance().setConnectingVpn(false);
                        Logger.log("AllConnectService-autoConnectMode ConnectionFailedEvent retryCount = " + retryCount);
                        EventBus.getDefault().post(new ConnectionFailedEvent());
                        return;
                    }

                    // Any stored mode other than ike falls back to IKE.
                    if (TextUtils.equals(lastConnectMode, "mode_ike_vpn")) {
                        startOpenVpn(bundle, 0);
                    } else {
                        startIke(bundle);
                    }
                } else {
                    // A drop during a direct, non-auto connect fails at once: all flags are
                    // cleared and listeners are told.
                    ServerConfigManager.getInstance().setProxyEnabled(false);
                    ServerConfigManager.getInstance().setReconnecting(false);
                    ServerConfigManager.getInstance().setConnectingVpn(false);

                    Logger.log("AllConnectService-ConnectionFailedEvent");
                    EventBus.getDefault().post(new ConnectionFailedEvent());
                }
            }
        }
    }
}
