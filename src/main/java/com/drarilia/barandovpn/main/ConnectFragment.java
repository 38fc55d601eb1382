/*
 * Drives the main connect button through the VPN connection lifecycle. A tap while disabled pings
 * the servers in the current server's country and saves the best one. prepareVPNConnect then
 * checks the network, running forbidden apps and restricted regions, and asks for VPN permission
 * under request code 2000. After that, checkCurrentServerIsNull either starts AllConnectService or
 * waits for LoadDataService to reload. State changes arrive as EventBus events read through the
 * inherited connectionStatus. The fragment stays bound to LoadDataService from onCreate to
 * onDestroy and registered on EventBus from onCreateView to onDestroyView.
 */
package com.drarilia.barandovpn.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b.logging.Logger;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.drarilia.barandovpn.R;
import com.drarilia.barandovpn.view.ConnectButton;
import com.drarilia.barandovpn.view.ConnectModeView;
import com.free.ads.AdCacheManager;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.base.BaseStateFragment;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.dialog.OpenTunErrorDialog;
import com.free.allconnect.event.CannotOpenTunEvent;
import com.free.allconnect.event.ConnectionEvent;
import com.free.allconnect.event.ConnectionFailedEvent;
import com.free.allconnect.logger.LoggerActivity;
import com.free.allconnect.ping.ServerPingManager;
import com.free.allconnect.service.AllConnectService;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.service.LoadDataService;
import com.free.allconnect.zendesk.ReportErrorDialog;
import com.free.base.BaseApplication;
import com.free.base.dialog.CommonBaseSafeDialog;
import com.free.base.dialog.RoundDialog;
import com.free.base.dialog.SingleRoundDialog;
import com.free.base.p2p.P2PAppUtils;
import com.free.base.p2p.P2PUninstallDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectFragment extends BaseStateFragment implements View.OnClickListener, View.OnLongClickListener, ConnectModeView.OnSwitchListener {
    private ConnectButton connectButton;
    /**
     * Set by the service connection below and cleared on disconnect; checkCurrentServerIsNull uses
     * it inside a try block that catches any exception.
     */
    private LoadDataService loadDataService;
    /**
     * Latest ping run, replaced on every selectBestServerToConnect call, kept so a tap during
     * SELECTING can stop it.
     */
    private ServerPingManager pingServer;
    private ConnectModeView connectModeView;

    /**
     * Bound to the looper of the thread that constructs the fragment; runs the delayed reconnect,
     * report-screen and post-disconnect steps.
     */
    private Handler handler = new Handler();

    /**
     * Packs the current server's host, password, country code and name, plus the configured TCP
     * and UDP ports, into a bundle and starts AllConnectService in the current connect mode. The
     * ports are copied into ArrayLists because Bundle.putIntegerArrayList takes only that type. A
     * null current server would throw at getHost.
     */
    public void doStartVPNService() {
        ServerBean select = ServerConfigManager.getInstance().getCurrentServer();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_host", select.getHost());
        bundle.putString("bundle_pwd", select.getPassword());
        bundle.putString("bundle_country_code", select.getCountry());
        bundle.putString("bundle_country_name", select.getCountryName());
        bundle.putIntegerArrayList("bundle_tcp_ports", new ArrayList<>(ServerConfigManager.getInstance().getTcpPorts()));
        bundle.putIntegerArrayList("bundle_udp_ports", new ArrayList<>(ServerConfigManager.getInstance().getUdpPorts()));
        String currentConnectMode = ServerConfigManager.getInstance().getCurrentConnectMode();
        Logger.debug("currentConnectMode = " + currentConnectMode);
        AllConnectService.startWithAction(bundle, currentConnectMode);
    }

    /**
     * prepareVPNConnect also calls this method directly with 2000 and RESULT_OK when no permission
     * dialog is needed, so both permission paths end in checkCurrentServerIsNull.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("requestCode = " + requestCode + " resultCode = " + resultCode);
        switch (requestCode) {
            case ConnectFailedActivity.REQUEST_CODE_START_CONNECT_FAILED:
                if (resultCode == Activity.RESULT_OK) {
                    ToastUtils.showShort(R.string.connection_failed_try_again);
                    prepareVPNConnect();
                }
                break;
            case 2000: // VPN permission request
                if (resultCode == Activity.RESULT_OK) {
                    checkCurrentServerIsNull();
                } else {
                    // A declined permission puts the button back to DISABLED rather than leaving a
                    // transient state.
                    setConnectState(AllStateService.ConnectState.DISABLED);
                }
                break;
            case MainActivity.REQUEST_CODE_SELECT_SERVER: // disconnect, then connect again
                if (resultCode == Activity.RESULT_OK) {
                    disconnectVPNConnection();
                    // The old tunnel is torn down first, and prepareVPNConnect runs 300 ms later
                    // on the new server.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            prepareVPNConnect();
                        }
                    }, 300);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Any exception raised here is caught and printed, and the connect attempt then goes no
     * further.
     */
    private void checkCurrentServerIsNull() {
        final ServerBean select = ServerConfigManager.getInstance().getCurrentServer();
        try {
            // While the server list must be reloaded, connecting waits for onPingFinished instead
            // of starting now; the listener removes itself once it has fired.
            if (select == null || ServerConfigManager.getInstance().isLoadingData()) {
                loadDataService.addListener(new LoadDataService.RefreshListener() {
                    @Override
                    public void onConfigLoaded() {

                    }

                    @Override
                    public void onRefreshStart() {

                    }

                    @Override
                    public void onPingStart() {

                    }

                    @Override
                    public void onPingFinished() {
                        Logger.debug("onPingFinished");
                        loadDataService.removeListener(this);
                        doStartVPNService();
                    }
                });
                setConnectState(AllStateService.ConnectState.LOADING);
                // If a load is already running, the listener only waits for it and no second load
                // is started.
                if (!ServerConfigManager.getInstance().isLoadingData()) {
                    LoadDataService.startWithCache(getContext());
                }
            } else {
                doStartVPNService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Taps in LOADING, TESTING, AUTH_ERROR or DISCONNECTING match no branch and are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_btn:
                if (connectionStatus == AllStateService.ConnectState.DISABLED) {
                    //Connect VPN
                    selectBestServerToConnect();
                } else if (connectionStatus == AllStateService.ConnectState.CONNECTING) {
                    //Interrupt connection
                    ServerConfigManager.getInstance().setConnectingVpn(false);
                    // With the connecting flag cleared, a later DISABLED state updates the button
                    // again and a failure event opens ConnectFailedActivity.
                    ServerConfigManager.getInstance().setReconnecting(false);
                    ServerConfigManager.getInstance().setProxyEnabled(false);
                    AllConnectService.stop(getActivity());
                } else if (connectionStatus == AllStateService.ConnectState.CONNECTED) {
                    //  Disconnect current VPN
                    showDisConnectDialog();
                } else if (connectionStatus == AllStateService.ConnectState.SELECTING) {
                    // Cancel ping
                    if (pingServer != null) {
                        pingServer.stop();
                    }
                    // The state is reset here directly, without waiting for anything from the
                    // stopped ping.
                    setConnectState(AllStateService.ConnectState.DISABLED);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionError(ConnectionFailedEvent error) {
        Logger.debug("ConnectFragment-ConnectionFailedEvent");
        // The failure screen is not opened while isConnectingVpn() is true; the same flag also holds
        // back the DISABLED and DISCONNECTING button states.
        if (!ServerConfigManager.getInstance().isConnectingVpn()) {
            // Started for a result so that a retry comes back through onActivityResult.
            ConnectFailedActivity.startActivityForResult(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("ConnectFragment onCreate");
        getArguments();
        Intent intent = new Intent(getActivity(), LoadDataService.class);
        // Binding to the application context keeps the service bound across activity recreation;
        // onDestroy unbinds whether or not the connection was made.
        getActivity().getApplicationContext().bindService(intent, loadDataServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect, container, false);
        connectModeView = view.findViewById(R.id.connectModeView);
        connectModeView.setListener(this);
        connectButton = view.findViewById(R.id.connect_button);

        View connectBtn = view.findViewById(R.id.connect_btn);
        connectBtn.setOnClickListener(this);
        connectBtn.setOnLongClickListener(this);

        // Unregistered in onDestroyView, so events are handled only while connectButton and
        // connectModeView exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    protected void onStatusChanged() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getApplicationContext().unbindService(loadDataServiceConnection);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CannotOpenTunEvent event) {
        showRebootDeviceTipsDialog();
    }

    /**
     * Opens the log viewer only when the shared-preferences flag key_enable_show_log_window is
     * true. It returns true in every case, which consumes the long press so no click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.connect_btn:
                if (SPUtils.getInstance().getBoolean("key_enable_show_log_window")) {
                    LoggerActivity.startActivity(getContext());
                }
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An uninstall dialog left open while the user was on another screen is refreshed on
        // return.
        if (p2PUninstallDialog != null && p2PUninstallDialog.isShowing()) {
            p2PUninstallDialog.refreshData();
        }
        // Both connect ad placements are requested on each resume unless already cached.
        preloadConnectAds();
    }

    @Override
    public void onShowDisconnectDialog() {
        showDisConnectDialog();
    }

    /**
     * Reads the inherited connectionStatus, not the event; passing false lets a CONNECTED state
     * open the report screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChange(ConnectionEvent event) {
        Logger.debug("connectionStatus = " + connectionStatus);
        updateConnectBtnState(false);
        connectModeView.setConnectStatus(connectionStatus);
    }

    /**
     * Kept so onResume can refresh the dialog while it shows.
     */
    private P2PUninstallDialog p2PUninstallDialog;

    /**
     * Start initializing VPN
     */
    public void prepareVPNConnect() {
        // Each of the three blocking checks ends the attempt in DISABLED with its own message or
        // dialog.
        if (!NetworkUtils.isConnected()) {
            setConnectState(AllStateService.ConnectState.DISABLED);
            ToastUtils.showLong(R.string.no_available_network);
            return;
        } else if (P2PAppUtils.isForbiddenAppRunning()) {
            setConnectState(AllStateService.ConnectState.DISABLED);
            p2PUninstallDialog = P2PUninstallDialog.show(getActivity());
            return;
        } else if (ServerConfigManager.getInstance().isRestrictedRegion()) {
            setConnectState(AllStateService.ConnectState.DISABLED);
            showAvoidDialog();
            return;
        }
        Intent intent;
        try {
            // A throw from prepare is reported with the lockdown message, separate from a failure
            // to launch the permission screen below.
            intent = VpnService.prepare(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
            setConnectState(AllStateService.ConnectState.DISABLED);
            showVpnNotSupportedDialog(R.string.vpn_not_supported_during_lockdown);
            return;
        }
        Logger.debug("SSVpnService prepare = " + intent);
        // A non-null intent means VPN permission is not yet granted and must be requested. A null
        // intent means it is already held, so the granted result is fed straight into
        // onActivityResult.
        if (intent != null) {
            try {
                getActivity().startActivityForResult(intent, 2000);
            } catch (Exception e) {
                e.printStackTrace();
                setConnectState(AllStateService.ConnectState.DISABLED);
                showVpnNotSupportedDialog(R.string.vpn_not_supported);
            }
        } else {
            onActivityResult(2000, Activity.RESULT_OK, null);
        }
    }

    /**
     * With no current server, or while data is loading, the ping is skipped and
     * checkCurrentServerIsNull later waits for the reload. Otherwise every server in the current
     * server's country is pinged. onStart shows SELECTING, and onResult saves the returned server
     * as current before preparing the connection.
     */
    public void selectBestServerToConnect() {
        ServerBean select = ServerConfigManager.getInstance().getCurrentServer();
        if (select == null || ServerConfigManager.getInstance().isLoadingData()) {
            prepareVPNConnect();
        } else {
            List<ServerBean> serverConfigList = ServerConfigManager.getInstance().getServersInSameCountry(select);
            pingServer = new ServerPingManager(serverConfigList);
            pingServer.setCallback(new ServerPingManager.PingCallback() {
                @Override
                public void onStart() {
                    Logger.debug("onPingStart");
                    setConnectState(AllStateService.ConnectState.SELECTING);
                }

                @Override
                public void onResult(ServerBean bestServer) {
                    Logger.debug("onPingFinished");
                    ServerConfigManager.getInstance().saveCurrentServer(bestServer);
                    prepareVPNConnect();
                }
            });
            pingServer.start();
        }
    }

    @Override
    public void onSwitchMode(String connectMode) {
        // Switching mode starts a new selection and connect attempt whatever the current state is.
        selectBestServerToConnect();
    }


    /**
     * Only place loadDataService is set; the cast to LocalBinder works only for a service running
     * in this process.
     */
    private ServiceConnection loadDataServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LoadDataService.LocalBinder binder = (LoadDataService.LocalBinder) service;
            loadDataService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            loadDataService = null;
        }
    };

    /**
     * Passing true makes DISABLED show the default look and stops CONNECTED from reopening the
     * report screen. Nothing happens if the fragment is not added.
     */
    @Override
    protected void onStateServiceConnected() {
        Logger.debug("状态服务已连接... isAdd = " + isAdded());
        if (isAdded()) {
            updateConnectBtnState(true);
            connectModeView.setConnectStatus(connectionStatus);
        }
    }

    /**
     * Maps connectionStatus to the button's look. While isConnectingVpn is true, DISABLED (after
     * the first init) and DISCONNECTING leave the button as it was. AUTH_ERROR shows as
     * connecting, and LOADING and any unlisted state show loading. A null status changes nothing.
     */
    private void updateConnectBtnState(boolean isFirstInit) {
        if (connectionStatus == null) {
            return;
        }
        Logger.debug("connectionStatus = " + connectionStatus + " isConnectingVPN = " + ServerConfigManager.getInstance().isConnectingVpn() + " init = " + isFirstInit);
        switch (connectionStatus) {
            case DISABLED:
                if (isFirstInit) {
                    connectButton.setDefault();
                } else if (!ServerConfigManager.getInstance().isConnectingVpn()) {
                    connectButton.setDisable();
                }
                break;
            case CONNECTED:
                connectButton.setConnected();
                if (!isFirstInit) {
                    // After 500 ms the start report opens, but only if the app is still in the
                    // foreground and the fragment is still attached.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseApplication.isAppForeground() && isAdded() && getContext() != null) {
                                ConnectReportActivity.startActivity(getContext(), ConnectReportActivity.ACTION_START);
                            }
                        }
                    }, 500);
                }
                break;
            case CONNECTING:
            case AUTH_ERROR:
                connectButton.setConnecting();
                break;
            case DISCONNECTING:
                if (!ServerConfigManager.getInstance().isConnectingVpn()) {
                    connectButton.setDisconnecting();
                }
                break;
            case TESTING:
                connectButton.setTesting();
                break;
            case SELECTING:
                connectButton.setSelecting();
                break;
            case LOADING:
            default:
                connectButton.setLoading();
                break;
        }
    }

    /**
     * Confirming stops the service through stopDelay, and 1.5 s later opens the stop report if the
     * fragment is still attached; cancelling does nothing.
     */
    public void showDisConnectDialog() {
        // Ads are requested before the dialog opens; the report screen's back action shows one
        // through the same AdCacheManager.
        preloadConnectAds();
        SingleRoundDialog.showDialog(getActivity(), R.string.disconnect_dialog_title).setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
            @Override
            public void onOk() {
                AllConnectService.stopDelay(getActivity());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && getContext() != null) {
                            ConnectReportActivity.startActivity(getContext(), ConnectReportActivity.ACTION_STOP);
                        }
                    }
                }, 1500);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void preloadConnectAds() {
        AdCacheManager.getInstance().loadAdIfAbsent("vpn_shouye2");
        AdCacheManager.getInstance().loadAdIfAbsent("vpn_conn");
    }

    private void showAvoidDialog() {
        if (isAdded()) {
            RoundDialog.showDialog(getActivity(), R.string.dialog_avoid_title, R.string.dialog_avoid_msg, false).setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
                @Override
                public void onOk() {
                    // Confirming finishes the whole hosting activity, not just this fragment.
                    getActivity().finish();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    private void showVpnNotSupportedDialog(int msg) {
        if (isAdded()) {
            RoundDialog.showDialog(getActivity(), R.string.vpn_not_supported_title, msg, false);
        }
    }

    private void showRebootDeviceTipsDialog() {
        // A tunnel-open failure event that arrives while the fragment is not resumed shows
        // nothing; confirming the dialog opens the error-report dialog.
        if (isAdded() && isResumed) {
            OpenTunErrorDialog openTunErrorDialog = new OpenTunErrorDialog(getActivity());
            openTunErrorDialog.setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
                @Override
                public void onOk() {
                    reportConnectLog();
                }

                @Override
                public void onCancel() {
                }
            });
            openTunErrorDialog.show();
        }
    }

    /**
     * Dismissing this dialog leaves the screen as it is, unlike the version in
     * ConnectFailedActivity.
     */
    private void reportConnectLog() {
        ReportErrorDialog dialog = new ReportErrorDialog(getActivity());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }
}
