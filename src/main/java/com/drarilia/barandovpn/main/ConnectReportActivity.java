/*
 * Shows the result screen after a connect (ACTION_START) or a disconnect, with the current
 * server's flag, country name and host. For a connect it reports success and ticks the connected
 * time every second while resumed. It also updates the traffic totals from TrafficMonitor
 * callbacks. For a disconnect it shows the duration and totals once. A small native ad slides in
 * 300 ms after setup, and leaving by back or the toolbar triggers the connected ad.
 */
package com.drarilia.barandovpn.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.TimeUtils;
import com.drarilia.barandovpn.R;
import com.free.ads.AdCacheManager;
import com.free.ads.fragment.SmallNativeAdFragment;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.report.StatsReporter;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.traffic.TrafficMonitor;
import com.free.base.BaseActivity;

public class ConnectReportActivity extends BaseActivity implements Handler.Callback, TrafficMonitor.TrafficListener {

    public static final String ACTION_START = "action_start";
    public static final String ACTION_STOP = "action_stop";
    /**
     * Any action other than ACTION_START, including null, is handled as the disconnect report.
     */
    private String action;

    private Handler handler = new Handler(this);
    /**
     * The only message the handler acts on; each one sends the next one a second later.
     */
    public static final int MSG_UPDATE_TIME = 100;

    private ImageView ivCountryFlag;
    private TextView tvCountryName;
    private TextView tvServerIP;
    private TextView tvConnectTime;
    private TextView tvDataDownload;
    private TextView tvDataUpload;

    public ConnectReportActivity() {
        super(R.layout.activity_connect_report);
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // Set the back arrow
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        action = getIntent().getAction();
        // Only the connect report changes the title; the disconnect report keeps the default.
        if (TextUtils.equals(action, ACTION_START)) {
            if (supportActionBar != null) {
                supportActionBar.setTitle(R.string.connect_report_label_connect);
            }
        }

        ivCountryFlag = findViewById(R.id.iv_country_flag);
        tvCountryName = findViewById(R.id.tv_country_name);
        tvServerIP = findViewById(R.id.tv_server_ip);
        tvConnectTime = findViewById(R.id.tv_connect_time);
        tvDataDownload = findViewById(R.id.tv_data_download);
        tvDataUpload = findViewById(R.id.tv_data_upload);

        // A current server must exist here, because its fields are read without a null check.
        ServerBean server = ServerConfigManager.getInstance().getCurrentServer();
        ivCountryFlag.setImageBitmap(server.getCountryFlag());
        tvCountryName.setText(server.getCountryName());
        tvServerIP.setText(server.getHost());

        if (TextUtils.equals(action, ACTION_START)) {
            StatsReporter.reportConnectSuccess();
        } else {
            // For the disconnect report the duration and totals are set once; the timer is never
            // started for it and traffic updates are ignored.
            updateConnectTime();
            tvDataDownload.setText(getString(R.string.data_download, TrafficMonitor.getInstance().getRxTotal()));
            tvDataUpload.setText(getString(R.string.data_upload, TrafficMonitor.getInstance().getTxTotal()));
        }
        // Registered for both actions but acted on only for ACTION_START; removed in onDestroy.
        TrafficMonitor.getInstance().addListener(this);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The ad is added only if the activity is still resumed 300 ms later.
                if (isResumed) {
                    showNativeAd();
                }
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TrafficMonitor.getInstance().removeListener(this);
    }

    @Override
    public void onTrafficUpdate(final String dataRx, final String dataTx, final String speedRx, final String speedTx) {
        if (TextUtils.equals(action, ACTION_START)) {
            if (tvDataDownload != null) {
                tvDataDownload.setText(getString(R.string.data_download, dataRx));
            }

            if (tvDataUpload != null) {
                tvDataUpload.setText(getString(R.string.data_upload, dataTx));
            }
        }
    }

    /**
     * Splits the time since connect start into hours, minutes and seconds, taking the larger units
     * off each whole-unit span. For example, 3725 s elapsed gives hour 1, min 62 − 60 = 2 and sec
     * 3725 − 3600 − 120 = 5. A formatting exception is caught and printed.
     */
    private void updateConnectTime() {
        long time = ServerConfigManager.getInstance().getConnectStartTime();
        long hour = TimeUtils.getTimeSpanByNow(time, TimeConstants.HOUR);
        long min = TimeUtils.getTimeSpanByNow(time, TimeConstants.MIN) - hour * 60;
        long sec = TimeUtils.getTimeSpanByNow(time, TimeConstants.SEC) - hour * 60 * 60 - min * 60;
        try {
            tvConnectTime.setText(getString(R.string.connect_report_duration_detail, hour, min, sec));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.equals(action, ACTION_START)) {
            StatsReporter.reportPageShow("ReportOK");
            // Pending ticks are removed first, so repeated resumes keep a single one-second chain.
            handler.removeMessages(MSG_UPDATE_TIME);
            handler.sendEmptyMessage(MSG_UPDATE_TIME);
        } else {
            StatsReporter.reportPageShow("ReportClose");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once paused the timer message is not sent again; onResume starts the timer again.
        if (!isResumed) {
            return false;
        }
        switch (msg.what) {
            case MSG_UPDATE_TIME:
                updateConnectTime();
                handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        // Finishes first, then asks AdCacheManager to show the connected ad, passing whether the
        // VPN is still CONNECTED.
        finish();
        boolean isConnected = ServerConfigManager.getInstance().getConnectState() == AllStateService.ConnectState.CONNECTED;
        AdCacheManager.getInstance().showConnectedAd(isConnected);
    }

    public static void startActivity(Context context, String action) {
        // A null context does nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ConnectReportActivity.class);
        intent.setAction(action);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Adds a small native ad into nativeAdLayout, using slide animations for enter, exit and pop.
     * Any exception from the transaction, such as committing after state was saved, is caught and
     * printed.
     */
    private void showNativeAd() {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            SmallNativeAdFragment smallNativeAdFragment = SmallNativeAdFragment.newInstance(0, 0);
            transaction.setCustomAnimations(R.anim.fab_slide_in_from_right_acc_dec, R.anim.fab_slide_out_to_left_acc_dec, R.anim.fab_slide_in_from_right_acc_dec, R.anim.fab_slide_out_to_left_acc_dec);
            transaction.add(R.id.nativeAdLayout, smallNativeAdFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
