package com.free.allconnect.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.free.allconnect.R;
import com.free.allconnect.ServerConfigManager;
import com.free.allconnect.diagnostics.ConnectionTester;
import com.free.allconnect.event.CannotOpenTunEvent;
import com.free.allconnect.event.ConnectionEvent;
import com.free.allconnect.event.ConnectionFailedEvent;
import com.free.allconnect.service.AllStateService.ConnectState;
import com.free.allconnect.traffic.TrafficMonitor;
import com.github.shadowsocks.bg.SSVpnService;
import com.lzy.okgo.OkGo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.strongswan.android.logic.VpnStateService;

import de.blinkt.openvpn.core.ConnectionStatus;

import stubs.server.StandInServers;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;


/**
 * Connects and disconnects through AllConnectService and AllStateService as the app does, with
 * the engine stand-ins trying a server on this machine (127.0.0.9) that the test opens or leaves
 * closed. The test plays the host: it creates each service that the app starts or binds.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps a class name to the single instance that runUntil delivers start intents to. It is
     * seeded with the AllConnectService built in setUp.
     */
    private final Map<String, Service> services = new HashMap<>();
    /**
     * Sockets opened by open(); tearDown closes them so a port does not stay listening into the
     * next test.
     */
    private final List<ServerSocket> servers = new ArrayList<>();
    private AllStateService stateService;
    private int failedEvents;
    private int tunErrors;
    /**
     * Holds every state carried by ConnectionEvent, in the order the events were posted. It lets a
     * test check that a state was passed through even if it did not last.
     */
    private final List<ConnectState> states = new ArrayList<>();

    /**
     * With the default EventBus thread mode, these handlers run on the posting thread. That keeps
     * the counters in step with the code that posts.
     */
    @Subscribe
    public void onFailed(ConnectionFailedEvent event) {
        failedEvents++;
    }

    @Subscribe
    public void onTunError(CannotOpenTunEvent event) {
        tunErrors++;
    }

    @Subscribe
    public void onState(ConnectionEvent event) {
        states.add(event.getConnectState());
    }

    /**
     * Runs once for the class, so all tests share the server that the tunnel test's request
     * reaches.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        // the tunnel test's https://www.google.com/generate_204
        StandInServers.start();
    }

    @Before
    public void setUp() throws Exception {
        // Sets each singleton's private static "instance" field to null, so a connect mode, ports
        // or traffic counts from an earlier test cannot leak into this one.
        for (Class<?> singleton : new Class<?>[]{ServerConfigManager.class, TrafficMonitor.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Each service is created once here, and its binder is registered for the intent that
        // names its class.
        bind(VpnStateService.class, Robolectric.buildService(VpnStateService.class).create().get().onBind(new Intent()));
        bind(SSVpnService.class, Robolectric.buildService(SSVpnService.class).create().get().onBind(new Intent()));
        stateService = Robolectric.buildService(AllStateService.class).create().get();
        bind(AllStateService.class, stateService.onBind(new Intent()));
        services.put(AllConnectService.class.getName(), Robolectric.buildService(AllConnectService.class).create().get());
        // Runs the queued bind callbacks, so the services are connected to each other before any
        // connect starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Registering after setup means only events from the test itself are counted.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Closing the sockets first makes the servers unreachable while the stop is running.
        for (ServerSocket server : servers) {
            server.close();
        }
        EventBus.getDefault().unregister(this);
        AllConnectService.stop(app);
        // This runUntil does not assert. If DISABLED is never reached, it gives up after 30 s and
        // teardown continues.
        runUntil(() -> stateService.getState() == ConnectState.DISABLED);
        stateService.onDestroy();
    }

    private void bind(Class<?> cls, android.os.IBinder binder) {
        // Maps the intent for cls to a component name and binder, so a bindService call with that
        // intent gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls), new ComponentName(app, cls), binder);
    }

    /** Opens a port on 127.0.0.9 (0: any free one) that accepts connections until the test ends. */
    private int open(int port) throws Exception {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.9"));
        servers.add(server);
        return server.getLocalPort();
    }

    private int deadPort() throws Exception {
        // The socket is closed as soon as its port is known, so nothing listens there afterwards
        // and a connection to it fails.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.9"))) {
            return server.getLocalPort();
        }
    }

    /**
     * Passes exactly one TCP port and no UDP ports. The Shadowsocks and IKEv2 tests open 8388 and
     * 4500 instead and give a dead port here, so the engines for those modes do not take their
     * port from this list.
     */
    private void connect(String mode, int tcpPort) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_host", "127.0.0.9");
        bundle.putString("bundle_pwd", "secret");
        bundle.putString("bundle_country_code", "US");
        bundle.putString("bundle_country_name", "Test");
        bundle.putIntegerArrayList("bundle_tcp_ports", new ArrayList<>(Arrays.asList(tcpPort)));
        bundle.putIntegerArrayList("bundle_udp_ports", new ArrayList<Integer>());
        AllConnectService.startWithAction(bundle, mode);
    }

    /** Runs the started services (one instance per class, as Android does) and the main looper. */
    private void runUntil(BooleanSupplier done) throws Exception {
        runUntil(done, Duration.ofMillis(100));
    }

    /**
     * Each pass first empties the queue of started services, then moves the main looper on by step
     * and sleeps 20 ms. A step of zero runs only tasks that are already due, so the test clock
     * stands still. Like idleUntil, it gives up after 30 s of wall-clock time, but it does not
     * assert.
     */
    private void runUntil(BooleanSupplier done, Duration step) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                Service service = services.get(name);
                if (service == null) {
                    // The first intent for a class builds and creates its service. Later intents
                    // for that class reuse the same instance, as Android would.
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                    services.put(name, service);
                }
                service.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(20);
        }
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the text of notification 199. String.valueOf turns a null text into the string
        // "null" rather than throwing.
        return String.valueOf(shadowOf(manager).getNotification(199).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private void waitFor(ConnectState state) throws Exception {
        runUntil(() -> stateService.getState() == state);
        assertEquals(state, stateService.getState());
    }

    @Test
    public void openVpnModeConnectsAndDisconnects() throws Exception {
        // Any free port is opened as the single TCP port, so only the OpenVPN TCP path can
        // connect.
        connect("connect_mode_open_tcp", open(0));
        waitFor(ConnectState.CONNECTED);
        assertEquals(ConnectState.CONNECTED, ServerConfigManager.getInstance().getConnectState());
        assertEquals("mode_open_vpn", ServerConfigManager.getInstance().getLastConnectMode());
        assertEquals("TCP", ServerConfigManager.getInstance().getFinalConnectProtocol());
        // Once the connection is up, the manager must no longer report that a VPN is connecting.
        assertFalse(ServerConfigManager.getInstance().isConnectingVpn());
        // the speed notification, from the traffic monitor's ticks
        runUntil(() -> notificationText().contains("/s"));
        assertTrue(notificationText().contains("/s"));

        // stopDelay must pass through DISCONNECTING before reaching DISABLED, and a deliberate
        // stop must not count as a failed connect.
        AllConnectService.stopDelay(app);
        waitFor(ConnectState.DISCONNECTING);
        waitFor(ConnectState.DISABLED);
        assertEquals(0, failedEvents);
        assertEquals(app.getString(com.free.base.R.string.notify_is_off_content), notificationText());
    }

    @Test
    public void shadowsocksModePassesTheTunnelTest() throws Exception {
        // Only port 8388 listens, and the TCP port given is dead, so only the Shadowsocks path can
        // connect.
        open(8388);
        connect("connect_mode_ss_vpn", deadPort());
        waitFor(ConnectState.TESTING);
        // the test starts 1.5 s later; its 10 s watchdog goes by the test clock, held while the
        // real request runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        runUntil(() -> stateService.getState() == ConnectState.CONNECTED, Duration.ZERO);
        assertEquals(ConnectState.CONNECTED, stateService.getState());
        assertEquals("mode_ss_vpn", ServerConfigManager.getInstance().getLastConnectMode());
        // The final port is 8388, the open Shadowsocks port, and not the TCP port from the bundle.
        assertEquals(8388, ServerConfigManager.getInstance().getFinalConnectPort());
    }

    @Test
    public void autoModeFallsBackToIkeWhenOpenVpnFails() throws Exception {
        // Port 4500 is opened and the OpenVPN TCP port is dead, so auto mode must fall back to
        // IKEv2.
        open(4500);
        connect("connect_mode_auto_vpn", deadPort());
        waitFor(ConnectState.CONNECTED);
        assertEquals("mode_ike_vpn", ServerConfigManager.getInstance().getLastConnectMode());
        assertEquals("IKEv2", ServerConfigManager.getInstance().getFinalConnectProtocol());
        // A fallback that ends in CONNECTED does not post a ConnectionFailedEvent.
        assertEquals(0, failedEvents);
    }

    @Test
    public void failingEveryProtocolReportsConnectionFailed() throws Exception {
        // Records IKEv2 as the last mode that succeeded. No port is opened, so every protocol that
        // is tried fails.
        SPUtils.getInstance().put("pref_last_connect_success_mode_1", "mode_ike_vpn");
        connect("connect_mode_ss_auto_vpn", deadPort());
        runUntil(() -> failedEvents > 0);
        // Exactly one failed event is posted for the whole attempt, not one per protocol.
        assertEquals(1, failedEvents);
        assertEquals(ConnectState.DISABLED, stateService.getState());
        assertFalse(ServerConfigManager.getInstance().isConnectingVpn());
        // the analytics event of the unreachable IKEv2 server, with its reason
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The analytics log line must name Connect_Fail and carry the Reason=2 and VPS_IP=
            // fields.
            reported |= item.msg.startsWith("Connect_Fail") && item.msg.contains("Reason=2") && item.msg.contains("VPS_IP=");
        }
        assertTrue(reported);
    }

    @Test
    public void cannotOpenTunStopsWithoutReportingAFailedConnect() throws Exception {
        connect("connect_mode_auto_vpn", deadPort());
        Intent intent;
        // Skips the other queued intents until the AllConnectService one. The loop expects that
        // intent to be queued; if it is not, getNextStartedService returns null and the loop
        // throws.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(AllConnectService.class.getName()));
        services.get(AllConnectService.class.getName()).onStartCommand(intent, 0, 1);
        // what ics-openvpn reports when the system refuses the tunnel
        stateService.updateState("VPN_GENERATE_CONFIG", "Cannot open TUN", 0, ConnectionStatus.LEVEL_START);
        // Waits until CONNECTING has been posted at least once and the state has fallen back to
        // DISABLED.
        runUntil(() -> states.contains(ConnectState.CONNECTING) && stateService.getState() == ConnectState.DISABLED);
        assertEquals(1, tunErrors);
        // A tunnel that cannot be opened counts as one tun error and never as a failed connect.
        assertEquals(0, failedEvents);
    }

    @Test
    public void aLoginPageAnsweringTheTunnelTestFailsIt() throws Exception {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        // Every request gets a 200 answer with an HTML page, the way a login portal would answer.
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(null, "<html>Sign in</html>")).build()).build());
        final List<String> failures = new ArrayList<>();
        try {
            ConnectionTester.testConnectionOkGo(new ConnectionTester.ConnectionTestCallback() {
                public void onSuccess(long time, String msg) {
                }

                public void onFailure(String msg) {
                    failures.add(msg);
                }
            });
        } finally {
            OkGo.getInstance().setOkHttpClient(client);
        }
        // The assertion follows with no looper idling, so the callback has run by the time
        // testConnectionOkGo returns. The one failure message is the status-code error filled in
        // with 200.
        assertEquals(Arrays.asList(app.getString(R.string.connection_test_error_status_code, 200)), failures);
    }
}
