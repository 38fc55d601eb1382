package com.free.base.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class P2PTest {

    private void startCheck(Application app, String runningService) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = ComponentName.unflattenFromString(runningService);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        Intent start = new Intent(app.getPackageName() + ".START_P2P_SERVICE");
        Robolectric.buildService(P2PService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void checkAsksToDisconnectOnlyWhileAListedAppRuns() {
        Application app = RuntimeEnvironment.getApplication();
        startCheck(app, "com.example.notes/.SyncService");
        assertNull(shadowOf(app).getNextStartedActivity());

        startCheck(app, "com.utorrent.client/com.utorrent.client.CoreService");
        assertEquals(app.getPackageName() + ".P2P_DISCONNECT_VPN", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void storedListReplacesTheBundledOne() {
        assertTrue(P2PAppUtils.getForbiddenPackages().contains("com.utorrent.client"));

        SPUtils.getInstance().put("key_p2p_pkgs", "[\"org.example.torrent\"]");
        assertEquals(Collections.singletonList("org.example.torrent"), P2PAppUtils.getForbiddenPackages());

        SPUtils.getInstance().put("key_p2p_pkgs", "<html>");
        assertTrue(P2PAppUtils.getForbiddenPackages().isEmpty());
    }
}
