/*
 * Merges the connection states of three VPN backends into one ConnectState: OpenVPN reports
 * through updateState, the IKE service through stateChanged, and Shadowsocks through
 * shadowsocksCallback. Each callback only writes pendingState and then posts applyStateChange to
 * mainHandler through postStateChange. When the value really changed, that runnable runs the side
 * effects on the main thread: listener calls, the traffic listener, the P2P alarm, stored times
 * and state, the notification and a ConnectionEvent. A Shadowsocks session does not reach
 * CONNECTED directly: it first passes TESTING, a connection test and a watchdog. onCreate binds
 * and registers every source, and onDestroy releases them.
 */
package com.free.allconnect.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.b.logging.Logger;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.free.allconnect.R;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.bean.IPBean;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.diagnostics.ConnectionTester;
import com.free.allconnect.diagnostics.LogFileUtils;
import com.free.allconnect.event.CannotOpenTunEvent;
import com.free.allconnect.event.ConnectionEvent;
import com.free.allconnect.report.StatsReporter;
import com.free.allconnect.traffic.TrafficMonitor;
import com.free.ads.receiver.AudienceReceiver;
import com.free.base.ReportHelper;
import com.free.base.action.NotificationHelper;
import com.free.base.action.PackageKeys;
import com.free.base.action.TimeFormats;
import com.free.base.p2p.P2PService;
import com.github.shadowsocks.ShadowsocksConnection;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;

import de.blinkt.openvpn.core.Connection;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.strongswan.android.logic.VpnStateService;

/**
 * Implementing every backend and traffic callback lets this one instance receive them all.
 * shadowsocksCallback is also invoked from the test thread, which is why state itself is only
 * written inside the runnable posted to mainHandler.
 */
public class AllStateService extends Service implements Handler.Callback, TrafficMonitor.TrafficListener, ShadowsocksConnection.Interface, VpnStatus.StateListener, VpnStateService.VpnStateListener {

    /**
     * Notified only after a real change, in two passes: AllConnectService instances first, then
     * all other listeners. addStateListener keeps out duplicates.
     */
    private final List<StateListener> listeners = new ArrayList<>();
    /**
     * Guards only the assignment of vpnService in vpnServiceConnection.
     */
    private final Object lock = new Object();
    private VpnStateService vpnService;
    private ShadowsocksConnection shadowsocksConnection;

    /**
     * The last OpenVPN level seen, kept so updateState can spot a drop from
     * LEVEL_CONNECTING_NO_SERVER_REPLY_YET to LEVEL_NOTCONNECTED.
     */
    private ConnectionStatus connectionStatus;

    public enum ConnectState {
        SELECTING, LOADING, DISABLED, CONNECTING, CONNECTED, TESTING, DISCONNECTING, AUTH_ERROR
    }

    /**
     * The applied state. It starts as DISABLED and changes only in applyStateChange, which runs on
     * mainHandler.
     */
    private ConnectState state = ConnectState.DISABLED;
    /**
     * Written by the backend callbacks and setState. A posted change applies whatever value this
     * field holds when the runnable runs, not the value it had when posted.
     */
    private ConnectState pendingState;
    /**
     * True while a connection test is outstanding. Success, failure and timeout each call
     * getAndSet(false), so only the first to arrive acts.
     */
    private final AtomicBoolean testing = new AtomicBoolean();
    /**
     * An elapsedRealtime stamp that the watchdog thread measures its 10-second limit against.
     */
    private long testStartTime;
    private Thread testThread;
    /**
     * Index into the OpenVPN profile's mConnections for the current attempt. VPN_GENERATE_CONFIG
     * resets it to 0 and each RECONNECTING advances it by one.
     */
    private int vpnProtocolIndex;
    /**
     * The no-argument Handler takes the looper of the constructing thread, which for a Service is
     * the main thread, so posted state changes are serialized there.
     */
    private Handler mainHandler = new Handler();
    /**
     * Dispatches the traffic polling message to handleMessage and also carries the delayed start
     * of the connection test.
     */
    private Handler callbackHandler = new Handler(this);

    /**
     * Maps Shadowsocks state values onto pendingState as the switch shows. A value with no case
     * leaves pendingState unchanged, yet a change is still posted, and it applies nothing unless
     * pendingState already differs from state.
     */
    IShadowsocksServiceCallback shadowsocksCallback = new IShadowsocksServiceCallback.Stub() {
        @Override
        public void stateChanged(int state, String profileName, String msg) {

            Logger.debug("ss connect state = " + state);
            switch (state) {
                case 1:
                    pendingState = ConnectState.CONNECTING;
                    break;
                case 0:
                case 4:
                    pendingState = ConnectState.DISABLED;
                    break;
                case 2:
                    pendingState = ConnectState.TESTING;
                    // The test starts 1500 ms later, after TESTING has been applied on the main
                    // thread. The test itself reports success by calling this method again with 5.
                    callbackHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startConnectionTest();
                        }
                    }, 1500);
                    break;
                case 5:
                    pendingState = ConnectState.CONNECTED;
                    // The Shadowsocks mode is saved only on this branch, which startConnectionTest
                    // reaches on success.
                    ServerConfigManager.getInstance().saveLastConnectMode("mode_ss_vpn");
                    ReportHelper.report("connect_ss_success");
                    break;
            }

            // Posted rather than applied in place, because this method runs on a binder thread or
            // on the test thread.
            postStateChange(new Callable() {
                @Override
                public Object call() {
                    return applyStateChange();
                }
            });
        }

        @Override
        public void trafficPersisted(int profileId) {

        }

        @Override
        public void trafficUpdated(int profileId, long rx, long tx, long rxTotal, long txTotal) {
        }
    };

    /**
     * The shadowsocksCallback field is registered explicitly in onServiceConnected rather than
     * through getServiceCallback.
     */
    @Override
    public boolean getListenForDeath() {
        return false;
    }

    @Override
    public IShadowsocksServiceCallback getServiceCallback() {
        return null;
    }

    @Override
    public void binderDied() {

    }

    @Override
    public ShadowsocksConnection getConnection() {
        return null;
    }

    /**
     * onBind returns this binder, so bound clients in the same process call getState, setState and
     * the listener methods directly.
     */
    public class StateBinder extends Binder {
        public AllStateService getService() {
            return AllStateService.this;
        }
    }

    /**
     * Called on the main thread after a change has been applied. It gets no arguments, so
     * listeners read getState.
     */
    public interface StateListener {
        void stateChanged();
    }

    /**
     * Called on OpenVPN RECONNECTING with the index of the attempt that just failed. It stores
     * that connection's port and protocol, then classifies the failure from the VpnStatus log
     * buffer and reports it. An index at or beyond the array length reports nothing.
     */
    private void applyConnectionProfile(int index) {
        //根据记录的index重置port和协议

        Connection[] connections = ProfileManager.getInstance().getVpnProfile().mConnections;

        if (connections != null && connections.length > 0) {

            if (index < connections.length) {
                Connection connection = connections[index];
                ServerConfigManager.getInstance().setFinalConnectPort(Integer.parseInt(connection.mServerPort));

                if (connection.mUseUdp) {
                    ServerConfigManager.getInstance().saveFinalConnectProtocol("UDP");
                } else {
                    ServerConfigManager.getInstance().saveFinalConnectProtocol("TCP");
                }

                //失败
                StringBuilder stringBuilder = new StringBuilder();

                // Each buffered log item becomes one line of formatted time, a space and the
                // message text.
                for (LogItem logItem : VpnStatus.getlogbuffer()) {
                    stringBuilder.append(TimeUtils.millis2String(logItem.getLogtime(), TimeFormats.dateFormat))
                            .append(" ").append(logItem.getString(this)).append("\n");
                }
                String logs = stringBuilder.append("\n\n").toString();
                int errCode = 100;
                // The checks run in order and the first match wins. A log holding both "TLS
                // handshake failed" and "Cannot open TUN" reports 3, and a log matching none
                // reports 100.
                if (!TextUtils.isEmpty(logs)) {
                    if (logs.contains("TLS handshake failed")) {
                        errCode = 3;
                    } else if (logs.contains("Server poll timeout, restarting")) {
                        errCode = 2;
                    } else if (logs.contains("Cannot open TUN")) {
                        errCode = 1;
                    }
                }
                StatsReporter.reportConnectFailed(errCode);

            }
        }
    }


    /**
     * Any exception from the callable, a listener or a side effect is caught and printed. The
     * remaining steps for that change are then skipped.
     */
    private void postStateChange(final Callable callable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                try {

                    // Unboxes the Boolean from applyStateChange; false means nothing changed, so
                    // no side effect runs.
                    boolean result = (boolean) callable.call();
                    if (result) {
                        // AllConnectService listeners run before setConnectState, so during their
                        // call ServerConfigManager still holds the previous state.
                        for (StateListener l : listeners) {
                            if (l instanceof AllConnectService) {
                                l.stateChanged();
                            }
                        }
                        // Entering CONNECTED starts the P2P alarm and the traffic notifications,
                        // stamps the start time and resets the traffic baseline.
                        if (state == ConnectState.CONNECTED) {
                            scheduleP2pAlarm();
                            registerTrafficListener();

                            ServerConfigManager.getInstance().setConnectStartTime(System.currentTimeMillis());

                            TrafficMonitor.getInstance().resetBaseline();

                        }
                        // Entering DISABLED undoes the CONNECTED steps and snapshots traffic.
                        // Other states, such as TESTING or AUTH_ERROR, take neither branch.
                        if (state == ConnectState.DISABLED) {

                            unregisterTrafficListener();
                            cancelP2pAlarm();
                            ServerConfigManager.getInstance().setConnectEndTime(System.currentTimeMillis());
                            TrafficMonitor.getInstance().takeSnapshot();


                        }
                        ServerConfigManager.getInstance().setConnectState(state);

                        for (StateListener l : listeners) {
                            if (!(l instanceof AllConnectService)) {
                                l.stateChanged();
                            }
                        }

                        showStateNotification(state);

                        EventBus.getDefault().post(new ConnectionEvent(state));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets testing and starts two threads. The test thread and the watchdog both clear the flag
     * in one atomic step before acting, so only one of success, failure or timeout is handled.
     */
    private void startConnectionTest() {
        // 检测ss连接
        testing.set(true);
        Logger.info("testingConnection = " + testing);
        // Stamped before either thread starts, so the watchdog never reads a stale start time.
        testStartTime = SystemClock.elapsedRealtime();
        testThread = new Thread() {
            @Override
            public void run() {
                super.run();
                ConnectionTester.testConnection(new ConnectionTester.ConnectionTestCallback() {
                    @Override
                    public void onSuccess(long responseTime, String from) {
                        Logger.info("testingConnection = " + testing);
                        LogFileUtils.writeLog(from, true);
                        // The test result is fed back as Shadowsocks state 5, so CONNECTED follows
                        // the same path as a native callback and also records the mode and the
                        // success report. A result arriving after the timeout finds the flag
                        // already false and does nothing.
                        if (testing.getAndSet(false)) {
                            try {
                                shadowsocksCallback.stateChanged(5, null, null);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                        Logger.info("testingConnection = " + testing);
                        LogFileUtils.writeLog(errorMessage, true);
                        if (testing.getAndSet(false)) {
                            try {

                                // Failure stops the connection service and reports code 100. Any
                                // exception from either call is only printed.
                                AllConnectService.stop(Utils.getApp());

                                StatsReporter.reportConnectFailed(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };

        testThread.start();

        // Error timeout start thread
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    long elapsed = SystemClock.elapsedRealtime() - testStartTime;
                    if (elapsed > 10 * 1000) {
                        Logger.info("elapsed = " + elapsed + " testingConnection = " + testing);
                        if (testing.getAndSet(false)) {

                            try {

                                LogFileUtils.writeLog("Testing exceed 10 seconds, timeout.", true);

                                AllConnectService.stop(Utils.getApp());
                                StatsReporter.reportConnectFailed(2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Logger.info("testThread join...");
                                // Waits for the test thread to finish. Its late callback then
                                // finds testing false and does nothing.
                                testThread.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    // 显示状态栏
    private void showStateNotification(ConnectState state) {
        // DISABLED shows the network-off notification. SELECTING and AUTH_ERROR have no text, so
        // they leave the current notification unchanged.
        String shownName = null;
        switch (state) {
            case DISCONNECTING:
                shownName = getString(R.string.vpn_state_disconnecting);
                break;
            case CONNECTING:
                shownName = getString(R.string.vpn_state_connecting);
                break;
            case CONNECTED:
                shownName = getString(R.string.vpn_state_connected);
                break;
            case DISABLED:
                shownName = getString(R.string.vpn_state_default);
                break;
            case TESTING:
                shownName = getString(R.string.vpn_state_testing);
                break;
            case LOADING:
                shownName = getString(R.string.vpn_state_loading);
                break;
        }

        if (state == ConnectState.DISABLED) {
            NotificationHelper.notifyNetworkOff(this);
        } else {
            if (!TextUtils.isEmpty(shownName)) {
                NotificationHelper.notifyWarning(this, shownName);
            }
        }
    }

    private NetworkReceiver networkReceiver;
    private AudienceReceiver audienceReceiver;

    /**
     * Listens for connectivity changes with the highest filter priority.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new NetworkReceiver();

        IntentFilter filter = new IntentFilter();
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Forwards user-unlock broadcasts to AudienceReceiver.
     */
    private void registerAudienceReceiver() {
        // 广播任务
        IntentFilter screeFilter = new IntentFilter();
        screeFilter.setPriority(Integer.MAX_VALUE);
        screeFilter.addAction(Intent.ACTION_USER_PRESENT);

        audienceReceiver = new AudienceReceiver();
        registerReceiver(audienceReceiver, screeFilter);
    }

    /**
     * Unregisters only if registration happened; the field is not cleared afterwards.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    private void unregisterAudienceReceiver() {
        if (audienceReceiver != null) {
            unregisterReceiver(audienceReceiver);
        }
    }

    /**
     * Null until the first connectivity broadcast outside CONNECTED, so that first broadcast never
     * shows a change notification.
     */
    private NetworkUtils.NetworkType lastNetworkType;

    /**
     * Passes the broadcast to audienceReceiver unless a VPN connection is in progress. While
     * CONNECTED it returns early and lastNetworkType stays as it was. Example: while disconnected,
     * a switch from Wi-Fi to mobile data with the network up shows the net-changed notification.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // 触发广告
            if (audienceReceiver != null && !ServerConfigManager.getInstance().isConnectingVpn()) {
                Logger.debug("网络发生变化...");
                audienceReceiver.onReceive(context, intent);
            }

            if (state == ConnectState.CONNECTED) {
                return;
            }

            if (lastNetworkType != null && lastNetworkType != NetworkUtils.getNetworkType()
                    && NetworkUtils.isConnected()) {
                NotificationHelper.notifyNetChanged(context);
            }

            lastNetworkType = NetworkUtils.getNetworkType();


        }
    }

    private void registerTrafficListener() {
        TrafficMonitor.getInstance().addListener(this);
    }

    /**
     * Also shows the network-off notification, which replaces the speed notification that
     * onTrafficUpdate shows while connected.
     */
    private void unregisterTrafficListener() {
        TrafficMonitor.getInstance().removeListener(this);
        NotificationHelper.notifyNetworkOff(this);
    }

    /**
     * First fires 15 seconds after connecting, then every 5 minutes on the elapsed-realtime clock.
     * The intent and request code match cancelP2pAlarm, so cancel finds the same PendingIntent.
     */
    private void scheduleP2pAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, P2PService.class);
        i.setAction(PackageKeys.prefixWithPackage(".START_P2P_SERVICE"));
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 15000,
                5 * 60 * 1000, pi);

    }

    private void cancelP2pAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, P2PService.class);
        i.setAction(PackageKeys.prefixWithPackage(".START_P2P_SERVICE"));
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        am.cancel(pi);
    }

    public ConnectState getState() {
        return state;
    }

    /**
     * Goes through the same posted path as the backend callbacks, so getState still returns the
     * old value until the main thread runs the change.
     */
    public void setState(final ConnectState state) {
        pendingState = state;
        postStateChange(new Callable() {
            @Override
            public Object call() {
                return applyStateChange();
            }
        });
    }

    /**
     * Duplicates are detected with equals through indexOf.
     */
    public void addStateListener(StateListener listener) {
        if (listeners.indexOf(listener) == -1) {
            listeners.add(listener);
        }
    }

    /**
     * Passes the user's IP country, the current server's country and the format string to
     * ReportHelper.reportFormatted. Nothing is reported while either bean is missing.
     */
    public void reportConnectEvent(String format) {
        IPBean ipBean = ServerConfigManager.getInstance().loadIpInfoBean();
        ServerBean curServerBean = ServerConfigManager.getInstance().getCurrentServer();
        if (ipBean != null && curServerBean != null) {
            ReportHelper.reportFormatted(ipBean.getCountry(), curServerBean.getCountry(), format);
        }
    }

    public void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Binding is asynchronous, so vpnService stays null, and IKE callbacks are ignored, until
     * vpnServiceConnection runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        bindService(new Intent(this, VpnStateService.class), vpnServiceConnection, Service.BIND_AUTO_CREATE);

        shadowsocksConnection = new ShadowsocksConnection(this);
        shadowsocksConnection.connect();

        VpnStatus.addStateListener(this);

        registerNetworkReceiver();

        registerAudienceReceiver();

        // state starts as DISABLED, so a newly created service shows the network-off notification.
        if (state == ConnectState.DISABLED) {
            NotificationHelper.notifyNetworkOff(this);
        }

        // Message code 9202 links this attachment to handleMessage, which schedules the next
        // update and keeps the polling going until onDestroy clears callbackHandler.
        TrafficMonitor.getInstance().attachHandler(callbackHandler, 9202);
        TrafficMonitor.getInstance().scheduleUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        VpnStatus.removeStateListener(this);
        // Unbinds even if the binding has not been established or onServiceDisconnected already
        // cleared the field.
        if (vpnService != null) {
            vpnService.unregisterListener(this);
        }
        unbindService(vpnServiceConnection);

        if (shadowsocksConnection != null) {
            shadowsocksConnection.disconnect();
        }

        unregisterNetworkReceiver();
        unregisterAudienceReceiver();

        // Released as on DISABLED, so a service destroyed while connected leaves no traffic
        // listener, polling or P2P alarm behind; onCreate starts the polling again.
        TrafficMonitor.getInstance().removeListener(this);
        callbackHandler.removeCallbacksAndMessages(null);
        cancelP2pAlarm();

        // Removes the service's foreground notification, if it has one.
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void setConnectedVPN(String uuid) {

    }

    /**
     * The IKE service calls this after registerListener. It reads the IKE state and error state
     * together and maps them onto pendingState.
     */
    @Override
    public void stateChanged() {
        if (vpnService != null) {
            VpnStateService.State ikeState = vpnService.getState();
            VpnStateService.ErrorState ikeErrorState = vpnService.getErrorState();

            Logger.info("IKE连接回调 state = " + ikeState + " errorState = " + ikeErrorState);

            // An error while CONNECTING counts as a failure. UNREACHABLE reports code 2 and every
            // other error reports 100. AUTH_FAILED goes to AUTH_ERROR and every other error goes
            // to DISABLED; for example, PEER_AUTH_FAILED reports 100 and ends in DISABLED.
            if (ikeState == VpnStateService.State.CONNECTING && ikeErrorState != VpnStateService.ErrorState.NO_ERROR) {
                Logger.info("上报IKE连接失败事件");
                reportConnectEvent("android_%1$s_connect_ike_%2$s_failed");

                // 上报连接失败的原因
                int errCode = 100;
                if (ikeErrorState == VpnStateService.ErrorState.AUTH_FAILED
                        || ikeErrorState == VpnStateService.ErrorState.LOOKUP_FAILED
                        || ikeErrorState == VpnStateService.ErrorState.GENERIC_ERROR
                        || ikeErrorState == VpnStateService.ErrorState.PEER_AUTH_FAILED) {
                    errCode = 100;
                } else if (ikeErrorState == VpnStateService.ErrorState.UNREACHABLE) {
                    errCode = 2;
                }
                StatsReporter.reportConnectFailed(errCode);

                if (ikeErrorState == VpnStateService.ErrorState.AUTH_FAILED) {
                    pendingState = ConnectState.AUTH_ERROR;
                } else {
                    pendingState = ConnectState.DISABLED;
                }
            } else {
                // IKE states without a case leave pendingState as it was.
                switch (ikeState) {
                    case CONNECTING:
                        pendingState = ConnectState.CONNECTING;
                        break;
                    case CONNECTED:
                        pendingState = ConnectState.CONNECTED;
                        ServerConfigManager.getInstance().saveLastConnectMode("mode_ike_vpn");

                        reportConnectEvent("android_%1$s_connect_ike_%2$s_success");
                        break;
                    case DISABLED:
                        pendingState = ConnectState.DISABLED;
                        break;
                }
            }


            postStateChange(new Callable() {
                @Override
                public Object call() {
                    return applyStateChange();
                }
            });
        }
    }

    /**
     * Runs only on the main thread. Example: pendingState CONNECTING while state is already
     * CONNECTING returns false, so no listener or notification runs.
     */
    private boolean applyStateChange() {
        boolean stateChanged = false;
        if (state != pendingState) {
            stateChanged = true;
            state = pendingState;
        }
        return stateChanged;
    }

    /**
     * 该状态需参考 OpenVPN 的状态机来做
     *
     * @param state     OpenVPN 状态
     * @param logmessage    ovpn日志消息
     * @param resid     资源ID
     * @param level     连接等级
     */
    @Override
    public void updateState(String state, String logmessage, int resid, ConnectionStatus level) {
        Logger.debug("OpenVPN state = " + state + " logmessage = " + logmessage + " level = " + level);

        //连接过程中由连接中到未连接的状态做统计
        if (level == ConnectionStatus.LEVEL_NOTCONNECTED && connectionStatus == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET) {
            reportConnectEvent("android_%1$s_connect_open_%2$s_failed");
        }

        connectionStatus = level;

        // Example: after VPN_GENERATE_CONFIG and two RECONNECTING events, the failures for indices
        // 0 and 1 are reported, and a later connection uses index 2 in onOpenVpnConnected.
        if (TextUtils.equals(state, "VPN_GENERATE_CONFIG")) {
            //连接之前，所以从头开始
            vpnProtocolIndex = 0;
        } else if (TextUtils.equals(state, "RECONNECTING")) {
            //OpenVPN 自带的重连机制，重连需要需要更换协议和端口
            //统计当前失败次数
            applyConnectionProfile(vpnProtocolIndex);
            vpnProtocolIndex++;//尝试下一次连接
        }

        // This path clears the connecting, proxy and reconnecting flags and stops the service. It
        // posts no state change; the state is left to later callbacks.
        if (!TextUtils.isEmpty(logmessage) && logmessage.contains("Cannot open TUN")) {
            EventBus.getDefault().post(new CannotOpenTunEvent());

            ServerConfigManager.getInstance().setConnectingVpn(false);
            ServerConfigManager.getInstance().setProxyEnabled(false);
            ServerConfigManager.getInstance().setReconnecting(false);

            AllConnectService.stop(this);

        } else {
            // Levels without a case leave pendingState unchanged, though a change is still posted.
            switch (level) {
                case LEVEL_START:
                case LEVEL_WAITING_FOR_USER_INPUT:
                case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
                case LEVEL_CONNECTING_SERVER_REPLIED:
                    pendingState = ConnectState.CONNECTING;
                    break;
                case LEVEL_CONNECTED:
                    pendingState = ConnectState.CONNECTED;
                    onOpenVpnConnected();
                    ServerConfigManager.getInstance().saveLastConnectMode("mode_open_vpn");

                    reportConnectEvent("android_%1$s_connect_open_%2$s_success");
                    break;
                case LEVEL_NOTCONNECTED:
                    pendingState = ConnectState.DISABLED;
                    break;
            }
            postStateChange(new Callable() {
                @Override
                public Object call() {
                    return applyStateChange();
                }
            });
        }
    }

    /**
     * Updates the notification only while CONNECTED. Any exception, for instance from a missing
     * current server, is printed and skipped.
     */
    @Override
    public void onTrafficUpdate(String strRxTotal, String strTxTotal, String strRxRate, String strTxRate) {
        try {

            if (this.state == ConnectState.CONNECTED) {

                String content = getString(R.string.network_speed_and_data, strRxRate, strTxRate, strRxTotal, strTxTotal);

                NotificationHelper.showNotification(this, ServerConfigManager.getInstance().getCurrentServer().getCountry(), content);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the index as the last successful protocol only when it is 0 or 1. It then records the
     * port and protocol of that connection, but only if the index is within mConnections.
     */
    private void onOpenVpnConnected() {
        //OpenVPN连接成功后，需要保存协议与端口
        if (vpnProtocolIndex < 2) {
            ProfileManager.setLastOpenVpnSuccessProtocol(vpnProtocolIndex);
        }

        //设置当前连接端口
        Connection[] connections = ProfileManager.getInstance().getVpnProfile().mConnections;

        if (connections != null && connections.length > 0) {

            if (vpnProtocolIndex < connections.length) {

                Connection connection = connections[vpnProtocolIndex];
                ServerConfigManager.getInstance().setFinalConnectPort(Integer.parseInt(connection.mServerPort));

                if (connection.mUseUdp) {
                    ServerConfigManager.getInstance().saveFinalConnectProtocol("UDP");
                } else {
                    ServerConfigManager.getInstance().saveFinalConnectProtocol("TCP");
                }
            }
        }
    }

    /**
     * Message 9202 schedules the next traffic update. Returning false lets Handler run its own
     * handleMessage as well; runnables posted with postDelayed never reach this method.
     */
    @Override
    public boolean handleMessage(Message msg) {

        try {
            if (msg.what == 9202) {
                TrafficMonitor.getInstance().scheduleUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The listener is registered only after vpnService is assigned, so IKE events start arriving
     * once this runs. A disconnect just clears the field.
     */
    private final ServiceConnection vpnServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (lock) {
                VpnStateService.LocalBinder binder = (VpnStateService.LocalBinder) service;
                vpnService = binder.getService();
            }
            vpnService.registerListener(AllStateService.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (lock) {
                vpnService = null;
            }
        }
    };

    private final IBinder binder = new StateBinder();

    /**
     * Registers shadowsocksCallback with the Shadowsocks service, which is how Shadowsocks state
     * changes reach this class.
     */
    @Override
    public void onServiceConnected(IShadowsocksService service) {
        //启动的时候注册回调
        Logger.info("onServiceConnected");
        try {
            service.registerCallback(shadowsocksCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onServiceDisconnected() {
        // Only logs; the state is left as it was.
        Logger.info("onServiceDisconnected");
    }
}
