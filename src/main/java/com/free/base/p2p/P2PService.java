/*
 * Short-lived service that runs a check when started with the package-prefixed START_P2P_SERVICE
 * action. If a forbidden app's service is running, it launches the package-prefixed
 * P2P_DISCONNECT_VPN activity. Any other start just stops the service, and binding returns a
 * binder with no methods.
 */
package com.free.base.p2p;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.b.logging.Logger;
import com.free.base.action.PackageKeys;

public class P2PService extends Service {

    private final IBinder binder = new LocalBinder();

    public P2PService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && TextUtils.equals(intent.getAction(), PackageKeys.prefixWithPackage(".START_P2P_SERVICE"))) {
            disconnectVpn();
            return START_STICKY;
        }
        Logger.debug("停止检测P2P服务...");
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The check runs synchronously inside onStartCommand. NEW_TASK is needed because the activity
     * is started from a service context, and the service stops itself whether or not a match was
     * found.
     */
    private void disconnectVpn() {
        if (P2PAppUtils.isForbiddenAppRunning()) {
            Intent intent = new Intent();
            intent.setAction(PackageKeys.prefixWithPackage(".P2P_DISCONNECT_VPN"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        stopSelf();
    }

    public class LocalBinder extends Binder {

    }
}
