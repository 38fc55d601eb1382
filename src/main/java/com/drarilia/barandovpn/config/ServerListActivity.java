/*
 * Shows the servers grouped into expandable country rows and lets the user pick a whole country or
 * a single server. The choice is saved in ServerConfigManager and the screen finishes with
 * RESULT_OK. refreshData rebuilds the list from ServerConfigManager at start and whenever a
 * PingFinishedEvent arrives. A manual refresh starts LoadDataService and a one-second handler loop
 * that gives up after sixteen ticks. A refresh needs the VPN to be off: when connected, the user
 * is asked to disconnect, and onStatusChanged resumes the refresh once the state reaches DISABLED.
 * Picks with a ping of 1000 ms or more go through a confirmation dialog, and currentSelectedServer
 * carries the pick across it.
 */
package com.drarilia.barandovpn.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.b.logging.Logger;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.drarilia.barandovpn.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.base.BaseStateActivity;
import com.free.allconnect.bean.CountryBean;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.dialog.SelectServerPingTimeoutDialog;
import com.free.allconnect.event.PingFinishedEvent;
import com.free.allconnect.ping.ServerPingManager;
import com.free.allconnect.report.StatsReporter;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.service.LoadDataService;
import com.free.base.dialog.CommonBaseSafeDialog;
import com.free.base.dialog.SingleRoundDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServerListActivity extends BaseStateActivity implements SwipeRefreshLayout.OnRefreshListener,
        ServerListAdapter.ServerCallback {

    /**
     * Number of handler ticks, about one per second, before a pending refresh is abandoned with a
     * load-error toast.
     */
    public static final int REFRESH_TIMEOUT = 16;
    public static final String ACTION_REFRESH_SERVER_LIST = "action_refresh_server_list";
    /**
     * Preference key set to true once the user dismisses the server-selection tip. When it is set,
     * checkIfShowTips hides the tip at start.
     */
    public static final String IS_SHOW_SELECT_SERVER_TIP = "is_show_select_server_tip";

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Toolbar toolbar;
    private View msgViewLayout;

    public static final int MSG_CHECK_TIMEOUT = 0;

    private ServerListAdapter serverListAdapter;
    /**
     * Backing list handed to the adapter. refreshData changes it in place and then notifies the
     * adapter.
     */
    List<MultiItemEntity> countryList = new ArrayList<>();
    /**
     * Counts timeout ticks for the current refresh. refreshServerList resets it to 0.
     */
    private int refreshTimeCount;
    /**
     * Holds the server picked by the user, or by the country ping, so a ping-timeout dialog can
     * act on it from onOk.
     */
    private ServerBean currentSelectedServer;
    private boolean showDebugInfo;
    /**
     * Set when the user agrees to disconnect so a refresh can run. onStatusChanged clears it when
     * the VPN reports DISABLED.
     */
    private boolean onDisconnectRefresh;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_TIMEOUT:
                    refreshTimeCount++;
                    Logger.info("refreshTimeCount = " + refreshTimeCount);
                    if (refreshTimeCount < REFRESH_TIMEOUT) {
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 1000);
                        }
                    } else {
                        ToastUtils.showShort(R.string.load_error);
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    break;
            }
        }
    };

    public ServerListActivity() {
        super(R.layout.activity_server_list);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ServerListActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A long press on the toolbar turns on debug info for the rest of this screen's life.
        // Returning false leaves the long click unconsumed.
        toolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDebugInfo = true;
                updateDebugInfo();
                return false;
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner starts in whatever loading state ServerConfigManager reports, so a load
        // already running is shown. No timeout tick is started here.
        swipeRefreshLayout.setRefreshing(ServerConfigManager.getInstance().isLoadingData());

        msgViewLayout = findViewById(R.id.select_server_msg);
        findViewById(R.id.btn_get_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the tip stores the flag, so checkIfShowTips hides the tip on later
                // visits.
                msgViewLayout.setAnimation(AnimationUtils.loadAnimation(Utils.getApp(), R.anim.anim_fade_in));
                msgViewLayout.setVisibility(View.GONE);
                SPUtils.getInstance().put(IS_SHOW_SELECT_SERVER_TIP, true);
            }
        });

        recyclerView = findViewById(R.id.lv_server_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        serverListAdapter = new ServerListAdapter(countryList);
        serverListAdapter.setServerCallback(this);
        recyclerView.setAdapter(serverListAdapter);

        // Registered before refreshData and unregistered in onDestroy, so onEvent receives
        // PingFinishedEvent for the whole life of the screen.
        EventBus.getDefault().register(this);

        refreshData();

        addHeaderView();

        checkIfShowTips();
    }

    private void addHeaderView() {
        // Because a non-null root is passed, the inflated layout is attached to the new
        // FrameLayout, and that frame is what the adapter gets as its header. The second header
        // adds a divider line below it.
        View headerView = View.inflate(this, R.layout.server_item_header_view, new FrameLayout(this));
        serverListAdapter.addHeaderView(headerView);

        View lineView = View.inflate(this, R.layout.item_line, new FrameLayout(this));
        serverListAdapter.addHeaderView(lineView);
    }

    private void checkIfShowTips() {
        boolean isShowTip = SPUtils.getInstance().getBoolean(IS_SHOW_SELECT_SERVER_TIP);
        if (isShowTip) {
            msgViewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_server_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending timeout ticks so the handler does not touch views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the list and spinner can be updated directly. Ending the
     * refresh here also stops the tick loop at its next check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event) {
        Logger.debug("ping finished... currentServer = " + ServerConfigManager.getInstance().getCurrentServer());
        refreshData();

        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        updateDebugInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh) {
            checkIfRefresh();
        }
        return true;
    }

    /**
     * Pull-to-refresh. The swipe has already turned the spinner on, so showAlertDialog turns it
     * off while it asks the user to disconnect.
     */
    @Override
    public void onRefresh() {
        if (isVpnConnected()) {
            showAlertDialog();
        } else {
            refreshServerList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsReporter.reportPageShow("Country");
    }

    @Override
    public void onSelectCountry(CountryBean selectCountry) {
        // Picks made during a refresh are refused. notifyDataSetChanged rebinds the rows, so the
        // tapped radio button goes back to showing the saved selection.
        if (swipeRefreshLayout.isRefreshing()) {
            ToastUtils.showShort(R.string.server_pinging);
            serverListAdapter.notifyDataSetChanged();
            return;
        }

        // Pings the servers of the chosen country. onStart shows a progress dialog, and onResult
        // passes the best server to onCountryPingFinished.
        ServerPingManager serverPingManager = new ServerPingManager(selectCountry.getSubItems());
        serverPingManager.setCallback(new ServerPingManager.PingCallback() {
            @Override
            public void onStart() {
                showPingDialog();
            }

            @Override
            public void onResult(ServerBean server) {
                onCountryPingFinished(server);
            }
        });
        serverPingManager.start();
    }

    @Override
    public void onSelectServer(ServerBean server) {
        if (swipeRefreshLayout.isRefreshing()) {
            ToastUtils.showShort(R.string.server_pinging);
            serverListAdapter.notifyDataSetChanged();
            return;
        }

        currentSelectedServer = server;

        // A ping of 1000 ms or more needs confirmation in a dialog. For example, 1200 ms opens the
        // dialog, while 350 ms selects the server straight away.
        if (server.getPingTime() >= 1000L) {
            showServerPingTimeoutDialog();
        } else {
            onFinalSelectServer(server);
        }
    }

    @Override
    protected void onStatusChanged() {
        // Runs the refresh once. The flag is cleared before checkIfRefresh, so later status
        // changes do not repeat it.
        if (onDisconnectRefresh && connectionStatus == AllStateService.ConnectState.DISABLED) {
            onDisconnectRefresh = false;
            checkIfRefresh();
        }
    }

    @Override
    protected void onVpnStateServiceConnected() {
        isVpnConnected();
    }

    private void showPingDialog() {
        showProgressDialog(R.string.server_pinging_msg);
    }

    private void showCountryPingTimeoutDialog() {
        final SelectServerPingTimeoutDialog dialog = new SelectServerPingTimeoutDialog(this, "type_country");
        // Cancel only rebinds the rows, so the radio buttons show the saved selection again.
        dialog.setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
            @Override
            public void onOk() {
                onFinalSelectCountryServer(currentSelectedServer);
            }

            @Override
            public void onCancel() {
                serverListAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    private void showServerPingTimeoutDialog() {
        final SelectServerPingTimeoutDialog dialog = new SelectServerPingTimeoutDialog(this, "type_server");
        dialog.setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
            @Override
            public void onOk() {
                onFinalSelectServer(currentSelectedServer);
            }

            @Override
            public void onCancel() {
                serverListAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    private void onCountryPingFinished(ServerBean bestServer) {
        // The progress dialog is dismissed first, so it closes even when the result is ignored.
        // Nothing is selected when there is no result or the screen has left the resumed state.
        dismissProgressDialog();
        if (bestServer == null || !isResumed) {
            return;
        }

        currentSelectedServer = bestServer;

        if (bestServer.getPingTime() >= 1000L) {
            showCountryPingTimeoutDialog();
        } else {
            onFinalSelectCountryServer(bestServer);
        }
    }

    private void checkIfRefresh() {
        // A refresh already in progress is not restarted; the toast tells the user to wait.
        if (swipeRefreshLayout.isRefreshing()) {
            ToastUtils.showShort(R.string.server_pinging);
            return;
        }

        // refresh
        if (isVpnConnected()) {
            showAlertDialog();
        } else {
            refreshServerList();
        }
    }

    private void showAlertDialog() {
        // Turns off the spinner the swipe gesture may have started, since no refresh happens until
        // the VPN disconnects.
        swipeRefreshLayout.setRefreshing(false);

        SingleRoundDialog.showDialog(this, R.string.disconnect_to_refresh_msg)
                .setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
                    @Override
                    public void onOk() {
                        // After disconnecting, the flag makes onStatusChanged start the refresh
                        // when the state reaches DISABLED. Cancel leaves everything unchanged.
                        disconnectVPNConnection();
                        onDisconnectRefresh = true;
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void refreshServerList() {
        // refresh server data
        swipeRefreshLayout.setRefreshing(true);
        // Refreshing is switched on before the first tick is posted, so that tick's isRefreshing
        // check lets the loop continue. The counter restarts at 0 for this refresh.
        refreshTimeCount = 0;
        handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 0);

        LoadDataService.startRefresh(Utils.getApp());
    }

    private void refreshData() {
        List<ServerBean> servers = ServerConfigManager.getInstance().getServers();
        // When there is no server list yet, the current rows are kept rather than cleared.
        if (servers == null) {
            return;
        }
        countryList.clear();

        // Groups servers by country name in the order they are first seen. The first server of
        // each country supplies that country's code, ping and load. For example, servers in US, US
        // and DE give two rows: US with two sub-items and DE with one.
        for (ServerBean curServer : servers) {
            CountryBean curCountry = getCountryBean(curServer.getCountryName());
            if (curCountry != null) {
                curCountry.addSubItem(curServer);
            } else {
                curCountry = new CountryBean();
                curCountry.setCountry(curServer.getCountry());
                curCountry.setCountryName(curServer.getCountryName());
                curCountry.setPingTime(curServer.getDelayTime());
                curCountry.setLoad(curServer.getLoad());
                curCountry.addSubItem(curServer);
                countryList.add(curCountry);
            }
        }

        if (serverListAdapter != null) {
            serverListAdapter.notifyDataSetChanged();
        }
    }

    private CountryBean getCountryBean(String countryName) {
        // An empty or null name never matches, so each such server gets a country row of its own.
        if (TextUtils.isEmpty(countryName)) {
            return null;
        }

        for (int i = 0; i < countryList.size(); i++) {
            // Called only from refreshData after the list is cleared, so every entry seen here is
            // a CountryBean built there.
            CountryBean countryBean = (CountryBean) countryList.get(i);
            if (countryName.equals(countryBean.getCountryName())) {
                return countryBean;
            }
        }

        return null;
    }

    private void onFinalSelectCountryServer(ServerBean bestServer) {
        ServerBean oldServer = ServerConfigManager.getInstance().getCurrentServer();
        // The auto-select key changes only when there was no current server or the country
        // differs. Picking the same country again keeps the previous key but still saves the
        // server.
        if (oldServer == null || !TextUtils.equals(bestServer.getCountry(), oldServer.getCountry())) {
            ServerConfigManager.getInstance().setAutoSelectKey("user_select_country");
        }
        ServerConfigManager.getInstance().saveCurrentServer(bestServer);

        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onFinalSelectServer(ServerBean bestServer) {
        ServerBean oldServer = ServerConfigManager.getInstance().getCurrentServer();
        // Same rule, compared by host: an unchanged host keeps the existing key.
        if (oldServer == null || !TextUtils.equals(bestServer.getHost(), oldServer.getHost())) {
            ServerConfigManager.getInstance().setAutoSelectKey("user_select_server");
        }
        ServerConfigManager.getInstance().saveCurrentServer(bestServer);

        setResult(Activity.RESULT_OK);
        finish();
    }

    @SuppressLint("SimpleDateFormat")
    private void updateDebugInfo() {
        // Does nothing until a toolbar long press has set showDebugInfo.
        if (showDebugInfo) {
            String loadSource = SPUtils.getInstance().getString("load_source");
            long loadTime = SPUtils.getInstance().getLong("load_time");
            String loadTimeCost = SPUtils.getInstance().getString("load_cost_time");
            String pingTimeCost = SPUtils.getInstance().getString("ping_cost_time");

            toolbar.setTitle(loadSource);
            // The subtitle reads like "14:05:09 l:<load cost> p:<ping cost>", built from the
            // stored load time and the two cost strings.
            toolbar.setSubtitle(TimeUtils.millis2String(loadTime, new SimpleDateFormat("HH:mm:ss")) + " l:" + loadTimeCost + " p:" + pingTimeCost);
        }
    }

}
