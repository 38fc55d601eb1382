/*
 * Gives VPN-aware activities a live connection state and the in-app rating prompt. In onCreate the
 * activity binds to AllStateService; once the binder arrives it registers itself as a
 * StateListener, copies the service state into connectionStatus, runs the subclass hook, and then
 * pushes a first stateChanged so the UI matches the service. Each later stateChanged call re-reads
 * the state and forwards to onStatusChanged. The rate helpers only show a dialog or an embedded
 * fragment when the rating prompt is due, the activity is resumed and the VPN is connected, and
 * each outcome is reported to StatsReporter with a source code.
 */
package com.free.allconnect.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;

import com.free.allconnect.report.StatsReporter;
import com.free.allconnect.service.AllConnectService;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.service.AllStateService.ConnectState;
import com.free.base.BaseActivity;
import com.free.base.rate.RateManager;
import com.free.base.rate.dialog.RateDialogFragment;
import com.free.base.rate.fragment.RateTipsFragment;

public abstract class BaseStateActivity extends BaseActivity implements AllStateService.StateListener {

    /**
     * Stays DISABLED until the service binds or a stateChanged arrives, so subclasses must not
     * treat DISABLED as a confirmed state during startup.
     */
    protected ConnectState connectionStatus = ConnectState.DISABLED;

    //是否在展示评价
    protected boolean isShowingRateTips;
    protected RateTipsFragment rateTipsFragment;

    public BaseStateActivity(int layoutResID) {
        super(layoutResID);
    }

    private AllStateService mVpnStateService;

    private final ServiceConnection mVpnStateServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mVpnStateService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder local) {
            // Assumes AllStateService returns its StateBinder from onBind; any other binder type
            // throws ClassCastException here.
            mVpnStateService = ((AllStateService.StateBinder) local).getService();
            mVpnStateService.addStateListener(BaseStateActivity.this);
            if (mVpnStateService != null) {
                connectionStatus = mVpnStateService.getState();
            }
            // The hook runs before the first stateChanged, so subclasses can finish setup that
            // onStatusChanged depends on before the first UI refresh.
            onVpnStateServiceConnected();
            stateChanged();
        }
    };

    protected abstract void onVpnStateServiceConnected();

    @Override
    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound through the application context, so onDestroy has to unbind through that same
        // context; Android rejects an unbind on a context that never bound this connection.
        getApplicationContext().bindService(
                new Intent(this, AllStateService.class),
                mVpnStateServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds even if the connection has not arrived yet or was lost, so onServiceConnected
        // never adds this destroyed activity as a listener.
        if (mVpnStateService != null) {
            mVpnStateService.removeStateListener(this);
        }
        getApplicationContext().unbindService(mVpnStateServiceConnection);
    }

    @Override
    public void stateChanged() {
        // After a disconnect the service reference is null, so any later callback falls back to
        // DISABLED rather than keeping a stale state.
        connectionStatus = mVpnStateService != null ? mVpnStateService.getState() : ConnectState.DISABLED;
        onStatusChanged();
    }


    protected abstract void onStatusChanged();

    protected boolean isVpnConnected() {
        return connectionStatus == ConnectState.CONNECTED;
    }

    protected boolean isVpnConnecting() {
        return connectionStatus == ConnectState.CONNECTING;
    }

    protected boolean isVpnDisconnecting() {
        return connectionStatus == ConnectState.DISCONNECTING;
    }

    protected void disconnectVPNConnection() {
        AllConnectService.stop(this);
    }

    /**
     * The checks run in this order and the method returns true only when the dialog is actually
     * shown, so callers can use the result to skip other prompts.
     */
    protected boolean checkIfShowRateTips() {

        if (!RateManager.shouldShowRatePrompt()) {
            return false;
        }

        if (!isResumed) {
            return false;
        }

        if (!isVpnConnected()) {
            return false;
        }

        showRateTipsDialog();
        return true;
    }

    protected boolean checkIfShowRateTips(int layoutId) {
        return checkIfShowRateTips(layoutId, 0);
    }

    /**
     * Same gates as the dialog variant, but the prompt is embedded into the container with the
     * given view id; from reaches the fragment only when it is first created.
     */
    protected boolean checkIfShowRateTips(int layoutId, int from) {
        if (!RateManager.shouldShowRatePrompt()) {
            return false;
        }

        if (!isResumed) {
            return false;
        }

        if (!isVpnConnected()) {
            return false;
        }

        showRateTipsFragment(layoutId, from);
        return true;
    }

    protected void showRateTipsDialog() {
        showRateTipsDialog(false);
    }

    /**
     * The second StatsReporter argument encodes the source: 1 for a normal dialog, 0 when opened
     * through the left close action. For example, rating 5 from a normal dialog reports (5, 1) and
     * dismissing it reports (0, 1).
     */
    protected void showRateTipsDialog(boolean isLeftCloseClick) {
        RateDialogFragment dialogFragment = RateDialogFragment.newInstance();
        dialogFragment.setListener(new RateDialogFragment.RateCallback() {
            @Override
            public void onDismissed() {
                StatsReporter.reportRateShow(0, !isLeftCloseClick ? 1 : 0);
            }

            @Override
            public void onRated(int rateFive) {
                StatsReporter.reportRateShow(rateFive, !isLeftCloseClick ? 1 : 0);
            }

            @Override
            public void onShown() {
                // 100 marks a plain impression; it is only reported for the normal dialog, so the
                // left-close path records ratings and dismissals but no impression.
                if (!isLeftCloseClick) {
                    StatsReporter.reportRateShow(100, 1);
                }
            }
        });
        dialogFragment.show(getFragmentManager(), RateDialogFragment.TAG);
    }

    protected void showRateTipsFragment(int id) {
        showRateTipsFragment(id, 0);
    }

    protected void showRateTipsFragment(int id, int from) {
        // Set before the transaction, so the flag reads true even if the commit below throws.
        isShowingRateTips = true;

        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            // The fragment is created once and reused, so a later call with a different from value
            // keeps the from of the first call.
            if (rateTipsFragment == null) {
                rateTipsFragment = RateTipsFragment.newInstance(from);
            }

            // The listener is replaced on every call; fragment outcomes are reported with source
            // 2, e.g. a 4-star rating reports (4, 2).
            rateTipsFragment.setRateFragmentListener(new RateTipsFragment.RateListener() {
                @Override
                public void onDismissed() {
                    StatsReporter.reportRateShow(0, 2);
                }

                @Override
                public void onRated(int currentRate) {
                    StatsReporter.reportRateShow(currentRate, 2);
                }
            });

            ft.replace(id, rateTipsFragment);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideRateTipsFragment() {
        isShowingRateTips = false;

        // The flag is already cleared, but while not resumed the fragment stays attached and is
        // left for a later call to remove.
        if (rateTipsFragment == null || !isResumed) {
            return;
        }

        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(rateTipsFragment);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
