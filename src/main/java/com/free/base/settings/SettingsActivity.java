/*
 * Shows the settings screen, binds three switches and two buttons to stored preferences and other
 * screens, and opens a debug dialog after three quick clicks. initViews sets up the toolbar, loads
 * each switch's stored state through SPUtils and shows the consent section only when the Consent
 * SDK reports the user as in the EEA or at an unknown location. onClick writes a switch's new
 * state straight to its preference key or opens the about or privacy screen. checkIfShowDebugInfo
 * counts clicks in groups of three. When a group spans at most three seconds, showDebugInfo builds
 * a dialog of stored ad and locale values with four switches, each of which writes its own
 * preference as it toggles.
 */
package com.free.base.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.b.logging.Logger;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.free.base.BaseActivity;
import com.free.base.R;
import com.free.base.gdpr.PrivacyActivity;
import com.google.ads.consent.ConsentInformation;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private SwitchCompat connectWhenStart;
    private SwitchCompat connectWithTest;
    private SwitchCompat switchNotification;

    /**
     * Total clicks seen by checkIfShowDebugInfo; its value modulo 3 picks the clickTimes slot for
     * the next click and marks the end of a group.
     */
    private int clickCount;
    /**
     * Millisecond timestamps of the current group of three clicks, all zero between groups.
     */
    private long[] clickTimes = new long[3];

    public SettingsActivity() {
        super(R.layout.activity_settings);
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Reads every value from SPUtils when the dialog opens, so the text is a snapshot; only the
     * four switches write back.
     */
    private void showDebugInfo() {
        StringBuilder logSb = new StringBuilder();

        // Formatted as time of day only, with no date.
        String firstInstallTime = TimeUtils.millis2String(
                SPUtils.getInstance().getLong("key_load_ads_install_time_1"),
                new SimpleDateFormat("HH:mm:ss"));
        logSb.append("firstInstallTime = " + firstInstallTime).append("\n");

        long installedDays = SPUtils.getInstance().getLong("key_load_ads_install_days_1", 0);
        logSb.append("installedDays = " + installedDays).append("\n");

        boolean isLoadFromNetwork = SPUtils.getInstance().getBoolean("key_load_ads_from_network_1");
        logSb.append("isLoadFromNetwork = " + isLoadFromNetwork).append("\n");

        String adParamKey = SPUtils.getInstance().getString("key_ad_param_name_1", "");
        logSb.append("adParamKey = " + adParamKey);

        // A stored -1 is shown as -1 for both spans instead of being measured against the current
        // time.
        long fetchTimeInMillis = SPUtils.getInstance().getLong("key_ads_config_cache_time_1");

        // span units in milliseconds: one hour, then one minute
        logSb.append("\ncachedHours = " + (fetchTimeInMillis == -1 ? -1
                : TimeUtils.getTimeSpanByNow(fetchTimeInMillis, TimeConstants.HOUR)));

        logSb.append("\ncachedMins = " + (fetchTimeInMillis == -1 ? -1
                : TimeUtils.getTimeSpanByNow(fetchTimeInMillis, TimeConstants.MIN)));
        logSb.append("\nLocale language = " + Locale.getDefault().getLanguage())
                .append("\nLocale country = " + Locale.getDefault().getCountry())
                .append("\nIpInfo = " + SPUtils.getInstance().getString(
                        "pref_last_ip_info_key_1"));

        // With a fresh FrameLayout as root, the layout is attached to it and viewLog is that
        // FrameLayout, so findViewById searches inside the inflated content.
        View viewLog = View.inflate(this, R.layout.dialog_debug_info, new FrameLayout(this));
        TextView tvLogs = viewLog.findViewById(R.id.tvLogs);

        tvLogs.setText(logSb.toString());

        Switch unblockSwitch = viewLog.findViewById(R.id.unblockSwitch);
        unblockSwitch.setChecked(SPUtils.getInstance().getBoolean("key_unblock_ban"));
        // Each switch writes its preference the moment it toggles, so a change is kept whether or
        // not OK is pressed.
        unblockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SPUtils.getInstance().put("key_unblock_ban", isChecked);
            }
        });

        Switch proxyAllowSwitch = viewLog.findViewById(R.id.proxyAllowSwitch);
        proxyAllowSwitch.setChecked(SPUtils.getInstance().getBoolean("key_proxy_allow"));
        proxyAllowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SPUtils.getInstance().put("key_proxy_allow", isChecked);
            }
        });

        Switch enableLogWinSwitch = viewLog.findViewById(R.id.enableLogWinSwitch);
        enableLogWinSwitch.setChecked(SPUtils.getInstance().getBoolean("key_enable_show_log_window"));
        enableLogWinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SPUtils.getInstance().put("key_enable_show_log_window", isChecked);
            }
        });

        Switch enableAdsDebugSwitch = viewLog.findViewById(R.id.enableAdsDebugSwitch);
        enableAdsDebugSwitch.setChecked(SPUtils.getInstance().getBoolean("key_enable_ads_debug_mode"));
        enableAdsDebugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SPUtils.getInstance().put("key_enable_ads_debug_mode", isChecked);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.BaseDarkDialogStyle);
        builder.setView(viewLog);
        // Not cancelable, so back presses and outside taps do not close it; the OK button has no
        // listener and just dismisses.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * Detects three clicks close together: clicks one, two and three fill slots 0, 1 and 2, and
     * the third click leaves clickCount at a multiple of 3, which triggers the check.
     */
    public void checkIfShowDebugInfo(View v) {
        int idx = clickCount % 3;

        clickTimes[idx] = System.currentTimeMillis();

        clickCount++;

        long timeSpan = 0;
        // During the first two clicks of a group slot 2 is still zero, so timeSpan stays 0 and is
        // not used.
        if (clickTimes[0] > 0 && clickTimes[2] > clickTimes[0]) {
            // span in seconds
            timeSpan = TimeUtils.getTimeSpan(clickTimes[2], clickTimes[0], TimeConstants.SEC);
        }

        Logger.print("clickCount = " + clickCount + "\ntimeSpan = " + timeSpan + "\nclickTimes = "
                + clickTimes[0] + " " + clickTimes[1] + " " + clickTimes[2]);
        if (clickCount % 3 == 0) {
            // The span is in whole seconds, so clicks at 1000, 2000 and 4900 ms give 3900 ms,
            // which counts as 3 and opens the dialog. If all three clicks land in the same
            // millisecond, timeSpan stays 0 and the dialog still opens, because only the third
            // slot must be non-zero.
            if (clickTimes[2] != 0 && timeSpan <= 3) {
                showDebugInfo();
            }

            // Every third click clears all slots whether or not the dialog opened, so a slow group
            // is dropped whole rather than shifted by one click.
            clickTimes[0] = 0;
            clickTimes[1] = 0;
            clickTimes[2] = 0;
        }
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Both the navigation icon and the home menu item finish the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        connectWhenStart = findViewById(R.id.connect_vpn_starts_btn);
        ((TextView) findViewById(R.id.tvConnectWhenStart)).setText(
                getString(R.string.settings_auto_connect_vpn_starts,
                        AppUtils.getAppName()));
        connectWithTest = findViewById(R.id.connect_with_test_btn);
        switchNotification = findViewById(R.id.switchNotification);

        connectWhenStart.setOnClickListener(this);
        switchNotification.setOnClickListener(this);

        connectWithTest.setOnClickListener(this);

        findViewById(R.id.tv_about_us).setOnClickListener(this);

        //if enable auto connect when start, then check it
        if (SPUtils.getInstance().getBoolean("key_connect_when_start")) {
            connectWhenStart.setChecked(true);
        }

        // The switches are only ever checked here, never unchecked, so a missing or false key
        // leaves the layout's state; notifications count as on when their key is missing.
        if (SPUtils.getInstance().getBoolean("key_connect_with_test")) {
            connectWithTest.setChecked(true);
        }

        if (SPUtils.getInstance().getBoolean("key_show_notification", true)) {
            switchNotification.setChecked(true);
        }

        View consentLayout = findViewById(R.id.consentLayout);
        findViewById(R.id.btnChangeConsent).setOnClickListener(this);

        // Otherwise the consent section keeps the visibility set in the layout.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            consentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // A switch's click listener runs after the switch has toggled, so isChecked is the new
        // state that gets stored. Clicks from other ids are ignored.
        int id = v.getId();
        if (id == R.id.connect_vpn_starts_btn) {
            SPUtils.getInstance().put("key_connect_when_start", connectWhenStart.isChecked());
        } else if (id == R.id.connect_with_test_btn) {
            SPUtils.getInstance().put("key_connect_with_test", connectWithTest.isChecked());
        } else if (id == R.id.switchNotification) {
            SPUtils.getInstance().put("key_show_notification", switchNotification.isChecked());
        } else if (id == R.id.tv_about_us) {
            AboutUsActivity.startActivity(this);
        } else if (id == R.id.btnChangeConsent) {
            PrivacyActivity.startActivity(this, "show_consent_when_load_from_settings");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
