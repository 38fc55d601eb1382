/*
 * Tests the P2P guard. P2PService, when started with the START_P2P_SERVICE action, checks the
 * running services against a list of forbidden packages and asks for a VPN disconnect when one
 * matches. That list comes from the SPUtils key key_p2p_pkgs when it is stored, and otherwise from
 * a bundled default. P2PUpdateIntentService fetches the list from p2p_config_url through OkGo. The
 * update test swaps OkGo's client for one whose interceptor answers locally, then restores the
 * previous client.
 */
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

import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.google.common.util.concurrent.MoreExecutors;
import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class P2PTest {

    /**
     * Makes the shadow ActivityManager report exactly one running service, given as a flattened
     * component name. It then creates P2PService and delivers a start command carrying the
     * START_P2P_SERVICE action, so the service runs its check.
     */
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
        // A service from a package that is not on the list: the check starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        startCheck(app, "com.utorrent.client/com.utorrent.client.CoreService");
        // com.utorrent.client is on the bundled list, so the check starts an activity with the
        // P2P_DISCONNECT_VPN action prefixed by the package name.
        assertEquals(app.getPackageName() + ".P2P_DISCONNECT_VPN", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void storedListReplacesTheBundledOne() {
        assertTrue(P2PAppUtils.getForbiddenPackages().contains("com.utorrent.client"));

        // A stored JSON array replaces the bundled list entirely rather than adding to it, so only
        // this entry remains.
        SPUtils.getInstance().put("key_p2p_pkgs", "[\"org.example.torrent\"]");
        assertEquals(Collections.singletonList("org.example.torrent"), P2PAppUtils.getForbiddenPackages());

        // Stored text that is not a JSON array gives an empty list, not the bundled one.
        SPUtils.getInstance().put("key_p2p_pkgs", "<html>");
        assertTrue(P2PAppUtils.getForbiddenPackages().isEmpty());
    }

    @Test
    public void updateStoresTheServedListAndKeepsItForAnHour() {
        final List<String> requested = new ArrayList<>();
        OkHttpClient previous = OkGo.getInstance().getOkHttpClient();
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder()
                .dispatcher(new Dispatcher(MoreExecutors.newDirectExecutorService())).addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                requested.add(chain.request().url().toString());
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), "[\"org.example.torrent\"]")).build();
            }
        }).build());
        try {
            Intent update = new Intent("com.free.p2p.action.UPDATE");
            P2PUpdateIntentService service = Robolectric.buildIntentService(P2PUpdateIntentService.class).create().get();
            service.onHandleIntent(update);
            // Runs work queued on the main looper, such as OkGo's callback, before the stored list
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.singletonList("org.example.torrent"), P2PAppUtils.getForbiddenPackages());

            service.onHandleIntent(update);
            // The second update within the hour makes no request, so exactly one URL is recorded:
            // the p2p_config_url string.
            assertEquals(Collections.singletonList(service.getString(com.free.base.R.string.p2p_config_url)), requested);
        } finally {
            // OkGo's instance is process-wide, so the previous client is restored even when an
            // assertion fails.
            OkGo.getInstance().setOkHttpClient(previous);
        }
    }
}
