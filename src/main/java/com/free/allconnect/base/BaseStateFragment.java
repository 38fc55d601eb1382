/*
 * Fragment counterpart of the activity base: it binds to AllStateService in onCreate, registers as
 * a StateListener once the binder arrives and keeps connectionStatus in step through stateChanged.
 * Unlike the activity, onServiceConnected does not call stateChanged, so subclasses must refresh
 * their UI from onStateServiceConnected, where connectionStatus is already current.
 */
package com.free.allconnect.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.blankj.utilcode.util.Utils;
import com.free.allconnect.service.AllConnectService;
import com.free.allconnect.service.AllStateService;
import com.free.allconnect.service.AllStateService.ConnectState;
import com.free.base.BaseFragment;

public abstract class BaseStateFragment extends BaseFragment implements AllStateService.StateListener {
    protected ConnectState connectionStatus = ConnectState.DISABLED;

    protected AllStateService allStateService;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            allStateService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder local) {
            allStateService = ((AllStateService.StateBinder) local).getService();
            allStateService.addStateListener(BaseStateFragment.this);
            if (allStateService != null) {
                connectionStatus = allStateService.getState();
            }
            onStateServiceConnected();
        }
    };

    protected abstract void onStateServiceConnected();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null only while attached, so binding here and unbinding in
        // onDestroy both need the fragment attached to its activity.
        Context mContext = getActivity().getApplicationContext();
        mContext.bindService(
                new Intent(mContext, AllStateService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (allStateService != null) {
            allStateService.removeStateListener(this);
        }
        getActivity().getApplicationContext().unbindService(mServiceConnection);
    }

    /**
     * Writes go to the shared service; before binding completes, or after it is lost, the request
     * is silently dropped.
     */
    protected void setConnectState(ConnectState connectState) {
        if (allStateService != null) {
            allStateService.setState(connectState);
        }
    }

    @Override
    public void stateChanged() {
        connectionStatus = allStateService != null ? allStateService.getState() : ConnectState.DISABLED;
        onStatusChanged();
    }


    protected abstract void onStatusChanged();

    protected boolean isVpnConnected() {
        return connectionStatus == ConnectState.CONNECTED;
    }

    protected void disconnectVPNConnection() {
        // Uses the application context so stopping works even if this fragment is no longer
        // attached.
        AllConnectService.stop(Utils.getApp());
    }
}
