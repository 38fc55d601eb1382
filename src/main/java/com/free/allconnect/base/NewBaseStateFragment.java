/*
 * Tracks VPN state through EventBus rather than a service binding: each ConnectionEvent posted
 * while the fragment has a view updates connectionStatus on the main thread and triggers
 * onStatusChanged.
 */
package com.free.allconnect.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.Utils;
import com.free.allconnect.event.ConnectionEvent;
import com.free.allconnect.service.AllConnectService;
import com.free.allconnect.service.AllStateService.ConnectState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class NewBaseStateFragment extends Fragment {
    protected ConnectState connectionStatus = ConnectState.DISABLED;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is paired with the unregister in onDestroyView, so events are received only
        // while the view exists; EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionEvent event) {
        // connectionStatus stays DISABLED until the first event arrives after the view is created.
        connectionStatus = event.getConnectState();
        onStatusChanged();
    }

    protected abstract void onStatusChanged();

    protected boolean isVpnConnected() {
        return connectionStatus == ConnectState.CONNECTED;
    }

    protected void disconnectVPNConnection() {
        AllConnectService.stop(Utils.getApp());
    }
}
