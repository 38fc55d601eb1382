/*
 * Runs the launch screen: it starts the VPN state service and background loaders, then sends the
 * user on to the guide, the consent screen or the main screen. Nearly every step is guarded by the
 * inherited isResumed flag, so navigation and animation only happen while the screen is in the
 * foreground. In onResume, no network shows a toast and stops there, while a VIP user goes
 * straight on. Everyone else gets a countdown on appInfoView, and the animation-end listener
 * registered in initViews calls goMainActivity.
 */
package com.drarilia.barandovpn.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.b.logging.Logger;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.drarilia.barandovpn.R;
import com.drarilia.barandovpn.main.MainActivity;
import com.free.ads.AdCacheManager;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.base.BaseStateActivity;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.service.LoadDataService;
import com.free.base.gdpr.PrivacyActivity;
import com.free.base.guide.GuideActivity;
import com.free.base.p2p.P2PUpdateIntentService;
import com.free.base.view.AppInfoView;

public class SplashActivity extends BaseStateActivity {

    private AppInfoView appInfoView;

    public SplashActivity() {
        super(R.layout.activity_splash);
    }

    private void endAppInfoAnim() {
        if (!isResumed) {
            return;
        }

        if (appInfoView != null) {
            appInfoView.stop();
        }
    }

    /**
     * Takes the first matching branch: the guide flag wins over consent, and only the plain
     * main-screen path may show a launch ad.
     */
    private void goMainActivity() {
        Logger.debug("goMainActivity");
        if (!isResumed) {
            return;
        }

        if (GuideActivity.isShowGuide()) {
            PrivacyActivity.startActivity(SplashActivity.this);
        } else if (needCollectConsent()) {
            // The consent screen opens the main screen once the user has answered.
            PrivacyActivity.startActivity(SplashActivity.this, PrivacyActivity.SHOW_CONSENT_WHEN_LOAD);
        } else {
            MainActivity.startActivity(SplashActivity.this);
            if (!ServerConfigManager.getInstance().isVip()) {
                AdCacheManager.getInstance().showLaunchAd();
            }
        }

        // Finishing the splash keeps it out of the back stack whichever branch ran.
        SplashActivity.this.finish();
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as an application or service.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void startAppInfoAnim(long duration) {
        if (!isResumed) {
            return;
        }

        if (appInfoView != null) {
            appInfoView.setDuration(duration);
            appInfoView.start();
        }
    }

    private void startAppInfoCountdown() {
        if (!isResumed) {
            return;
        }

        if (appInfoView != null) {
            // Fixed value handed to the view; the view decides what unit it counts in.
            final int countdown = 1500;
            appInfoView.startCountdown(countdown);
        }
    }

    @Override
    protected void initViews() {
        appInfoView = findViewById(R.id.appInfoView);

        // The listener re-checks isResumed because the animation can end after the screen has gone
        // to the background.
        appInfoView.setAnimListener(new AppInfoView.AnimListener() {
            @Override
            public void onAnimEnd() {
                Logger.debug("onAnimEnd isResumed = " + isResumed);
                if (isResumed) {
                    goMainActivity();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The state service is requested before super.onCreate, ahead of the base class setup.
        startService(new Intent(this, AllStateService.class));
        super.onCreate(savedInstanceState);

        debug = false;
        AdCacheManager.getInstance().reloadConfig();
        P2PUpdateIntentService.start(this);
        checkConsentEveryLaunch();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no connection the method returns without navigating, so the user stays on the
        // splash until a later resume finds a network.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showLong(R.string.no_available_network);
            return;
        }
        if (ServerConfigManager.getInstance().isVip()) {
            goMainActivity();
            return;
        }

        startAppInfoCountdown();
    }

    @Override
    protected void onStatusChanged() {
        Logger.debug("connectStatus = " + connectionStatus);
    }

    @Override
    protected void onVpnStateServiceConnected() {
        Logger.debug("onVpnStateServiceConnected");
        // Remote data, ad config and IP info are loaded only when no VPN tunnel is up.
        if (!isVpnConnected()) {
            LoadDataService.startWithCache(Utils.getApp());
            AdCacheManager.getInstance().loadConfig();
            ServerConfigManager.getInstance().loadIpInfo();
        }
    }
}
