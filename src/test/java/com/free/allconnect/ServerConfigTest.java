/*
 * Tests the server config, server pinging and server choice under Robolectric, through
 * ServerConfigManager, LoadDataService and ServerPingManager. Before each test, setUp resets the
 * manager singleton by reflection and loads the "server" asset. Config loads, pings and IP lookups
 * finish on other threads, so each test waits in idleUntil for a flag or stored value, then
 * asserts. The listener built by untilPinged sets its flag only when pinging has finished, so a
 * chosen server can be checked straight away. The offline and bad-body tests swap OkGo's
 * OkHttpClient for one with an interceptor and put the old client back in a finally block.
 */
package com.free.allconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.free.allconnect.bean.ServerBean;
import com.free.allconnect.ping.ServerPingManager;
import com.free.allconnect.service.LoadDataService;
import com.free.base.action.AssetReader;
import com.free.base.action.HexCodec;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The server config from the asset, pinging and the choice of a server, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
    /**
     * Tests read results here that the services wrote, so this must be the instance getInstance
     * returns after the reset in setUp.
     */
    private ServerConfigManager manager;

    @Before
    public void setUp() throws Exception {
        // Setting the private static "instance" field to null makes getInstance build a new
        // manager. Without this, the current server, server list and default servers set by one
        // test would carry into the next.
        Field instance = ServerConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = ServerConfigManager.getInstance();
        // what App.onCreate does on the first run
        manager.initConfig(false, AssetReader.readAsset("server"));
    }

    /**
     * Sets only host, country and load, so every other field of the bean keeps its default.
     */
    private static ServerBean server(String host, String country, int load) {
        ServerBean server = new ServerBean();
        server.setHost(host);
        server.setCountry(country);
        server.setLoad(load);
        return server;
    }

    /**
     * Each pass moves the main looper's clock on by 100 ms, then sleeps 20 ms of real time so that
     * background threads can progress. The loop ends when the condition holds or after 30 s of
     * wall-clock time. Since each pass sleeps at least 20 ms, there are at most about 1500 passes.
     * The final assertTrue makes a timeout fail the test instead of letting it go on to later
     * assertions.
     */
    private static void idleUntil(BooleanSupplier done) throws Exception {
        // the config load's and the ping's own timeouts go by the wall clock
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The one-element array works as a mutable cell that the anonymous class can write and the
     * test can read. Only onPingFinished sets it, so waiting on it covers both the config load and
     * the ping.
     */
    private static LoadDataService.RefreshListener untilPinged(final boolean[] done) {
        return new LoadDataService.RefreshListener() {
            public void onRefreshStart() {
            }

            public void onConfigLoaded() {
            }

            public void onPingStart() {
            }

            public void onPingFinished() {
                done[0] = true;
            }
        };
    }

    @Test
    public void assetConfigGivesServerListAndShadowsocksSettings() {
        List<ServerBean> servers = manager.getServers();
        assertFalse(servers.isEmpty());
        for (ServerBean server : servers) {
            // Every entry of the ordinary list must be non-VIP and carry both a country name and
            // an alias name.
            assertFalse(server.isVip());
            assertTrue(server.getCountryName() != null && server.getAliaName() != null);
        }
        // get(0) throws on an empty list, so this line also requires at least one VIP server.
        assertTrue(manager.getVipServers().get(0).isVip());
        assertFalse(manager.getProxyPortMap().isEmpty());
        assertFalse(manager.getSsMethod().isEmpty());
    }

    @Test
    public void loadingFromCachePingsServersAndSavesTheFastest() throws Exception {
        // Stores, in hex form under the cache key, a JSON config with two US servers: one host
        // that cannot resolve and the loopback address.
        SPUtils.getInstance().put("pref_encode_server_response_key_1", HexCodec.encode(
                "{\"servers\":[{\"host\":\"-not-a-host\",\"country\":\"US\"},{\"host\":\"127.0.0.1\",\"country\":\"US\"}]}"));
        // Sets the cache time to now, to go with the cached data stored just above.
        SPUtils.getInstance().put("pref_encode_response_cache_time_key_1", System.currentTimeMillis());
        LoadDataService service = Robolectric.buildService(LoadDataService.class).create().get();
        final boolean[] done = new boolean[1];
        service.addListener(untilPinged(done));
        // The refresh_data_use_cache action starts the load from the seeded cache rather than the
        // network. The flags are 0 and the start id is 1.
        service.onStartCommand(new Intent(service, LoadDataService.class).setAction("com.example.vpnapp.action.refresh_data_use_cache"), 0, 1);
        idleUntil(() -> done[0]);
        // Only the loopback host answers, so the ping makes it the current server.
        assertEquals("127.0.0.1", manager.getCurrentServer().getHost());
        // 1000 is the ping time that the ping-manager test below shows for a server that gives no
        // answer.
        assertEquals(1000, manager.getServers().get(0).getPingTime());
    }

    @Test
    public void loadingFromTheNetworkAppliesTheConfigAndPings() throws Exception {
        // StandInServers is started before the service is built, so the network load has something
        // to reach.
        StandInServers.start();
        LoadDataService service = Robolectric.buildService(LoadDataService.class).create().get();
        final boolean[] done = new boolean[1];
        service.addListener(untilPinged(done));
        // startRefresh only queues a start intent. Robolectric does not run it, so the next line
        // takes that intent and passes it to onStartCommand by hand.
        LoadDataService.startRefresh(service);
        service.onStartCommand(shadowOf(service).getNextStartedService(), 0, 1);
        idleUntil(() -> done[0]);
        // Any of the three network sources may win, so the regex accepts each of them.
        assertTrue(SPUtils.getInstance().getString("pref_current_config_load_source_key_1").matches("data_load_from_(github|api|api2)"));
        // The offline test expects the same pair from the stored asset, so either path gives ports
        // 1196 and 1195.
        assertEquals(Arrays.asList(1196, 1195), manager.getUdpPorts());
        assertEquals("127.0.0.1", manager.getCurrentServer().getHost());
    }

    @Test
    public void withNoNetworkTheRealtimeDatabaseIsTriedThenTheCacheApplied() throws Exception {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        // Every request made through OkGo now throws an IOException, so each HTTP source fails.
        // The old client is kept so it can be put back in the finally block.
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build());
        try {
            LoadDataService service = Robolectric.buildService(LoadDataService.class).create().get();
            service.onStartCommand(new Intent(service, LoadDataService.class).setAction("com.example.vpnapp.action.refresh_data"), 0, 1);
            // the asset that the first run stored is the cache
            idleUntil(() -> "data_load_from_local".equals(SPUtils.getInstance().getString("load_source")));
            // The realtime database attempt is logged under "load_firebase_logs", and that log
            // must show that it failed.
            assertTrue(SPUtils.getInstance().getString("load_firebase_logs").contains("success:\tfalse"));
            assertEquals(Arrays.asList(1196, 1195), manager.getUdpPorts());
        } finally {
            // Puts the real client back, even when an assertion fails, so later tests can reach
            // the network again.
            OkGo.getInstance().setOkHttpClient(client);
        }
    }

    @Test
    public void aConfigThatDoesNotParseKeepsTheCacheAndTheLoadGoesOn() throws Exception {
        // The cache is read before the load, so the check at the end can prove that the
        // unparseable body did not replace it.
        String cache = SPUtils.getInstance().getString("pref_encode_server_response_key_1");
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        // Every request gets a 200 answer whose body is an HTML page and not a config.
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(null, "<html>Sign in</html>")).build()).build());
        try {
            LoadDataService service = Robolectric.buildService(LoadDataService.class).create().get();
            service.onStartCommand(new Intent(service, LoadDataService.class).setAction("com.example.vpnapp.action.refresh_data"), 0, 1);
            // the cache is still applied at the timeout
            idleUntil(() -> "data_load_from_local".equals(SPUtils.getInstance().getString("load_source")));
            assertEquals(cache, SPUtils.getInstance().getString("pref_encode_server_response_key_1"));
        } finally {
            OkGo.getInstance().setOkHttpClient(client);
        }
    }

    @Test
    public void ipInfoGivesTheUserCountryAndIp() throws Exception {
        StandInServers.start();
        manager.loadIpInfo();
        // loadIpInfo works asynchronously, so the test waits until the bean is stored before
        // reading the country and the IP.
        idleUntil(() -> manager.loadIpInfoBean() != null);
        assertEquals("US", manager.getCountryCode());
        assertEquals("127.0.0.1", manager.getIp());
    }

    @Test
    public void pingManagerChoosesTheServerThatAnswers() throws Exception {
        // Both servers have load 0, so only the ping result can tell them apart.
        ServerBean dead = server("-not-a-host", "US", 0);
        ServerBean alive = server("127.0.0.1", "US", 0);
        final ServerBean[] chosen = new ServerBean[1];
        final boolean[] done = new boolean[1];
        ServerPingManager.PingCallback callback = new ServerPingManager.PingCallback() {
            public void onStart() {
            }

            public void onResult(ServerBean selectServer) {
                chosen[0] = selectServer;
                done[0] = true;
            }
        };
        ServerPingManager pingManager = new ServerPingManager(Arrays.asList(dead, alive));
        pingManager.setCallback(callback);
        pingManager.start();
        idleUntil(() -> done[0]);
        // assertSame checks that the very bean that answered is the one passed back, not just a
        // bean with equal fields.
        assertSame(alive, chosen[0]);
        assertEquals(1000, dead.getPingTime());

        // an empty list answers at once, with no server
        done[0] = false;
        // chosen[0] still holds the alive server here. So assertNull can pass only if onResult
        // really ran with null, synchronously inside start(), since the looper is not idled.
        pingManager = new ServerPingManager(Collections.<ServerBean>emptyList());
        pingManager.setCallback(callback);
        pingManager.start();
        assertTrue(done[0]);
        assertNull(chosen[0]);
    }

    @Test
    public void defaultServerChoiceRules() {
        // The defaults map holds one entry, key "A" with the list ["DE"], so "DE" is the country
        // that selectDefaultServer looks for.
        Map<String, List<String>> defaults = new HashMap<>();
        defaults.put("A", Arrays.asList("DE"));
        manager.setDefaultServers(defaults);
        // no server of the default country: nothing is chosen, and the caller is told so
        manager.setServers(new ArrayList<>(Arrays.asList(server("10.0.0.1", "JP", 5))));
        assertFalse(manager.selectDefaultServer());
        // the least loaded server of the default country is chosen
        ServerBean busy = server("10.0.0.2", "DE", 90);
        ServerBean idle = server("10.0.0.3", "DE", 10);
        manager.setServers(new ArrayList<>(Arrays.asList(busy, idle)));
        assertTrue(manager.selectDefaultServer());
        assertEquals("10.0.0.3", manager.getCurrentServer().getHost());
    }
}
